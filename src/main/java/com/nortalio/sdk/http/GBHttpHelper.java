/*
 * A singleton holds the state that all requests share: the application context, the gameCode
 * learned at init, and the userId learned at login. post adds gameCode and userId to every body.
 * Each public request builds a body with json and posts it, and fill turns the parsed answer into
 * a Result. init and orderRequest hand that Result to the caller's callback. login instead
 * broadcasts it through GBSdkAPI.notifyChanged, saves the account to preferences and closes the
 * login screen. init or a login must run first, because post needs the context that they set.
 */
package com.nortalio.sdk.http;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.nortalio.sdk.callback.GBConstants;
import com.nortalio.sdk.callback.IGBCallback;
import com.nortalio.sdk.callback.InitResult;
import com.nortalio.sdk.callback.LoginResult;
import com.nortalio.sdk.callback.Result;
import com.nortalio.sdk.core.GBSdkAPI;
import com.nortalio.sdk.data.GBAppsFlyer;
import com.nortalio.sdk.data.GBStatisticsParames;
import com.nortalio.sdk.log.GBLog;
import com.nortalio.sdk.usersystem.NortalioLoginActivity;
import com.nortalio.sdk.util.CustomerToast;
import com.nortalio.sdk.util.ResourceUtil;
import com.nortalio.sdk.util.ShareFileUtil;
import com.tellaza.zgh5.net.NetUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Requests to the game platform. Each one posts JSON to the platform (base URL: the string
 * nortalio_platform_url) off the main thread and hands the answer, {"code":0,...} on success,
 * back on the main thread. No answer counts as code -1.
 */
public class GBHttpHelper {
    private static GBHttpHelper instance;

    /**
     * Set by a successful login. Nothing shown resets it.
     */
    public boolean isLogin = false;
    /** Null until init succeeds. */
    public String gameCode = null;
    /**
     * Both are read from a successful init answer. optBoolean gives false and optString gives ""
     * when the key is absent.
     */
    public boolean isReviewVersion = false;
    public String memRuleUrl = "";

    /**
     * The application context, so keeping it in the singleton does not hold on to an activity.
     */
    private Context context;
    /**
     * Empty until a login succeeds, yet post still sends it with every request.
     */
    private String userId = "";

    /**
     * Runs on the main thread with either the parsed reply or the code -1 fallback.
     */
    private interface Answer {
        void on(JSONObject answer);
    }

    public static synchronized GBHttpHelper getInstance() {
        if (instance == null) {
            instance = new GBHttpHelper();
        }
        return instance;
    }

    public void init(Activity activity, String appid, String appkey, final String gameCode, String channelCode,
            final IGBCallback callback) {
        context = activity.getApplicationContext();
        // The body already carries gameCode, so post keeps this value instead of the field, which
        // is still null at this point.
        JSONObject body = json("appid", appid, "appkey", appkey, "gameCode", gameCode, "channelCode", channelCode);
        post("/init", body, new Answer() {
            @Override
            public void on(JSONObject answer) {
                InitResult result = new InitResult();
                fill(result, answer);
                if (result.getCode() == 0) {
                    // The gameCode field is stored only on success, so after a failed init later
                    // bodies carry no gameCode.
                    GBHttpHelper.this.gameCode = gameCode;
                    isReviewVersion = answer.optBoolean("isReviewVersion");
                    memRuleUrl = answer.optString("memRuleUrl");
                    result.setAccessAoken(answer.optString("accessToken"));
                }
                // Called for failures too, with the code and message from the answer.
                callback.onResponse(result);
            }
        });
    }

    /** The quick login: one account per device. */
    public void touristInRequest(Activity activity) {
        // There is no user_name here, so login fills it from the answer's userName before the
        // account is saved.
        Map<String, String> account = new HashMap<String, String>();
        account.put("pwd", "is_tourist_login");
        account.put("facebook_login", "0");
        // deviceId makes a UUID on the first call and reads the stored one afterwards, so one
        // device keeps one tourist account.
        login(activity, "/login/tourist", json("deviceId", deviceId(activity)), account);
    }

    public void commonLoginRequest(Activity activity, String user, String pwd) {
        // This map is saved to preferences only after a successful login. The request body itself
        // uses the keys user and pwd.
        Map<String, String> account = new HashMap<String, String>();
        account.put("user_name", user);
        account.put("pwd", pwd);
        account.put("facebook_login", "0");
        login(activity, "/login/mail", json("user", user, "pwd", pwd), account);
    }

    public void facebookLoginRequest(Activity activity, String fbId, String fbName) {
        Map<String, String> account = new HashMap<String, String>();
        account.put("user_name", fbName);
        account.put("pwd", "");
        account.put("facebook_login", "1");
        account.put("fb_id", fbId);
        account.put("fb_name", fbName);
        login(activity, "/login/facebook", json("fbId", fbId, "fbName", fbName), account);
    }

    /** Backs up AppsFlyer event number {@code event} at the platform. */
    public void af_event_backup(final IGBCallback callback, int event) {
        // The event number travels as a string. The Result passed back has no type set, so getType
        // returns null.
        post("/event", json("event", String.valueOf(event)), new Answer() {
            @Override
            public void on(JSONObject answer) {
                callback.onResponse(fill(new Result(), answer));
            }
        });
    }

