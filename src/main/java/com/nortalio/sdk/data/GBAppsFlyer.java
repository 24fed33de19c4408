/*
 * Sends the SDK's attribution and in-app events through AppsFlyer. init reads the AppsFlyer key
 * from manifest meta-data and a sender id from a string resource. It also registers a conversion
 * listener that copies the install's media source, or failing that its af_status, into
 * GBSdkAPI.mediaSource, and then starts tracking. The other methods send named events. event1
 * through event5 are once-per-install milestones, each guarded by its own SharedPreferences flag.
 * That flag is cleared only after GBHttpHelper.af_event_backup reports code 0, so the milestone is
 * sent again on later calls until a backup succeeds. event6 clears its flag right after sending.
 */
package com.nortalio.sdk.data;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.nortalio.sdk.callback.IGBCallback;
import com.nortalio.sdk.callback.Result;
import com.nortalio.sdk.core.GBSdkAPI;
import com.nortalio.sdk.http.GBHttpHelper;
import com.nortalio.sdk.util.ResourceUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Singleton that sends AppsFlyer events for the SDK. Every call uses the Activity stored by the
 * first getInstance call.
 */
public class GBAppsFlyer {
    public static final String LOG_TAG = "GBStatisticsAppsFlyer";
    private static GBAppsFlyer instance = null;
    /**
     * Static, and set only when the instance is first created. Every method dereferences it, so
     * the first getInstance call must pass a non-null Activity.
     */
    private static Activity activity = null;
    public String userid = "";


    private GBAppsFlyer() {
    }


    /**
     * Synchronized so that two concurrent first calls cannot create two instances or store two
     * different Activities.
     */
    public synchronized static GBAppsFlyer getInstance(Activity activity2) {
        if (instance == null) {
            instance = new GBAppsFlyer();
            activity = activity2;
        }
        return instance;
    }

