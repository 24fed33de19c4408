/*
 * Exercises MainAc, the SDK demo screen, against a local PlatformServer. Buttons are pressed by
 * resource name. Outcomes are read from txtContent, toasts, the Result callbacks, the server's
 * request log and the AppsFlyer log lines counted by Hosts.afSent. setUp registers a callback that
 * appends every Result, so positions in results follow arrival order, with init's result first
 * once init() has run. The tests cover the guard before init, init's one-time event, a failing
 * init, Google Play payment, the enter-game reports and the role events.
 */
package com.nortalio.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.appsflyer.AppsFlyerProperties;
import com.nortalio.platform.PlatformServer;
import com.nortalio.sdk.callback.GBConstants;
import com.nortalio.sdk.callback.IGBCallback;
import com.nortalio.sdk.callback.Result;
import com.nortalio.sdk.core.GBSdkAPI;
import com.nortalio.sdk.http.GBHttpHelper;
import com.nortalio.sdk.util.ResourceUtil;
import com.tellaza.zgh5.Hosts;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The SDK demo screen from its start, with the platform stand-in running. */
@RunWith(RobolectricTestRunner.class)
public class SdkDemoTest {
    private PlatformServer platform;
    private MainAc activity;
    /**
     * Every Result in arrival order; index 0 is init's result.
     */
    private final List<Result> results = new ArrayList<Result>();

    @Before
    public void setUp() throws Exception {
        Hosts.resetSingletons();
        platform = Hosts.startPlatform();
        activity = Robolectric.buildActivity(MainAc.class).setup().get();
        GBSdkAPI.getInstance().registeredCallback(new IGBCallback() {
            @Override
            public void onResponse(Result result) {
                results.add(result);
            }

            // Errors are dropped, so a test waiting on results then fails after Hosts' 30-second
            // limit.
            @Override
            public void onError(Exception exception) {
            }
        });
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

    /**
     * Matches a prefix of the path plus the JSON body; for example '/event {"event":"1"' counts
     * only event 1.
     */
    private long sent(String request) {
        return platform.requests().stream().filter(r -> r.startsWith(request)).count();
    }

    private void init() throws Exception {
        press("btn_init");
        // The token in txtContent and the event-1 request arrive separately, so init() waits for
        // both.
        Hosts.waitUntil(() -> !content().isEmpty() && sent("/event {\"event\":\"1\"") == 1);
    }

    @Test
    public void everyButtonButInitWaitsForInit() throws Exception {
        String[] buttons = { "btn_login", "btn_google_pay", "btn_in_game", "btn_create_role", "btn_role_level" };
        for (String button : buttons) {
            press(button);
            assertEquals(button, "尚未初始化", ShadowToast.getTextOfLatestToast());
        }
        // The count shows that no button showed anything besides the refusal.
        assertEquals(buttons.length, ShadowToast.shownToastCount());
        Hosts.runFor(200);
        assertTrue(platform.requests().isEmpty());
    }

    @Test
    public void initStartsAppsFlyerAndSendsEventOneOnce() throws Exception {
        // Clears a key an earlier test may have left, so the assertion below shows that this init
        // set it.
        AppsFlyerProperties.getInstance().remove(AppsFlyerProperties.AF_KEY);
        init();
        // Init's result text is a 36-character lowercase hex-and-dash token.
        assertTrue(content().matches("[0-9a-f-]{36}"));
        assertEquals("YOUR_APPSFLYER_KEY", AppsFlyerProperties.getInstance().getString(AppsFlyerProperties.AF_KEY));
        Hosts.waitUntil(() -> Hosts.afSent("af_event1_open_app") == 1);
        String token = content();
        // A second init gives a new token and a second open-app event, but no second event 1 on
        // either side.
        press("btn_init");
        Hosts.waitUntil(() -> !content().equals(token) && Hosts.afSent("af_open_app_event_every_time") == 2);
        assertEquals(1, Hosts.afSent("af_event1_open_app"));
        assertEquals(1, sent("/event {\"event\":\"1\""));
    }

    @Test
    public void initWithAnEmptyAppIdFails() throws Exception {
        // With an empty appId, init reports code 1 through the callback and stops before writing
        // txtContent, setting gameCode or marking init done.
        GBSdkAPI.getInstance().init(activity, "", "YOUR_APP_KEY", "KWU", "", 0, true);
        Hosts.waitUntil(() -> !results.isEmpty());
        assertEquals(GBConstants.GBCallbackType.INIT, results.get(0).getType());
        assertEquals(1, results.get(0).getCode());
        assertEquals("appid is empty", results.get(0).getMessage());
        assertEquals("", content());
        assertNull(GBHttpHelper.getInstance().gameCode);
        assertFalse(GBSdkAPI.getInstance().isInit());
    }

    @Test
    public void googlePayIsUnpaidUntilBillingPays() throws Exception {
        init();
        press("btn_google_pay");
        Hosts.waitUntil(() -> results.size() == 2);
        assertEquals(GBConstants.GBCallbackType.PAY, results.get(1).getType());
        // results[1] is this payment. Billing answers USER_CANCELED until setPaid(true), yet the
        // platform order for amount 30 and sku bwu_60_gold was already created.
        assertEquals(BillingClient.USER_CANCELED, results.get(1).getCode());
        assertEquals(1, sent("/order {\"amount\":\"30\",\"sku\":\"bwu_60_gold\""));
        assertEquals(0, Hosts.afSent("af_purchase"));

        BillingClient.setPaid(true);
        press("btn_google_pay");
        press("btn_google_pay");
        // Two paid purchases bring results to four and give two af_purchase events.
        Hosts.waitUntil(() -> results.size() == 4 && Hosts.afSent("af_purchase") == 2);
        assertEquals(0, results.get(3).getCode());
        // The escaped quotes match event values logged as a JSON string nested inside the JSON
        // data line; both purchases carry TWD and revenue 30, while the after-purchase event is
        // sent only once.
        assertEquals(2, Hosts.afSent("af_purchase", "af_currency\\\":\\\"TWD", "af_revenue\\\":30"));
        assertEquals(1, Hosts.afSent("af_event6_after_purchase"));
    }

    @Test
    public void enterGameSendsStatisticsAndEventFiveOnce() throws Exception {
        init();
        press("btn_in_game");
        // The first enter sends event 5 to both the platform and AppsFlyer; statistics go out on
        // every enter, so there are two after the second press.
        Hosts.waitUntil(() -> sent("/event {\"event\":\"5\"") == 1 && Hosts.afSent("af_event5_after_enter_game") == 1);
        press("btn_in_game");
        Hosts.waitUntil(() -> sent("/statistics {\"roleName\":\"test1\",\"roleId\":\"1\",\"serverId\":\"1001\",\"roleLevel\":\"1\",\"gameCode\":\"KWU\"") == 2);
        // Real time lets a late duplicate event 5 arrive before asserting there is only one.
        Hosts.runFor(300);
        assertEquals(1, Hosts.afSent("af_event5_after_enter_game"));
    }

    @Test
    public void roleButtonsSendTheirEvents() throws Exception {
        init();
        press("btn_create_role");
        press("btn_role_level");
        // The level button reports level 3 as af_level_achieved_3.
        Hosts.waitUntil(() -> Hosts.afSent("af_create_role") == 1 && Hosts.afSent("af_level_achieved_3") == 1);
    }
}
