/* Stand-in for the channel SDK (a sign-in and billing service, not rebuilt): the members that this app calls. */
package com.mayisdk.msdk.api;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.mayisdk.msdk.api.listener.ZSResultListener;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Parses the channel's config file, the asset zsconfig.properties, and answers, posted to the
 * main thread, with its "platform" and "kpid", or the reason it can't.
 */
public class ZsConfig {
    public static final String FILE = "zsconfig.properties";

    public ZsConfig(Activity activity, final ZSResultListener listener) {
        final Bundle extra = new Bundle();
        String error = null;
        try (InputStream in = activity.getAssets().open(FILE)) {
            Properties properties = new Properties();
            properties.load(in);
            for (String key : new String[] { "platform", "kpid" }) {
                String value = properties.getProperty(key, "").trim();
                if (value.isEmpty()) {
                    error = FILE + " lacks " + key;
                }
                extra.putString(key, value);
            }
        } catch (IOException e) {
            error = FILE + " can't be read: " + e.getMessage();
        }
        final String reason = error;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (reason == null) {
                    listener.onSuccess(extra);
                } else {
                    listener.onFailture(reason);
                }
            }
        });
    }
}