    public void init() {

        AppsFlyerConversionListener conversionDataListener = new AppsFlyerConversionListener() {
            @Override
            public void onInstallConversionDataLoaded(Map<String, String> conversionData) {
                String af_status = "";
                String media_source = "";
                //App Data Report
                for (String attrName : conversionData.keySet()) {
                    Log.d(LOG_TAG, "attribute: " + attrName + " = " + conversionData.get(attrName));
                    if (attrName.equals("media_source")) {
                        Log.d(LOG_TAG, "media_source: " + conversionData.get(attrName));
                        media_source = conversionData.get(attrName);
                    }
                    if (attrName.equals("af_status")) {
                        Log.d(LOG_TAG, "af_status: " + conversionData.get(attrName));
                        af_status = conversionData.get(attrName);
                    }

                }
                // media_source takes precedence over af_status. For example, {media_source=x,
                // af_status=Non-organic} sets mediaSource to "x", while {af_status=Organic} sets
                // it to "Organic". If both are empty, mediaSource is left untouched.
                if (!media_source.equals("")) {
                    Log.d("CH_logs", "mediaSource is " + media_source);
                    GBSdkAPI.getInstance().mediaSource = media_source;
                } else if (!af_status.equals("")) {
                    Log.d("CH_logs", "afStatus is " + af_status);
                    GBSdkAPI.getInstance().mediaSource = af_status;
                } else {
                    Log.d("CH_logs", "mediaSource is empty");
                }
            }

            @Override
            public void onInstallConversionFailure(String errorMessage) {
                Log.d(LOG_TAG, "error getting conversion data: " + errorMessage);
            }

            /**
             * Called only when a Deep Link is opened
             */
            @Override
            public void onAppOpenAttribution(Map<String, String> conversionData) {

                printMap(conversionData);
            }

            @Override
            public void onAttributionFailure(String errorMessage) {
                Log.d(LOG_TAG, "error onAttributionFailure : " + errorMessage);
            }


            private void printMap(Map<String, String> map) {

                for (String attrName : map.keySet()) {
                    Log.d(LOG_TAG, attrName + "=" + map.get(attrName));
                }
            }
        };

        // Any exception in this block, such as a missing resource or missing meta-data, is only
        // printed. AppsFlyer is then neither initialized nor started, and no error reaches the
        // caller.
        try {

            // GET_META_DATA is needed for applicationInfo.metaData to be filled in; without it the
            // APPSFLYER_KEY lookup has nothing to read.
            ApplicationInfo applicationInfo = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            String senderKey = activity.getResources().getString(ResourceUtil.getStringId(activity, "firebase_sender_id"));
            String appsFlyerKey = applicationInfo.metaData.getString("APPSFLYER_KEY");

            Log.d("CH_logs", "appsFlyerKey:" + appsFlyerKey);
            AppsFlyerLib.getInstance().setDebugLog(true);
            Log.d("CH_logs", "senderKey:" + senderKey);
            // A sender id of "0" turns off uninstall tracking; any other value enables it.
            if (!senderKey.equals("0")) {
                Log.d("CH_logs", "senderKey:" + senderKey);
                AppsFlyerLib.getInstance().enableUninstallTracking(senderKey);
            }

            // The key and conversion listener are registered with init before startTracking begins
            // sending data for the application.
            AppsFlyerLib.getInstance().init(appsFlyerKey, conversionDataListener, activity);
            AppsFlyerLib.getInstance().startTracking(activity.getApplication());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void doGBCreateRole() {
        AppsFlyerLib.getInstance().trackEvent(activity, "af_create_role", null);
    }

    public void doGBAchievedLevel(String levelCode) {
        // The level is appended to the event name, so levelCode "3" sends "af_level_achieved_3".
        AppsFlyerLib.getInstance().trackEvent(activity, "af_level_achieved_"+levelCode, null);
    }

    /**
     * Sends two events: one named for the given user type, such as "af_first_user_type_A" for "A",
     * and one shared by all types.
     */
    public void doGBFirstUserType(String userType) {
        AppsFlyerLib.getInstance().trackEvent(activity, "af_first_user_type_" + userType , null);
        AppsFlyerLib.getInstance().trackEvent(activity, "af_first_all_user_type" , null);
    }

    /**
     * Reports a purchase with the given content id, revenue as an int and a fixed TWD currency. It
     * then calls event6Purchase so the once-only purchase milestone is also sent.
     */
    public void doGBPurchase(String id, int revenue) {

        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put(AFInAppEventParameterName.CONTENT_ID, id);
        eventValue.put(AFInAppEventParameterName.CURRENCY, "TWD");
        eventValue.put(AFInAppEventParameterName.REVENUE, revenue);
        AppsFlyerLib.getInstance().trackEvent(activity, AFInAppEventType.PURCHASE, eventValue);

        event6Purchase();
    }

    /**
     * This and the two purchase-threshold events below are sent on every call with no stored flag;
     * the caller decides when they apply.
     */
    public void doGBFirstPurchase() {
        AppsFlyerLib.getInstance().trackEvent(activity, "af_first_purchase", null);
    }
    public void doGBFirstPurchase5000() {
        AppsFlyerLib.getInstance().trackEvent(activity, "af_purchase_5000", null);
    }
    public void doGBFirstPurchase10000() {
        AppsFlyerLib.getInstance().trackEvent(activity, "af_purchase_10000", null);
    }

    /**活躍用戶事件*/
    public void eventStartAppEveryTime(){
        //活躍用戶
        Log.d("CH_log", "GBAppsFlyer eventStartAppEveryTime");
        // No flag is kept, so this event is sent each time the method runs.
        AppsFlyerLib.getInstance().trackEvent(activity, "af_open_app_event_every_time", null);
    }

    /**首次安裝事件*/
    public void event1StartApp() {
        // The flag defaults to true, so the first call after install sends the event. Each
        // milestone uses its own preferences file, so clearing one leaves the others unaffected.
        boolean isSendEvent = activity.getSharedPreferences("GBAppsFlyer_event1", Context.MODE_PRIVATE).getBoolean("isSendEvent", true);
        if(isSendEvent){
            Log.d("CH_log", "GBAppsFlyer event1StartApp");

            AppsFlyerLib.getInstance().trackEvent(activity, "af_event1_open_app", null);

            // The backup call is tagged with milestone number 1. Only a result code of 0 clears
            // the flag; any other code, or an error, which is ignored, leaves it set. The next
            // call then sends both the AppsFlyer event and the backup again.
            GBHttpHelper.getInstance().af_event_backup(new IGBCallback() {
                @Override
                public void onResponse(Result result) {
                    Log.d("CH_log", "event onResponse");
                    if(result.getCode() == 0){
                        // commit writes the cleared flag synchronously before the callback
                        // returns.
                        activity.getSharedPreferences("GBAppsFlyer_event1",Context.MODE_PRIVATE).edit().putBoolean("isSendEvent",false).commit();
                    }
                }

                @Override
                public void onError(Exception exception) {

                }
            },1);

        }


    }

    /**載入 loading 前事件*/
    public void event2BeforeLoading() {
        // Same once-per-install pattern as event1, using its own file and backup number 2.
        boolean isSendEvent = activity.getSharedPreferences("GBAppsFlyer_event2", Context.MODE_PRIVATE).getBoolean("isSendEvent", true);
        if(isSendEvent){
        Log.d("CH_log", "GBAppsFlyer event2BeforeLoading");

        AppsFlyerLib.getInstance().trackEvent(activity, "af_event2_before_loading", null);

        GBHttpHelper.getInstance().af_event_backup(new IGBCallback() {
            @Override
            public void onResponse(Result result) {
                Log.d("CH_log", "event onResponse");
                if(result.getCode() == 0){
                    activity.getSharedPreferences("GBAppsFlyer_event2",Context.MODE_PRIVATE).edit().putBoolean("isSendEvent",false).commit();
                }
            }

            @Override
            public void onError(Exception exception) {

            }
        },2);

        }
    }

    /**載入 loading 後事件*/
    public void event3AfterLoading() {
        // Same pattern with backup number 3; the flag stays set until the backup returns code 0.
        boolean isSendEvent = activity.getSharedPreferences("GBAppsFlyer_event3", Context.MODE_PRIVATE).getBoolean("isSendEvent", true);
        if(isSendEvent) {

            Log.d("CH_log", "GBAppsFlyer event3AfterLoading");

            AppsFlyerLib.getInstance().trackEvent(activity, "af_event3_after_loading", null);

            GBHttpHelper.getInstance().af_event_backup(new IGBCallback() {
                @Override
                public void onResponse(Result result) {
                    Log.d("CH_log", "event onResponse");
                    if (result.getCode() == 0) {
                        activity.getSharedPreferences("GBAppsFlyer_event3", Context.MODE_PRIVATE).edit().putBoolean("isSendEvent", false).commit();
                    }
                }

                @Override
                public void onError(Exception exception) {

                }
            }, 3);
        }


    }

    /**註冊或登入帳號後*/
    public void event4AfterLogin(){
        // Same pattern with backup number 4, so the milestone keeps firing on each login until a
        // backup succeeds.
        boolean isSendEvent = activity.getSharedPreferences("GBAppsFlyer_event4", Context.MODE_PRIVATE).getBoolean("isSendEvent", true);
        if(isSendEvent){
        Log.d("CH_log", "GBAppsFlyer event4AfterLogin");

        AppsFlyerLib.getInstance().trackEvent(activity, "af_event4_after_login", null);
        GBHttpHelper.getInstance().af_event_backup(new IGBCallback() {
            @Override
            public void onResponse(Result result) {
                Log.d("CH_log", "event onResponse");
                if(result.getCode() == 0){
                    activity.getSharedPreferences("GBAppsFlyer_event4",Context.MODE_PRIVATE).edit().putBoolean("isSendEvent",false).commit();
                }
            }

            @Override
            public void onError(Exception exception) {

            }
        },4);

        }


    }

    /**進入遊戲後*/
    public void event5AfterEnterGame(){
        // Same pattern with backup number 5.
        boolean isSendEvent = activity.getSharedPreferences("GBAppsFlyer_event5", Context.MODE_PRIVATE).getBoolean("isSendEvent", true);
        if(isSendEvent){
        Log.d("CH_log", "GBAppsFlyer event5AfterEnterGame");

        AppsFlyerLib.getInstance().trackEvent(activity, "af_event5_after_enter_game", null);
        GBHttpHelper.getInstance().af_event_backup(new IGBCallback() {
            @Override
            public void onResponse(Result result) {
                Log.d("CH_log", "event onResponse");
                if(result.getCode() == 0){
                    activity.getSharedPreferences("GBAppsFlyer_event5",Context.MODE_PRIVATE).edit().putBoolean("isSendEvent",false).commit();
                }
            }

            @Override
            public void onError(Exception exception) {

            }
        },5);
            }
    }

    /**付款後事件*/
    public void event6Purchase(){
        boolean isSendEvent = activity.getSharedPreferences("GBAppsFlyer_event6", Context.MODE_PRIVATE).getBoolean("isSendEvent", true);
        if(isSendEvent){
            Log.d("CH_log", "GBAppsFlyer event6Purchase");

            AppsFlyerLib.getInstance().trackEvent(activity, "af_event6_after_purchase", null);

            // Unlike events 1 to 5, this flag is cleared right after tracking with no backup call.
            // The event is sent at most once while these preferences are kept.
            activity.getSharedPreferences("GBAppsFlyer_event6",Context.MODE_PRIVATE).edit().putBoolean("isSendEvent",false).commit();

        }
    }
}
