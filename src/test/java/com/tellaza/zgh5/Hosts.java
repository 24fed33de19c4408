/*
 * Helpers shared by the tests. They clear the static state that the SDK, channel and shell classes
 * keep between tests. They also start the local PlatformServer on a fixed port, give the
 * Robolectric package a signature, pump the main looper while waiting on a condition or on real
 * time, and count AppsFlyer events from log output. Tests call resetSingletons first in setUp.
 */
package com.tellaza.zgh5;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.mayisdk.msdk.ZSwanCore;
import com.nortalio.platform.PlatformServer;
import com.nortalio.sdk.core.GBSdkAPI;
import com.nortalio.sdk.data.GBAppsFlyer;
import com.nortalio.sdk.http.GBHttpHelper;
import com.tellaza.zgh5.sdk.SdkTool;
import com.tellaza.zgh5.tanggu.MainActivity;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;

/** What the tests share: fresh singletons, the platform stand-in, and waiting on the main looper. */
public final class Hosts {
    /**
     * Fixed, so every test must stop its server before the next one starts.
     */
    public static final int PLATFORM_PORT = 18093;

    private Hosts() {
    }

    /** Singletons live as long as the test JVM; each test starts from none. */
    public static void resetSingletons() throws Exception {
        // Each class keeps its singleton in a static field named exactly "instance"; a different
        // name throws NoSuchFieldException here.
        for (Class<?> type : new Class<?>[] { GBSdkAPI.class, GBHttpHelper.class, GBAppsFlyer.class, SdkTool.class,
                ZSwanCore.class, LoginManager.class, MainActivity.class }) {
            set(type, "instance", null);
        }
        set(GBAppsFlyer.class, "activity", null);
        ((List<?>) get(GBSdkAPI.class, "callbacks")).clear();
        // Payment flags go back to unpaid so results do not depend on test order.
        ZSwanCore.setPaid(false);
        BillingClient.setPaid(false);
        AccessToken.setCurrentAccessToken(null);
        // MainActivity's static flags go back to their first-launch values.
        MainActivity.isFirstEnterGame = true;
        MainActivity.isGATsdkFinish = false;
        MainActivity.isLoadX5 = false;
    }

    public static PlatformServer startPlatform() throws Exception {
        return PlatformServer.start(PLATFORM_PORT);
    }

    /** An installed app is signed; Robolectric's package has no signatures until given one. */
    public static void signApp(android.content.Context context) {
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).signatures =
                new android.content.pm.Signature[] { new android.content.pm.Signature("00") };
    }

    /** Runs the main looper until the condition holds; other threads post to it meanwhile. */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        // Gives up after 30 seconds with a JUnit failure instead of hanging, checking the
        // condition after each looper pass, about every 20 ms.
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            // Runs only the tasks already due; posts from other threads are picked up on the next
            // pass.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting");
    }

    /** Lets real time pass with the main looper running. */
    public static void runFor(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // A last pass runs what was posted during the final sleep, so runFor(0) is just this
        // single pass.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** How many times AppsFlyer logged sending this event: its data line, with the event's values. */
    public static int afSent(String event, String... values) {
        // Counts lines under the AppsFlyer_4.8.13 tag that start with "data: ", name the event and
        // contain every extra value; for example, afSent("af_purchase", "af_revenue\\\":30")
        // counts only purchases with revenue 30.
        int sent = 0;
        for (org.robolectric.shadows.ShadowLog.LogItem item : org.robolectric.shadows.ShadowLog.getLogsForTag("AppsFlyer_4.8.13")) {
            boolean all = item.msg.startsWith("data: ") && item.msg.contains("\"eventName\":\"" + event + "\"");
            for (String value : values) {
                all &= item.msg.contains(value);
            }
            sent += all ? 1 : 0;
        }
        return sent;
    }

    /**
     * Static fields only, hence the null target; get below works the same way.
     */
    private static void set(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    private static Object get(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }
}
