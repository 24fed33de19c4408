/*
 * Adapts the ZSwanCore SDK to the game page: it initializes the SDK, signs the user in, forwards
 * payments and role reports, and relays SDK results back to the page through JniTool. Startup is a
 * fixed chain: initSDK, then the SDK init callback, then the ZsConfig parse that fills platform
 * and aid, then login, then LoginCallback, which stores loginInfo and builds the WebView on the
 * first success. The shared instance, together with isLogin, isWaitLogin and loginInfo, lets
 * getLoginInfo either answer at once or defer its reply until LoginCallback runs. Init and config
 * failures close the app; account switch and logout rerun login and reload the page.
 */
package com.tellaza.zgh5.sdk;

import android.os.Bundle;
import android.util.Log;

import com.mayisdk.msdk.ZSwanCore;
import com.mayisdk.msdk.api.ZsConfig;
import com.mayisdk.msdk.api.listener.TgPlatFormListener;
import com.mayisdk.msdk.api.listener.ZSResultListener;
import com.tellaza.zgh5.jni.JniTool;
import com.tellaza.zgh5.tanggu.MainActivity;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkTool implements ISdk {

    private static final String TAG = "SdkTool";
    public static SdkTool instance;
    /**
     * Holds uid, token and plantform from the last successful login. It is null until then, and a
     * failed login leaves it unchanged.
     */
    public JSONObject loginInfo;
    /**
     * True from a successful LoginCallback until the next reLogin.
     */
    private boolean isLogin;
    /**
     * Stays empty until the ZsConfig parse succeeds; the bridge getters read it directly.
     */
    public String platform = "";
    public String aid = "";
    /**
     * Set when the page asks for login info before login has finished. Nothing in this class
     * clears it, so every later successful LoginCallback also pushes the result to the page.
     */
    private boolean isWaitLogin;

    /**
     * The bridge reads the static instance field directly, so this must have run before the page
     * asks for aid or platform.
     */
    public static SdkTool getInstance() {
        if (instance == null) {
            instance = new SdkTool();
        }
        return instance;
    }

    @Override
    public void initSDK() {
        init();
    }

    @Override
    public void login() {
        ZSwanCore.getInstance().login(MainActivity.instance);
    }

    @Override
    public void pay(JSONObject obj) {
        // Copies the page's payment fields into the map the SDK expects and renames keys on the
        // way, for example serverID to server and chargeId to goodsId. objJson is itself a JSON
        // string whose gameorder and ext1 supply the order id and the pass-through value.
        HashMap<String, String> maps = new HashMap<>();
        String gameorder = "";//订单号
        String server = "";//服务器编号
        String money = "";//充值金额
        String goodsid = "";//商品id
        String goodName = "";//商品名称
        String gooddescribe = "";//商品描述
        String goodsnumber = "";//商品数量
        String rolelevel = "";//角色等级
        String rolename = "";//角色名
        String roleid = "";//角色id
        String serverName = "";//服务器名称
        String pext = "";//透传参数
        String vipLevel = "";
        JSONObject jsonObject;
        try {
            // The log lines read every key before any assignment, so one missing key aborts the
            // block with all fields still empty. For example, a payload without vipLevel throws at
            // its log line, and the SDK is still called with a map of 13 empty strings.
            Log.d(TAG, obj.getString("serverID"));//服务器编号
            Log.d(TAG, obj.getString("rmb"));//充值金额
            Log.d(TAG, obj.getString("chargeId"));//商品编号
            Log.d(TAG, obj.getString("buyTitle"));//商品标题
            Log.d(TAG, obj.getString("buyName"));//商品描述
            Log.d(TAG, obj.getString("goodNum"));//商品数量
            Log.d(TAG, obj.getString("roleLevel"));//角色等级
            Log.d(TAG, obj.getString("roleName"));//角色名字
            Log.d(TAG, obj.getString("roleID"));//角色id
            Log.d(TAG, obj.getString("serverName"));//服务器名称
            Log.d(TAG, obj.getString("objJson"));//传递参数
            Log.d(TAG, obj.getString("vipLevel"));//角色vip等级
            server = obj.getString("serverID");
            money = obj.getString("rmb");
            goodsid = obj.getString("chargeId");
            goodName = obj.getString("buyTitle");
            gooddescribe = obj.getString("buyName");
            goodsnumber = obj.getString("goodNum");
            rolelevel = obj.getString("roleLevel");
            rolename = obj.getString("roleName");
            roleid = obj.getString("roleID");
            serverName = obj.getString("serverName");
            vipLevel = obj.getString("vipLevel");
            jsonObject = new JSONObject(obj.getString("objJson"));
            gameorder = jsonObject.getString("gameorder");
            //透传参数为ext1
            pext = jsonObject.getString("ext1");
            Log.d(TAG, "---- " + pext);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        maps.put("gameOrder", gameorder);
        maps.put("server", server);
        maps.put("money", money);
        maps.put("goodsId", goodsid);
        maps.put("goodName", goodName);
        maps.put("gooddescribe", gooddescribe);
        maps.put("goodsNum", goodsnumber);
        maps.put("roleLevel", rolelevel);
        maps.put("rolename", rolename);
        maps.put("roleid", roleid);
        maps.put("serverName", serverName);
        maps.put("pext", pext);
        maps.put("vipLevel", vipLevel);
        ZSwanCore.getInstance().pay(MainActivity.instance, maps);

    }

    /**
     * Maps type 1 to 5 onto the SDK event names below. Any other value, including the 0 left when
     * parsing fails, still builds and logs the map but sends nothing. For example, type 3 sends
     * createRoleInfo with the role fields.
     */
    public void report(JSONObject obj) {
        String serverId = "";//服务器编号
        String serverName = "";//服务器名称
        String roleId = "";//角色id
        String roleName = "";//角色名称
        String roleLevel = "";//角色等级
        String roleCreatTime = "";//角色创建时间
        String roleLevelChangeTime = "";//角色等级变更时间
        String vip = "";//vip等级
        int type = 0;//上报时间的种类
        try {
            // As in pay, the log reads come first, so a missing key leaves every field at its
            // default and type at 0.
            Log.d(TAG, obj.getString("serverID"));//服务器编号
            Log.d(TAG, obj.getString("serverName"));//服务器名称
            Log.d(TAG, obj.getString("roleID"));//角色id
            Log.d(TAG, obj.getString("roleName"));//角色名称
            Log.d(TAG, obj.getString("roleLevel"));//角色等级
            Log.d(TAG, obj.getString("roleCreatTime"));//角色创建时间
            Log.d(TAG, obj.getString("roleLevelChangeTime"));//角色等级变更时间
            Log.d(TAG, obj.getString("vipLevel"));//vip等级
            Log.d(TAG, obj.getString("type"));//上报时间的种类

            serverId = obj.getString("serverID");
            serverName = obj.getString("serverName");
            roleId = obj.getString("roleID");
            roleName = obj.getString("roleName");
            roleLevel = obj.getString("roleLevel");
            roleCreatTime = obj.getString("roleCreatTime");
            roleLevelChangeTime = obj.getString("roleLevelChangeTime");
            vip = obj.getString("vipLevel");
            type = obj.getInt("type");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HashMap<String, String> maps = new HashMap<>();
        maps.put("serverId", serverId);
        maps.put("serverName", serverName);
        maps.put("roleid", roleId);
        maps.put("rolename", roleName);
        maps.put("roleLevel", roleLevel);
        maps.put("roleCTime", roleCreatTime);
        maps.put("roleLevelMTime", roleLevelChangeTime);
        maps.put("vip", vip);
        String action = null;

        switch (type) {
            case 1:
                action = "loginServerBefore";
                break;
            case 2:
                action = "loginServer";
                break;
            case 3:
                action = "createRoleInfo";
                break;
            case 4:
                action = "postRoleLevel";
                break;
            case 5:
                action = "enterGameView";
                break;
            default:
                break;
        }


        Log.d(TAG, "report:serverID:"+serverId);
        Log.d(TAG, "report:serverName:"+serverName);
        Log.d(TAG, "report:roleID:"+roleId);
        Log.d(TAG, "report:roleName:"+roleName);
        Log.d(TAG, "report:roleLevel:"+roleLevel);
        Log.d(TAG, "report:roleCreatTime:"+roleCreatTime);
        Log.d(TAG, "report:roleLevelChangeTime:"+roleLevelChangeTime);
        Log.d(TAG, "report:vipLevel:"+vip);

        Log.d(TAG, "report:"+maps.toString());


        if (action != null) {
            ZSwanCore.getInstance().sendInfoAboutGame(action, maps);
        }
    }

    /**
     * Called when the page requests login info. After a completed login it replies at once with
     * loginInfo; otherwise it records the request so that LoginCallback replies later.
     */
    public void getLoginInfo() {
        Log.d(TAG, "getLoginInfo");
        Log.d(TAG, "isLogin = " + isLogin);
        if (isLogin) {
            JniTool.loginResult(loginInfo);
        } else {
            isWaitLogin = true;
        }

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    /**
     * isLogin is cleared first so a getLoginInfo call during re-login waits for the new account.
     * loginInfo keeps the previous account until the next successful LoginCallback. The reload
     * restarts the shown page for the new account; LoginCallback builds no new one.
     */
    private void reLogin() {
        isLogin = false;
        login();
        if (MainActivity.instance.mWebView != null) {
            MainActivity.instance.mWebView.reload();
        }
    }

    private void exitApp() {
        // finish closes the activity, then System.exit(0) ends the whole process, so no further
        // SDK callbacks run.
        MainActivity.instance.finish();
        System.exit(0);
    }


    private void init() {
        // Every callback in this listener treats code 1 as success and any other code as failure.
        ZSwanCore.getInstance().init(MainActivity.instance, "", new TgPlatFormListener() {
            /**
             * 初始化的返回值
             */
            @Override
            public void InitCallback(int code, Bundle bundle) {
                if (code == 1) {
                    //初始化成功
                    System.out.println("初始化成功  ");
                    // The config parse starts only after init succeeds. onSuccess sets platform
                    // and aid before calling login, so the loginInfo built later carries the
                    // platform.
                    new ZsConfig(MainActivity.instance, new ZSResultListener() {

                        @Override
                        public void onSuccess(Bundle extra) {
                            platform = extra.getString("platform");
                            aid = extra.getString("kpid");
                            login();
                        }

                        @Override
                        public void onFailture(String error) {
                            System.out.println("配置文件解析失败");
                            exitApp();
                        }
                    });
                } else {
                    System.out.println("初始化失败");
                    exitApp();
                }
            }

            /**
             * 登陆的返回值
             */
            @Override
            public void LoginCallback(int code, final Bundle bundle) {
                System.out.println("LoginCallback：code" + code);
                if (code == 1) {
                    System.out.println("登陆成功");
                    // 登录成功后获取用户信息
                    ZSwanCore.getInstance().showFolatcent();
                    System.out.println("返回数据数据" + bundle.getString("uid"));
                    isLogin = true;
                    JSONObject userResult = new JSONObject();
                    Log.d(TAG, "userResult.playerId = " + bundle.getString("uid"));
                    try {
                        userResult.put("uid", bundle.getString("uid"));
                        userResult.put("token", bundle.getString("token"));
                        userResult.put("plantform", platform);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // A new object replaces loginInfo on each success. Its plantform key, spelled
                    // as written, takes the value the config step stored.
                    loginInfo = userResult;

                    // 登录成功进行下一步业务逻辑操作
                    // Only the first sign-in builds the page; a re-login answers the page that
                    // reLogin reloaded.
                    if (MainActivity.instance.mWebView == null) {
                        MainActivity.instance.initX5();
                    }
                    // Replies only if getLoginInfo arrived before login finished; otherwise the
                    // page gets the data when it asks.
                    if (isWaitLogin) {
                        JniTool.loginResult(loginInfo);
                    }

                } else {
                    System.out.println("登陆失败");
                    // Any non-success code retries login immediately, so sign-in repeats until it
                    // succeeds.
                    login();
                }
            }

            /**
             * 切换账号的返回值
             */
            @Override
            public void ChangeAccountCallback(int code, Bundle bundle) {
                if (code == 1) {
                    ZSwanCore.getInstance().showFolatcent();
                    System.out.println("切换账号成功");
                    System.out.println("返回数据数据" + bundle.getString("uid"));
                    // A successful account switch takes the same path as a logout: isLogin is
                    // cleared, login runs again and the page reloads.
                    reLogin();
                } else {
                    System.out.println("切换账号失败");
                }

            }

            /**
             * 支付的返回值
             */
            @Override
            public void payCallback(int code, Bundle bundle) {
                System.out.println("code = " + code);
                // The page always receives a __pay_result call, with result 1 for code 1 and 0 for
                // any other code; the bundle is not passed on.
                JSONObject obj = new JSONObject();
                if (code == 1) {
                    System.out.println("支付成功");
                    try {
                        obj.put("result", 1);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    System.out.println("支付失败");
                    try {
                        obj.put("result", 0);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                JniTool.payResult(obj);
            }

            /**
             * 退出的返回值
             */
            @Override
            public void ExitCallback(int code, Bundle bundle) {
                if (code == 1) {
                    System.out.println("退出成功");
                    // A confirmed exit ends the process the same way an init failure does.
                    exitApp();
                } else {
                    System.out.println("退出失败");
                }
            }

            @Override
            public void LoginOutCallback(int code, Bundle bundle) {
                if (code == 1) {
                    System.out.println("注销成功");
                    reLogin();
                } else {
                    System.out.println("注销失败");
                }
            }
        });
    }

}
