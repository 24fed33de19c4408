/*
 * A game drives the SDK through one shared object. init stores the activity and orientation,
 * starts the platform init request, then fires the AppsFlyer start events. login opens the login
 * activity, and pay creates a platform order before it runs the billing flow. Every outcome, from
 * here or from GBHttpHelper, goes out through the static notifyChanged or notifyChangeError to all
 * registered callbacks. The stored activity is replaced by init, onResume and onPause, and login,
 * pay, getPicName and the AppsFlyer calls use it, so init must run before any of them.
 */
package com.nortalio.sdk.core;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;

import com.android.billingclient.api.BillingClient;
import com.nortalio.sdk.callback.GBConstants;
import com.nortalio.sdk.callback.IGBCallback;
import com.nortalio.sdk.callback.Result;
import com.nortalio.sdk.data.GBAppsFlyer;
import com.nortalio.sdk.data.GBStatisticsParames;
import com.nortalio.sdk.http.GBHttpHelper;
import com.nortalio.sdk.log.GBLog;
import com.nortalio.sdk.other.NortalioDialog;
import com.nortalio.sdk.usersystem.NortalioLoginActivity;
import com.nortalio.sdk.util.CustomerToast;
import com.nortalio.sdk.util.ResourceUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The SDK's entry point: init, login, pay, statistics. Results reach every registered callback
 * on the main thread.
 */
public class GBSdkAPI implements IGBSdkAPICore {
    public static final String SDK_VERSION = "1.0.0";
    private static GBSdkAPI instance;
    /**
     * The list is static and copy-on-write, so a callback may unregister itself during a broadcast
     * without a ConcurrentModificationException. Duplicates are kept: a callback registered twice
     * is called twice, and one remove drops only one copy.
     */
    private static final List<IGBCallback> callbacks = new CopyOnWriteArrayList<IGBCallback>();

    public String mediaSource = "";
    public String facebookID = "";

    /**
     * Null until init. login and pay dereference it directly.
     */
    private Activity activity;
    private int screenOrientation;
    /**
     * Only an init answer with code 0 sets this. A failed init leaves it false, and nothing shown
     * ever clears it.
     */
    private boolean isInit = false;

    /**
     * Lazy creation inside a synchronized method, so threads that race on the first call still
     * share one instance.
     */
    public static synchronized GBSdkAPI getInstance() {
        if (instance == null) {
            instance = new GBSdkAPI();
        }
        return instance;
    }

    public void registeredCallback(IGBCallback callback) {
        callbacks.add(callback);
    }

    public void unregisteredCallback(IGBCallback callback) {
        callbacks.remove(callback);
    }

