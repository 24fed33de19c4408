/*
 * Runs the game shell's MainActivity under Robolectric from launch. It goes through the permission
 * explanation and system request, the channel sign-in that builds a hidden web view, the loading
 * bar, and the JniTool JavaScript interface that the page calls. Tests call the bridge by
 * reflection through page(), read the replies the shell evaluates in the page through
 * lastScript(), and read the calls the channel receives from log lines under the ZSwanCore tag.
 * MainActivity keeps static flags and the channel classes are singletons, so setUp clears them
 * before each test launches a fresh activity.
 */
package com.tellaza.zgh5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.mayisdk.msdk.ZSwanCore;
import com.tellaza.zgh5.sdk.SdkTool;
import com.tellaza.zgh5.tanggu.MainActivity;

import java.lang.reflect.Method;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

/** The game shell from MainActivity's start: loading screen, channel sign-in, the page's bridge. */
@RunWith(RobolectricTestRunner.class)
public class GameShellTest {
    /**
     * The permissions the shell requests; grants and results are passed in this same order.
     */
    private static final String[] ASKED = { Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.INTERNET };
    /**
     * Kept so tests can pause and resume the activity.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        Hosts.resetSingletons();
    }

    private void launch() {
        // setup() takes the activity through create, start and resume, so the explanation dialog
        // or the loading screen already exists afterwards.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    /** First launch: confirm the explanation, grant the system's prompt, wait for the page. */
    private void launchAndSignIn() throws Exception {
        launch();
        // Confirming the explanation dialog is what triggers the system permission request.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // runFor(0) is a single looper pass, enough for the request to be posted before it is
        // checked.
        Hosts.runFor(0);
        assertNotNull(shadowOf(activity).getLastRequestedPermission());
        // Robolectric does not answer the request, so the grant is applied to the app and the
        // result callback is called directly with request code 0.
        shadowOf(activity.getApplication()).grantPermissions(ASKED);
        activity.onRequestPermissionsResult(0, ASKED, new int[] { PackageManager.PERMISSION_GRANTED,
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED });
        // mWebView stays null until the sign-in ends and the page is built.
        Hosts.waitUntil(() -> activity.mWebView != null);
    }

    private ShadowWebView web() {
        // getView() returns the underlying android.webkit.WebView here, and its shadow records
        // loaded URLs, evaluated scripts and registered interfaces.
        return shadowOf((android.webkit.WebView) activity.mWebView.getView());
    }

