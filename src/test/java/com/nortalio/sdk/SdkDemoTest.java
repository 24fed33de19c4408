package com.nortalio.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.nortalio.platform.PlatformServer;
import com.nortalio.sdk.util.ResourceUtil;
import com.tellaza.zgh5.Hosts;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SdkDemoTest {
    private PlatformServer platform;
    private ActivityController<MainAc> controller;
    private MainAc activity;

    @Before
    public void setUp() throws Exception {
        Hosts.resetSingletons();
        platform = Hosts.startPlatform();
        controller = Robolectric.buildActivity(MainAc.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        platform.stop();
    }

    private void press(String id) {
        activity.findViewById(ResourceUtil.getId(activity, id)).performClick();
    }

    private String content() {
        return ((TextView) activity.findViewById(ResourceUtil.getId(activity, "txtContent"))).getText().toString();
    }

    @Test
    public void initShowsTheAccessToken() throws Exception {
        press("btn_init");
        Hosts.waitUntil(() -> !content().isEmpty());
        assertTrue(content().length() > 10);
        Hosts.waitUntil(() -> platform.requests().size() >= 2);
        press("btn_create_role");
        Hosts.runFor(2000);
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) System.out.println("LOG " + item.tag + " " + item.msg);
        System.out.println(com.appsflyer.AppsFlyerProperties.getInstance().getString(com.appsflyer.AppsFlyerProperties.AF_KEY));
        System.out.println(platform.requests());
    }
}
