/*
 * Keeps string values in one private preferences file shared by every SDK screen and request.
 * Writes save every map entry, and reads default to an empty string.
 */
package com.nortalio.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * The SDK's saved values: the account for auto-login, the agreement flag, the last mail.
 */
public class ShareFileUtil {
    private static final String FILE = "nortalio_sdk";

    /**
     * A missing key gives "", so callers test isEmpty rather than null.
     */
    public static String getSingerSting(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    public static void setSharePerence(Context context, Map<String, String> values) {
        SharedPreferences.Editor editor = prefs(context).edit();
        for (Map.Entry<String, String> entry : values.entrySet()) {
            editor.putString(entry.getKey(), entry.getValue());
        }
        // commit writes synchronously on the calling thread. Its boolean result is ignored, so a
        // failed write goes unnoticed.
        editor.commit();
    }

    /** Forgets the saved account, so the next login shows the choices screen. */
    public static void cleanValue(Context context) {
        // Only the account keys are removed. device_id and common_user_name remain, so the tourist
        // identity and the prefilled mail survive.
        prefs(context).edit().remove("user_name").remove("pwd").remove("facebook_login")
                .remove("fb_id").remove("fb_name").commit();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }
}
