/*
 * Runs the SDK demo end to end inside Robolectric. PlatformServer listens on the port named in the
 * app's platform URL resource, and MainAc is built and driven there. The main looper is then
 * pumped until txtContent shows text or about five seconds pass. Nothing is asserted; the printed
 * line is the whole outcome.
 */
package com.nortalio.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.nortalio.platform.PlatformServer;
import com.nortalio.sdk.util.ResourceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the platform server stand-in and the SDK demo with Robolectric as its host, presses
 * init and prints what txtContent shows.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkDemoStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A URL with no explicit port gives -1 here, and PlatformServer.start(-1) then throws
        // IllegalArgumentException from InetSocketAddress.
        int port = Uri.parse(app.getString(ResourceUtil.getStringId(app, "nortalio_platform_url"))).getPort();
        PlatformServer platform = PlatformServer.start(port);
        try {
            MainAc activity = Robolectric.buildActivity(MainAc.class).setup().get();
            activity.findViewById(ResourceUtil.getId(activity, "btn_init")).performClick();
            TextView content = activity.findViewById(ResourceUtil.getId(activity, "txtContent"));
            // Up to 250 rounds of 20 ms, about five seconds in all. Each round runs what is due on
            // the main looper, so callbacks posted from other threads in the meantime run in a
            // later round. The loop ends early once txtContent holds any text.
            for (int tick = 0; tick < 250 && content.getText().length() == 0; tick++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            System.out.println("txtContent: " + content.getText());
        } finally {
            // In finally, so the port is freed even when building the activity or the click
            // throws.
            platform.stop();
        }
    }
}