    /**
     * The broadcast is posted to the main looper rather than run inline, so callbacks always run
     * on the main thread, one loop turn later even when the caller is already there. The loop
     * iterates over the list as it stands when the runnable runs, not when it was posted.
     */
    public static void notifyChanged(final Result result) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (IGBCallback callback : callbacks) {
                    callback.onResponse(result);
                }
            }
        });
    }

    /**
     * Same posting and snapshot rules as notifyChanged, but each callback gets onError.
     */
    public static void notifyChangeError(final Exception exception) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (IGBCallback callback : callbacks) {
                    callback.onError(exception);
                }
            }
        });
    }

    @Override
    public void init(Activity activity, String appid, String appkey, String gameCode, String channelCode,
            int screenOrientation, Boolean isDebug) {
        this.activity = activity;
        this.screenOrientation = screenOrientation;
        // isDebug is auto-unboxed here, so a null Boolean throws NullPointerException before any
        // request starts.
        GBLog.setDebug(isDebug);
        // The init request goes first: it gives GBHttpHelper the context that event1's backup
        // request needs.
        GBHttpHelper.getInstance().init(activity, appid, appkey, gameCode, channelCode, new IGBCallback() {
            @Override
            public void onResponse(Result result) {
                // The Result is broadcast whatever its code, so callbacks also see failed inits.
                // Only code 0 sets isInit.
                if (result.getCode() == 0) {
                    isInit = true;
                }
                notifyChanged(result);
            }

            @Override
            public void onError(Exception exception) {
                notifyChangeError(exception);
            }
        });
        // GBHttpHelper.init set its context synchronously before posting, so these events can send
        // their backup requests even though the init answer has not arrived yet.
        GBAppsFlyer appsFlyer = GBAppsFlyer.getInstance(activity);
        appsFlyer.init();
        appsFlyer.eventStartAppEveryTime();
        appsFlyer.event1StartApp();
    }

    @Override
    public boolean isInit() {
        return isInit;
    }

    /**
     * Skips the login screen and sends the mail login request straight away. The LOGIN Result
     * arrives through notifyChanged.
     */
    @Override
    public void commonLogin(Activity activity, String userName, String password) {
        GBHttpHelper.getInstance().commonLoginRequest(activity, userName, password);
    }

    /** Opens the SDK's login screens. */
    public void login() {
        activity.startActivity(new Intent(activity, NortalioLoginActivity.class));
    }

    /**
     * The orientation passed to init, which the login activity applies. It is 0 until init runs.
     */
    public int getScreenOrientation() {
        return screenOrientation;
    }

    /**
     * Creates the order at the platform, then buys through Google Play billing. The PAY Result
     * has code 0 when paid, else the order's or the billing's code.
     */
    public void pay(Bundle extras) {
        // sku and amount are read before the asynchronous order request so the inner listeners can
        // capture them. amount must be a decimal integer string: after a successful purchase it
        // goes through Integer.parseInt, where null or "9.99" throws NumberFormatException inside
        // the purchase listener.
        final String sku = extras.getString("sku");
        final String amount = extras.getString("amount");
        GBHttpHelper.getInstance().orderRequest(extras, new IGBCallback() {
            @Override
            public void onResponse(Result order) {
                // A failed order is forwarded as it is, already typed PAY by orderRequest, and
                // billing never starts.
                if (order.getCode() != 0) {
                    notifyChanged(order);
                    return;
                }
                // This uses the activity stored when the order answer arrives, which onResume or
                // onPause may have replaced since pay was called.
                new BillingClient(activity).launchBillingFlow(activity, sku, new BillingClient.PurchasesUpdatedListener() {
                    @Override
                    public void onPurchasesUpdated(int responseCode) {
                        Result result = new Result();
                        result.setType(GBConstants.GBCallbackType.PAY);
                        result.setCode(responseCode);
                        if (responseCode == BillingClient.OK) {
                            // The AppsFlyer purchase event fires before the PAY Result is
                            // broadcast, and only on OK.
                            GBAppsFlyer.getInstance(activity).doGBPurchase(sku, Integer.parseInt(amount));
                            result.setMessage("pay success");
                        } else {
                            result.setMessage("pay fail");
                        }
                        notifyChanged(result);
                    }
                });
            }

            @Override
            public void onError(Exception exception) {
                notifyChangeError(exception);
            }
        });
    }

    /**
     * The statistics answer is only logged. The AppsFlyer event fires at once, without waiting for
     * it.
     */
    public void doEnterGame(GBStatisticsParames params) {
        GBHttpHelper.getInstance().enterGameRequest(params);
        GBAppsFlyer.getInstance(activity).event5AfterEnterGame();
    }

    public void logCreateRoleEvent() {
        GBAppsFlyer.getInstance(activity).doGBCreateRole();
    }

    public void logAchievedLevelEvent(String level) {
        GBAppsFlyer.getInstance(activity).doGBAchievedLevel(level);
    }

    /**
     * onResume and onPause both only replace the stored activity, so forwarding both keeps login
     * and pay pointing at the activity currently shown.
     */
    public void onResume(Activity activity) {
        this.activity = activity;
    }

    public void onPause(Activity activity) {
        this.activity = activity;
    }

    /** The login panel's width: four fifths of the window's. */
    public int getActX(Activity activity) {
        // Multiplying before dividing keeps precision under integer division: 1079 * 4 / 5 = 863,
        // whereas 1079 / 5 * 4 would give 860.
        return metrics(activity).widthPixels * 4 / 5;
    }

    /** The login panel's height: four fifths of the window's. */
    public int getActY(Activity activity) {
        return metrics(activity).heightPixels * 4 / 5;
    }

    /** The square login panel's side: four fifths of the window's shorter side. */
    public int getNewActXY(Activity activity) {
        DisplayMetrics metrics = metrics(activity);
        // On a 1920 by 1080 window the shorter side is 1080, so the side is 1080 * 4 / 5 = 864.
        // CommonLoginFragment3 uses this for both width and height.
        return Math.min(metrics.widthPixels, metrics.heightPixels) * 4 / 5;
    }

    /** The id of game logo picture n. */
    public int getPicName(int n) {
        // Appends n to the logo name prefix, so n = 2 looks up the mipmap whose name ends in
        // logo2. ResourceUtil gives 0 when no such resource exists.
        return ResourceUtil.getMipmapId(activity, "nortalio_game_logo" + n);
    }

    /**
     * Shows the version as a short toast and returns nothing.
     */
    public void getSDKVersion(Activity activity) {
        CustomerToast.showToast(activity, "SDK " + SDK_VERSION);
    }

    /**
     * When any of the permissions is not granted, explains why in a dialog whose confirm asks
     * for those with request code 0.
     */
    public void appleSelfPermission(final Activity activity, String[] permissions, String message) {
        // Only the permissions not yet granted are collected, so the request at confirm asks for
        // just those. When all are granted, no dialog appears.
        final List<String> denied = new ArrayList<String>();
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        if (denied.isEmpty()) {
            return;
        }
        new NortalioDialog(activity, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The outcome comes back to this activity's onRequestPermissionsResult with
                // request code 0.
                activity.requestPermissions(denied.toArray(new String[0]), 0);
            }
        }, "提醒", message, "確定", "", NortalioDialog.GBDialogType.DEFULT2).show();
    }

    /**
     * The display metrics of the activity's resources, which the three size getters scale.
     */
    private static DisplayMetrics metrics(Activity activity) {
        return activity.getResources().getDisplayMetrics();
    }
}
