/*
 * Drives MainActivity's start-up through its permission flow inside Robolectric, doing each user
 * step in the order the activity asks for it. About three seconds of main-looper rounds then pass
 * before the tips text, the percent label and the web view's last URL are printed. Nothing is
 * asserted.
 */
package com.tellaza.zgh5;

import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import com.tellaza.zgh5.tanggu.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Starts the game shell with Robolectric as its host, does the user's part (confirm the
 * permission explanation, grant the system's prompt), lets the timers run and prints the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class GameShellStart {

    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Null if no dialog has been shown, which makes this line throw NullPointerException.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the click queued on the main thread, so the permission request exists before
        // it is read below.
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric records requestPermissions calls instead of showing the system prompt; this
        // is the latest one, and null if there was none.
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        shadowOf(activity.getApplication()).grantPermissions(asked);
        // Robolectric never calls back by itself, so the result is delivered here. A new int array
        // is all zeros, and 0 is PackageManager.PERMISSION_GRANTED, so every permission reads as
        // granted.
        activity.onRequestPermissionsResult(0, asked, new int[asked.length]);
        // Always all 150 rounds of 20 ms, unlike SdkDemoStart's loop. Each round runs what is due
        // on the main looper, so work posted from other threads runs in a later round.
        for (int tick = 0; tick < 150; tick++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        System.out.println("tips: " + activity.mTips.getText());
        System.out.println("percent: " + ((TextView) activity.findViewById(
                MainActivity.getIdByName("textView2", "id", activity.getPackageName(), activity))).getText());
        // A null mWebView means the page was never set up; otherwise Robolectric's shadow reports
        // the last URL handed to loadUrl.
        System.out.println("page: " + (activity.mWebView == null ? "not loaded"
                : shadowOf((android.webkit.WebView) activity.mWebView.getView()).getLastLoadedUrl()));
    }
}
