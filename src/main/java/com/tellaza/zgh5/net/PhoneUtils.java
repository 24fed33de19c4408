/*
 * Each getter wraps one system query in a catch of RuntimeException and turns null into "" through
 * orEmpty, so callers always receive a non-null string.
 */
package com.tellaza.zgh5.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.webkit.WebSettings;

/**
 * Device facts for the page's getPhoneInfo. Where the device refuses (no permission, no SIM, no
 * network) each answers an empty string.
 */
public class PhoneUtils {

    public static String getUA(Context context) {
        try {
            // If getDefaultUserAgent throws, for example when no WebView is available, the JVM's
            // http.agent property is used instead.
            return orEmpty(WebSettings.getDefaultUserAgent(context));
        } catch (RuntimeException e) {
            return orEmpty(System.getProperty("http.agent"));
        }
    }

    public static String getIMSI(Context context) {
        try {
            // Without the phone permission this throws SecurityException, which is a
            // RuntimeException, so the catch turns it into "".
            return orEmpty(telephony(context).getSubscriberId());
        } catch (RuntimeException e) {
            return "";
        }
    }

    public static String getIMEI(Context context) {
        try {
            return orEmpty(telephony(context).getDeviceId());
        } catch (RuntimeException e) {
            return "";
        }
    }

    public static String getOperatorName(Context context) {
        try {
            return orEmpty(telephony(context).getNetworkOperatorName());
        } catch (RuntimeException e) {
            return "";
        }
    }

    public static String getNetworkState(Context context) {
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager.getActiveNetworkInfo();
            // No active network gives null, and a network that is not connected gives "". A
            // connected Wi-Fi network gives its type name, such as "WIFI".
            return info != null && info.isConnected() ? orEmpty(info.getTypeName()) : "";
        } catch (RuntimeException e) {
            return "";
        }
    }

    private static TelephonyManager telephony(Context context) {
        // If getSystemService returns null, the caller's next call throws NullPointerException,
        // which that caller's catch also turns into "".
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    private static String orEmpty(String value) {
        return value == null ? "" : value;
    }
}