    /**
     * Calls the first public method with that name on the object registered as JniTool; overloads
     * are not told apart, and an unknown name throws NoSuchMethodException.
     */
    private Object page(String name, Object... args) throws Exception {
        Object bridge = web().getJavascriptInterface("JniTool");
        for (Method method : bridge.getClass().getMethods()) {
            if (method.getName().equals(name)) {
                // Needed when the bridge's class is not public, even though the method is.
                method.setAccessible(true);
                return method.invoke(bridge, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    private String text(String id) {
        return ((TextView) activity.findViewById(MainActivity.getIdByName(id, "id", activity.getPackageName(), activity)))
                .getText().toString();
    }

    /**
     * Waits only until some script has been evaluated, then returns the latest one; it does not
     * wait for a new one, so callers must know an older script cannot still be last.
     */
    private String lastScript() throws Exception {
        Hosts.waitUntil(() -> web().getLastEvaluatedJavascript() != null);
        return web().getLastEvaluatedJavascript();
    }

    /**
     * Joins every ZSwanCore log message, one per line, so tests can search for the arguments the
     * channel received.
     */
    private String zswanLog() {
        StringBuilder log = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ZSwanCore")) {
            log.append(item.msg).append('\n');
        }
        return log.toString();
    }

    @Test
    public void loadingScreenCreepsFromTenPercentAndShowsThePageTips() throws Exception {
        launchAndSignIn();
        // The shell runs fullscreen.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        page("tips", "游戲初始化中,請稍候...");
        // The tips label shows the page's message followed by ":module." as loading goes on.
        Hosts.waitUntil(() -> text("tips").startsWith("游戲初始化中,請稍候...:module."));
    }

    @Test
    public void barStartsAtTenPercentBeforeSignIn() throws Exception {
        launch();
        // Before any permission answer or sign-in, the label reads 10.0%.
        Hosts.waitUntil(() -> text("textView2").equals("10.0%"));
        android.widget.ProgressBar bar = activity.findViewById(
                MainActivity.getIdByName("progressBar1", "id", activity.getPackageName(), activity));
        // Progress rising above 100 shows that the bar keeps creeping before sign-in.
        Hosts.waitUntil(() -> bar.getProgress() > 100);
    }

    @Test
    public void signInBuildsTheHiddenPageAndTheBarEasesToNinetyNine() throws Exception {
        launchAndSignIn();
        // isFinish in the mytxt preferences records that the permission flow completed; a later
        // launch uses it to skip the prompts.
        assertTrue(activity.getSharedPreferences("mytxt", Context.MODE_PRIVATE).getBoolean("isFinish", false));
        // The page loads hidden behind the loading screen.
        assertEquals(View.INVISIBLE, activity.mWebView.getVisibility());
        assertEquals("https://cdn.game.example/gat_taiwanandroid/index.html", web().getLastLoadedUrl());
        Hosts.waitUntil(() -> text("textView2").equals("50.0%"));
        // The label passes 50.0%, eases up to 99.0%, and stays there, as the extra half second
        // shows, until the page enters the game.
        Hosts.waitUntil(() -> text("textView2").equals("99.0%"));
        Hosts.runFor(500);
        assertEquals("99.0%", text("textView2"));
    }

    @Test
    public void bridgeAnswersThePage() throws Exception {
        launchAndSignIn();
        // The uid the channel sign-in saved, which the bridge should hand to the page as its
        // openid.
        String uid = activity.getSharedPreferences("zswan_stand_in", Context.MODE_PRIVATE).getString("uid", "");
        assertEquals("1001", page("getSDKAID"));
        assertEquals("1", page("getSDKPlatformID"));
        assertEquals(uid, page("getOpenid"));
        // getSDKPlatformSystem returns a number, not a string.
        assertEquals(1, page("getSDKPlatformSystem"));
        JSONObject phone = new JSONObject((String) page("getPhoneInfo"));
        for (String key : new String[] { "UA", "IMSI", "IMEI", "OperatorName", "NetworkState" }) {
            assertTrue(key, phone.has(key));
        }
        // login answers asynchronously by evaluating __login_result with JSON holding uid, token
        // and plantform "1".
        page("login", "{}");
        String login = lastScript();
        assertTrue(login, login.startsWith("javascript:__login_result('{\"uid\":\"" + uid + "\",\"token\":"));
        assertTrue(login, login.endsWith(",\"plantform\":\"1\"}')"));
        page("loginState", "{}");
        // loginState answers with the same payload under __loginState_result.
        assertEquals(login.replace("__login_result", "__loginState_result"), lastScript());
    }

    @Test
    public void enterGameRevealsThePageAndReportsVisibility() throws Exception {
        launchAndSignIn();
        TextView percent = activity.findViewById(MainActivity.getIdByName("textView2", "id", activity.getPackageName(), activity));
        // enterGame fills the bar to 100%, reveals the page and removes the splash image from the
        // hierarchy.
        page("enterGame", "{}");
        // The UI thread is busy while the timer sees the bar full more than once.
        Thread.sleep(400);
        Hosts.waitUntil(() -> activity.mWebView.getVisibility() == View.VISIBLE);
        assertEquals("100.0%", percent.getText().toString());
        assertNull(activity.findViewById(MainActivity.getIdByName("imageView1", "id", activity.getPackageName(), activity)));
        // Pausing tells the page visible:false through __pageVisibility; resuming sends
        // visible:true, which may arrive later and is waited for.
        controller.pause();
        assertEquals("javascript:__pageVisibility('{\"visible\":false}')", lastScript());
        controller.resume();
        Hosts.waitUntil(() -> lastScript().equals("javascript:__pageVisibility('{\"visible\":true}')"));
    }

    @Test
    public void permissionRefusalWarnsAndLaterLaunchSkipsThePrompt() throws Exception {
        launch();
        // The first launch explains the required permissions in a dialog before asking.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("必要權限"));
        // Denying the first permission brings up a "提醒" warning, and the web view is never built.
        activity.onRequestPermissionsResult(0, ASKED, new int[] { PackageManager.PERMISSION_DENIED, 0, 0 });
        assertEquals("提醒", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        Hosts.runFor(300);
        assertNull(activity.mWebView);

        // A second launch in the same test: with state and dialogs reset, isFinish set and
        // permissions granted beforehand, the shell goes straight to sign-in with neither dialog
        // nor request.
        Hosts.resetSingletons();
        ShadowAlertDialog.reset();
        activity.getSharedPreferences("mytxt", Context.MODE_PRIVATE).edit().putBoolean("isFinish", true).commit();
        shadowOf(activity.getApplication()).grantPermissions(ASKED);
        launch();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(shadowOf(activity).getLastRequestedPermission());
        Hosts.waitUntil(() -> activity.mWebView != null);
    }

    @Test
    public void pageAndChannelPay() throws Exception {
        launchAndSignIn();
        // The order fields as the page sends them; objJson is a JSON string nested inside the
        // JSON.
        JSONObject order = new JSONObject().put("serverID", "s1").put("rmb", "30").put("chargeId", "g60")
                .put("buyTitle", "60 gold").put("buyName", "gold").put("goodNum", "1").put("roleLevel", "3")
                .put("roleName", "hero").put("roleID", "r1").put("serverName", "one").put("vipLevel", "0")
                .put("objJson", "{\"gameorder\":\"A1\",\"ext1\":\"x\"}");
        page("pay", order.toString());
        // Unpaid by default, the channel answers result 0.
        assertEquals("javascript:__pay_result('{\"result\":0}')", lastScript());
        // The log shows how the fields map to the channel's names: gameorder in objJson becomes
        // gameOrder, rmb becomes money, chargeId becomes goodsId, buyTitle becomes goodName, ext1
        // becomes pext and roleID becomes roleid.
        assertTrue(zswanLog(), zswanLog().contains("gameOrder=A1"));
        for (String mapped : new String[] { "money=30", "goodsId=g60", "goodName=60 gold", "pext=x", "roleid=r1" }) {
            assertTrue(mapped, zswanLog().contains(mapped));
        }
        // After setPaid(true), the same order gives result 1.
        ZSwanCore.setPaid(true);
        page("pay", order.toString());
        Hosts.waitUntil(() -> lastScript().equals("javascript:__pay_result('{\"result\":1}')"));
    }

    @Test
    public void reportSendsOnlyTypesOneToFive() throws Exception {
        launchAndSignIn();
        // Index type-1 names the channel action: type 1 is loginServerBefore through type 5
        // enterGameView.
        String[] actions = { "loginServerBefore", "loginServer", "createRoleInfo", "postRoleLevel", "enterGameView" };
        JSONObject report = new JSONObject().put("serverID", "s1").put("serverName", "one").put("roleID", "r1")
                .put("roleName", "hero").put("roleLevel", "3").put("roleCreatTime", "100")
                .put("roleLevelChangeTime", "200").put("vipLevel", "1");
        for (int type = 1; type <= 5; type++) {
            // put changes the same object, so only type differs between calls.
            page("report", report.put("type", type).toString());
            assertTrue(zswanLog(), zswanLog().contains("sendInfoAboutGame " + actions[type - 1] + " {"));
        }
        // roleCreatTime reaches the channel as roleCTime.
        assertTrue(zswanLog().contains("roleCTime=100"));
        // Type 6 adds no ZSwanCore log line, so it never reaches the channel.
        int sent = ShadowLog.getLogsForTag("ZSwanCore").size();
        page("report", report.put("type", 6).toString());
        assertEquals(sent, ShadowLog.getLogsForTag("ZSwanCore").size());
    }

    @Test
    public void floatingMenuSignsInAgainAndReloads() throws Exception {
        launchAndSignIn();
        page("enterGame", "{}");
        Hosts.waitUntil(() -> activity.mWebView.getVisibility() == View.VISIBLE);
        // Kept to show that the menu reloads the same web view rather than building a new one.
        Object shownPage = activity.mWebView;
        ShadowWebView shown = web();
        // Both menu items, 0 and 1, sign in again and reload the page.
        for (int item = 0; item < 2; item++) {
            String token = SdkTool.instance.loginInfo.getString("token");
            int reloads = shown.getReloadInvocations();
            floatingButton().performClick();
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
            // Runs one main-looper task at a time so the test stops right after the reload, before
            // the new sign-in completes.
            while (shown.getReloadInvocations() == reloads) {
                shadowOf(android.os.Looper.getMainLooper()).runOneTask();
            }
            // The reloaded page asks while the new sign-in is under way: it is answered when that ends.
            page("login", "{}");
            Hosts.waitUntil(() -> !SdkTool.instance.loginInfo.getString("token").equals(token));
            String fresh = SdkTool.instance.loginInfo.getString("token");
            Hosts.waitUntil(() -> shown.getLastEvaluatedJavascript().startsWith("javascript:__login_result")
                    && shown.getLastEvaluatedJavascript().contains(fresh));
            // Time for the shell to have replaced the web view if it were going to.
            Hosts.runFor(1500);
            assertTrue(activity.mWebView == shownPage);
        }
        // Pay still answers through the same page after two new sign-ins.
        page("pay", new JSONObject().put("rmb", "30").put("objJson", "{}").toString());
        Hosts.waitUntil(() -> shown.getLastEvaluatedJavascript().equals("javascript:__pay_result('{\"result\":0}')"));
    }

    /**
     * The floating button is found by type as the only Button directly under the content root.
     */
    private View floatingButton() {
        android.view.ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof android.widget.Button) {
                return content.getChildAt(i);
            }
        }
        throw new AssertionError("no floating button");
    }

    @Test
    public void backAsksBeforeExiting() throws Exception {
        launchAndSignIn();
        // Back opens an exit dialog; its negative button closes it and the activity keeps running.
        activity.onBackPressed();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(exit.isShowing());
        exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Hosts.runFor(200);
        assertTrue(!exit.isShowing());
        assertTrue(!activity.isFinishing());
    }
}