    /** Creates the pay order at the platform; the answer is a PAY Result. */
    public void orderRequest(Bundle extras, final IGBCallback callback) {
        // A key missing from extras gives null, which leaves that field out of the body.
        JSONObject body = json("amount", extras.getString("amount"), "sku", extras.getString("sku"),
                "productName", extras.getString("productName"), "orderNumber", extras.getString("orderNumber"),
                "payextinfo", extras.getString("payextinfo"));
        post("/order", body, new Answer() {
            @Override
            public void on(JSONObject answer) {
                GBLog.i("order: " + answer);
                Result result = fill(new Result(), answer);
                // Typed PAY so that GBSdkAPI.pay can broadcast a failed order unchanged.
                result.setType(GBConstants.GBCallbackType.PAY);
                callback.onResponse(result);
            }
        });
    }

    /** The enter-game statistics. */
    public void enterGameRequest(GBStatisticsParames params) {
        JSONObject body = json("roleName", params.getRoleName(), "roleId", params.getRoleId(), "serverId",
                params.getServerId(), "roleLevel", params.getRoleLevel());
        // There is no callback, so the caller never learns whether the statistics were accepted.
        post("/statistics", body, new Answer() {
            @Override
            public void on(JSONObject answer) {
                GBLog.i("statistics: " + answer);
            }
        });
    }

    private void login(final Activity activity, String path, JSONObject body, final Map<String, String> account) {
        // Refreshing the context here lets post build the URL even when init never ran. The
        // gameCode is then null, and the body has no gameCode.
        context = activity.getApplicationContext();
        post(path, body, new Answer() {
            @Override
            public void on(JSONObject answer) {
                LoginResult result = new LoginResult();
                fill(result, answer);
                // fill does not set a type, so LOGIN must be set after it.
                result.setType(GBConstants.GBCallbackType.LOGIN);
                if (result.getCode() == 0) {
                    isLogin = true;
                    userId = answer.optString("userId");
                    result.setUserId(userId);
                    result.setUserName(answer.optString("userName"));
                    // For a tourist login, an answer with userName "u1" stores "u1" under
                    // user_name. That is the key the login activity checks to choose auto-login
                    // next time.
                    if (!account.containsKey("user_name")) {
                        account.put("user_name", result.getUserName());
                    }
                    // The account is saved before the broadcast, so listeners already find the
                    // stored values.
                    ShareFileUtil.setSharePerence(activity, account);
                    GBSdkAPI.notifyChanged(result);
                    GBAppsFlyer.getInstance(activity).event4AfterLogin();
                } else {
                    // On failure only a toast and the broadcast happen. Nothing is saved and
                    // isLogin is left as it was.
                    CustomerToast.showToast(activity, result.getMessage());
                    GBSdkAPI.notifyChanged(result);
                }
                // A game that calls commonLogin itself keeps its own activity.
                if (activity instanceof NortalioLoginActivity) {
                    activity.finish();
                }
            }
        });
    }

    private void post(final String path, final JSONObject body, final Answer answer) {
        // The base URL comes from a string resource. If that resource is missing, the id is 0 and
        // getString throws Resources.NotFoundException.
        final String url = context.getString(ResourceUtil.getStringId(context, "nortalio_platform_url")) + path;
        try {
            // This keeps a gameCode the caller put in the body, such as init's. userId below is
            // always overwritten. The caller's JSONObject is changed in place.
            if (!body.has("gameCode")) {
                body.put("gameCode", gameCode);
            }
            body.put("userId", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The Handler is made on the calling thread but bound to the main looper, so the answer is
        // delivered on the main thread whichever thread called post.
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                String text = NetUtils.post(url, body.toString());
                JSONObject parsed;
                try {
                    // A null or unparsable reply ends up in the catch, since the constructor
                    // throws NullPointerException for null and JSONException for bad text.
                    parsed = new JSONObject(text);
                } catch (JSONException | NullPointerException e) {
                    // The code is the string "-1". fill's optInt converts it to the int -1.
                    parsed = json("code", "-1", "message", "網路錯誤");
                }
                final JSONObject result = parsed;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        answer.on(result);
                    }
                });
            }
        }).start();
    }

    private static <T extends Result> T fill(T result, JSONObject answer) {
        // optInt returns -1 when code is missing or not numeric, and converts numeric strings, so
        // "0" counts as success.
        result.setCode(answer.optInt("code", -1));
        result.setMessage(answer.optString("message"));
        result.setStatus(result.getCode() == 0 ? "success" : "fail");
        return result;
    }

    private static String deviceId(Context context) {
        // getSingerSting returns "" for a missing key, which is why emptiness means "not generated
        // yet". cleanValue does not remove device_id.
        String id = ShareFileUtil.getSingerSting(context, "device_id");
        if (id.isEmpty()) {
            id = UUID.randomUUID().toString();
            Map<String, String> values = new HashMap<String, String>();
            values.put("device_id", id);
            ShareFileUtil.setSharePerence(context, values);
        }
        return id;
    }

    /**
     * Takes alternating keys and values. An odd count throws ArrayIndexOutOfBoundsException on the
     * last key, and a null value leaves its key out.
     */
    private static JSONObject json(String... keysAndValues) {
        JSONObject object = new JSONObject();
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                object.put(keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }
}
