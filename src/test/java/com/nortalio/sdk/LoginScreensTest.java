/*
 * Drives the SDK demo activity MainAc under Robolectric against a local PlatformServer that each
 * test starts. Every test presses init, then login, takes the intent the login button starts and
 * builds NortalioLoginActivity from it. Views are pressed by resource name. Outcomes are read from
 * the demo's txtContent text, from the paths the server logged, from toasts and from the values
 * ShareFileUtil saved. The tests cover quick (tourist) login, the agreement gate, mail checks,
 * auto-login from saved credentials and Facebook login. setUp resets singletons before starting
 * the server and signing the app, and tearDown stops the server.
 */
package com.nortalio.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortalio.platform.PlatformServer;
import com.nortalio.sdk.core.GBSdkAPI;
import com.nortalio.sdk.http.GBHttpHelper;
import com.nortalio.sdk.usersystem.NortalioLoginActivity;
import com.nortalio.sdk.util.ResourceUtil;
import com.nortalio.sdk.util.ShareFileUtil;
import com.tellaza.zgh5.Hosts;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The login screens that the demo's login button opens, after init, with the platform stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginScreensTest {
    /**
     * Records every request it receives as a line made of the path, a space, then the rest; sent()
     * counts those lines.
     */
    private PlatformServer platform;
    /**
     * Set by init(); tests that skip init() would find it null.
     */
    private MainAc demo;
    /**
     * Replaced on every openLogin(), so after a second open it refers to the newest login screen.
     */
    private NortalioLoginActivity login;

    @Before
    public void setUp() throws Exception {
        Hosts.resetSingletons();
        platform = Hosts.startPlatform();
        // Done before any activity is built, so whatever the activity reads from its package info
        // already includes a signature.
        Hosts.signApp(org.robolectric.RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // The port is fixed, so the server must stop here before the next setUp can bind it again.
        platform.stop();
    }

    /**
     * Init finishes asynchronously, so the looper is pumped until GBSdkAPI reports it; asserting
     * right after the click would race.
     */
    private void init() throws Exception {
        demo = Robolectric.buildActivity(MainAc.class).setup().get();
        click(demo, "btn_init");
        Hosts.waitUntil(() -> GBSdkAPI.getInstance().isInit());
    }

    /**
     * Robolectric does not show the next screen; it only records the started intent, so the test
     * checks where that intent points and builds the activity itself. getNextStartedActivity
     * consumes the intent, so a later call sees only intents started after this one.
     */
    private void openLogin() {
        click(demo, "btn_login");
        Intent intent = shadowOf(demo).getNextStartedActivity();
        assertEquals(NortalioLoginActivity.class.getName(), intent.getComponent().getClassName());
        login = Robolectric.buildActivity(NortalioLoginActivity.class, intent).setup().get();
    }

    private static void click(android.app.Activity activity, String id) {
        activity.findViewById(ResourceUtil.getId(activity, id)).performClick();
    }

    /**
     * On login the demo writes three lines: "login success", the user id, then the user name.
     * waitForLogin and the split("\n")[1] calls rely on that layout.
     */
    private String content() {
        return ((TextView) demo.findViewById(ResourceUtil.getId(demo, "txtContent"))).getText().toString();
    }

    /**
     * The added space makes the match exact: "/login/tourist" counts "/login/tourist {...}" but
     * not a longer path that starts the same way.
     */
    private long sent(String path) {
        return platform.requests().stream().filter(r -> r.startsWith(path + " ")).count();
    }

    /**
     * The user ids in these tests start with 1000; for example "login success\n1001\nguest1001"
     * passes for userName "guest1001". The login screen must also have finished itself.
     */
    private void waitForLogin(String userName) throws Exception {
        Hosts.waitUntil(() -> content().startsWith("login success\n1000") && content().endsWith("\n" + userName));
        assertTrue(login.isFinishing());
    }

    private String string(String name) {
        return demo.getString(ResourceUtil.getStringId(demo, name));
    }

    @Test
    public void quickLoginSignsInOnce() throws Exception {
        init();
        openLogin();
        click(login, "gb_quick_login");
        Hosts.waitUntil(() -> content().startsWith("login success"));
        // A tourist's name is "guest" followed by its id, so the id on the second line gives the
        // expected name.
        String userId = content().split("\n")[1];
        waitForLogin("guest" + userId);
        // A second press while signed in only shows a toast; assertNull shows that no intent was
        // started after the one openLogin consumed.
        click(demo, "btn_login");
        assertEquals("會員已登入", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(demo).getNextStartedActivity());
    }

    @Test
    public void loginWaitsForTheAgreement() throws Exception {
        init();
        openLogin();
        ImageView agree = login.findViewById(ResourceUtil.getId(login, "gb_agree"));
        // Each tap flips the saved isAgreeContract value; it goes to "1", then back to "0", and
        // the icon returns to gb_selected1.
        click(login, "gb_agree");
        assertEquals("1", ShareFileUtil.getSingerSting(login, "isAgreeContract"));
        click(login, "gb_agree");
        assertEquals("0", ShareFileUtil.getSingerSting(login, "isAgreeContract"));
        assertEquals(ResourceUtil.getMipmapId(login, "gb_selected1"), shadowOf(agree.getDrawable()).getCreatedFromResId());
        // With the agreement off, each of the three choices only shows the same toast.
        for (String choice : new String[] { "gb_quick_login", "gb_fb_login", "gb_mail_login" }) {
            click(login, choice);
            assertEquals(choice, "請同意用戶協議", ShadowToast.getTextOfLatestToast());
        }
        // The choice screen is still showing; the mail choice did not switch to its form.
        assertNotNull(login.findViewById(ResourceUtil.getId(login, "gb_mail_login")));
        click(login, "gb_agree");
        assertEquals(ResourceUtil.getMipmapId(login, "gb_selected2"), shadowOf(agree.getDrawable()).getCreatedFromResId());
        // The contract link opens memRuleUrl through an ACTION_VIEW intent.
        click(login, "gb_contract");
        Intent rule = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rule.getAction());
        assertEquals(GBHttpHelper.getInstance().memRuleUrl, rule.getDataString());
        // Waits in real time so that any request sent from a background thread would have reached
        // the server before zero is asserted.
        Hosts.runFor(200);
        assertEquals(0, sent("/login/tourist") + sent("/login/facebook"));
    }

    @Test
    public void mailLoginChecksItsFieldsThenSignsIn() throws Exception {
        init();
        openLogin();
        click(login, "gb_mail_login");
        EditText mail = login.findViewById(ResourceUtil.getId(login, "nortalio_edt_account"));
        EditText pwd = login.findViewById(ResourceUtil.getId(login, "nortalio_edt_pwd"));
        // Each row holds the mail, the password and the string resource name of the expected
        // toast. An empty mail, a two-character password and a mail without "@" are each refused
        // before any request is sent.
        String[][] refused = { { "", "secret12", "nortalio_please_input_account_or_password" },
                { "a@b.com", "12", "nortalio_pwd_error" }, { "ab.com", "secret12", "nortalio_mail_error" } };
        for (String[] attempt : refused) {
            mail.setText(attempt[0]);
            pwd.setText(attempt[1]);
            click(login, "nortalio_account_login");
            assertEquals(string(attempt[2]), ShadowToast.getTextOfLatestToast());
        }
        Hosts.runFor(200);
        assertEquals(0, sent("/login/mail"));
        mail.setText("player@mail.com");
        pwd.setText("secret12");
        click(login, "nortalio_account_login");
        waitForLogin("player@mail.com");
        assertEquals("player@mail.com", ShareFileUtil.getSingerSting(demo, "common_user_name"));

        // Same address, different password: the server's "wrong password" reaches both txtContent
        // and a toast.
        GBSdkAPI.getInstance().commonLogin(demo, "player@mail.com", "other123");
        Hosts.waitUntil(() -> content().equals("wrong password"));
        assertEquals("wrong password", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void autoLoginUsesTheSavedKindUnlessSwitched() throws Exception {
        init();
        // With a saved user_name and pwd, the login screen shows the account and signs in by
        // itself instead of offering the choices.
        save("user_name", "player@mail.com", "pwd", "secret12");
        openLogin();
        assertEquals("player@mail.com", ((TextView) login.findViewById(ResourceUtil.getId(login, "nortalio_account"))).getText().toString());
        // Tapping the logo only shows the SDK version and does not stop the pending auto login.
        click(login, "nortalio_logo");
        assertEquals("SDK " + GBSdkAPI.SDK_VERSION, ShadowToast.getTextOfLatestToast());
        // The auto login waits on a delayed main-looper task; moving the clock two seconds runs
        // it.
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        waitForLogin("player@mail.com");

        // Clearing isLogin lets the login button open the screen again without a new init.
        GBHttpHelper.getInstance().isLogin = false;
        // pwd "is_tourist_login" marks the saved account as a tourist, so the auto login uses
        // /login/tourist rather than mail.
        save("user_name", "guest", "pwd", "is_tourist_login");
        openLogin();
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        // The backreference requires the name to be "guest" plus the same id, for example "login
        // success\n1002\nguest1002".
        Hosts.waitUntil(() -> content().matches("login success\n(\\d+)\nguest\\1"));
        assertEquals(1, sent("/login/tourist"));

        GBHttpHelper.getInstance().isLogin = false;
        openLogin();
        // Switching accounts clears the saved user_name and brings back the choices. The
        // three-second wait passes the two-second auto-login delay, yet no second tourist request
        // is sent and the screen stays open.
        click(login, "nortalio_switch_account");
        assertEquals("", ShareFileUtil.getSingerSting(login, "user_name"));
        assertNotNull(login.findViewById(ResourceUtil.getId(login, "gb_quick_login")));
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
        Hosts.runFor(200);
        assertEquals(1, sent("/login/tourist"));
        assertFalse(login.isFinishing());
    }

    /**
     * Takes keys and values in turn and saves them in one setSharePerence call. An odd count
     * throws ArrayIndexOutOfBoundsException on the last key.
     */
    private void save(String... keysAndValues) {
        Map<String, String> values = new HashMap<String, String>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            values.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        ShareFileUtil.setSharePerence(demo, values);
    }

    @Test
    public void reviewVersionLogsInAsATourist() throws Exception {
        // The platform flag is set before init. The single nortalio_login button then sends
        // exactly one /login/tourist request.
        platform.setReviewVersion(true);
        init();
        openLogin();
        click(login, "nortalio_login");
        Hosts.waitUntil(() -> content().startsWith("login success"));
        assertEquals(1, sent("/login/tourist"));
    }

    @Test
    public void facebookLoginIsSavedForAutoLogin() throws Exception {
        init();
        openLogin();
        click(login, "gb_fb_login");
        // facebookID is filled in when the Facebook sign-in completes. The account name is that id
        // followed by "@facebook.com".
        Hosts.waitUntil(() -> !GBSdkAPI.getInstance().facebookID.isEmpty());
        String id = GBSdkAPI.getInstance().facebookID;
        waitForLogin(id + "@facebook.com");
        assertEquals(id, ShareFileUtil.getSingerSting(demo, "fb_id"));
        assertEquals(id + "@facebook.com", ShareFileUtil.getSingerSting(demo, "fb_name"));
        // A facebook_login value of "1" is what the next login screen uses to sign in through
        // Facebook on its own.
        assertEquals("1", ShareFileUtil.getSingerSting(demo, "facebook_login"));

        GBHttpHelper.getInstance().isLogin = false;
        String userId = content().split("\n")[1];
        ((TextView) demo.findViewById(ResourceUtil.getId(demo, "txtContent"))).setText("");
        openLogin();
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        waitForLogin(id + "@facebook.com");
        // The second Facebook request maps to the same user id, and two /login/facebook requests
        // are logged in all.
        assertEquals(userId, content().split("\n")[1]);
        assertEquals(2, sent("/login/facebook"));
    }
}
