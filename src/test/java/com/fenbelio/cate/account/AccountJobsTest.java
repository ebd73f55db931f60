/*
 * Drives the account flows through the real screens against a fresh local CateServer for each
 * test. The flows are auto-login at launch, phone and third-party sign-in, registration with a
 * role choice, password reset and change, and log-out. setUp leaves each test logged out on a
 * later start, and tearDown stops the server. Views are clicked, Host.follow launches the
 * activities the app started, and Host.waitFor pumps the main looper until a server answer has
 * been applied. Results are checked on screen and also by calling the server directly through
 * AccountRulesTest.call with the app's token.
 */
package com.fenbelio.cate.account;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fenbelio.cate.AppContext;
import com.fenbelio.cate.Host;
import com.fenbelio.cate.R;
import com.fenbelio.cate.ui.activity.EditUserInfoActivity;
import com.fenbelio.cate.ui.activity.IndexActivity;
import com.fenbelio.cate.ui.activity.LauncherActivity;
import com.fenbelio.cate.ui.activity.LoginActivity;
import com.fenbelio.cate.ui.activity.MPDFActivity;
import com.fenbelio.cate.ui.activity.RegisterActivity;
import com.fenbelio.cate.ui.activity.RoleIntroActivity;
import com.fenbelio.cate.ui.activity.RoleTestActivity;
import com.fenbelio.cate.ui.activity.SelectRoleActivity;
import com.fenbelio.cate.ui.fragment.MineFragment;
import com.fenbelio.cate.wxapi.WXEntryActivity;
import com.google.gson.JsonObject;
import com.joanzapata.pdfview.PDFView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.CateServer;
import cn.jpush.android.api.JPushInterface;

import static com.fenbelio.cate.Host.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account jobs, each from where the app opens it, against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    private CateServer server;
    /**
     * Set by openMeTab and kept so a test can pause and resume the home screen after a child
     * screen closes.
     */
    private ActivityController<IndexActivity> indexController;

    @Before
    public void setUp() throws Exception {
        server = Host.startServer();
        AppContext.getInstance().setToken(""); // the token's cache database outlives a test
        // With appFirstStart false the launcher skips the intro pages, which would otherwise wait
        // for swipes.
        AppContext.getInstance().getSettingSharedPreferences().edit().putBoolean("appFirstStart", false).commit();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void laterStartLogsInWithTheStoredPassword() throws Exception {
        long id = server.addUser("13800000001", "secret1", "Ann");
        com.belvirix.frwe.AppContext app = AppContext.getInstance();
        // The stored flag, name and password let the launcher log in by itself; the user was added
        // with this same password.
        app.setUserInfoString("auto_login", "true");
        app.setUserInfoString("login_name", "13800000001");
        app.setUserInfoString("password", "secret1");
        Robolectric.buildActivity(LauncherActivity.class).setup();
        // Login must finish during the countdown, before any screen is followed.
        waitFor(AppContext::isLogin);
        Host.advance(3000); // a logged-in start leaves at 3 s of the 6 s countdown
        assertNotNull(Host.follow(IndexActivity.class));
        assertEquals(id, (long) AppContext.getUserInfo().getIdx());
        // The push alias is set to the user's id as a string.
        assertEquals("" + id, JPushInterface.getAlias());
        // The token the app holds is accepted by the server: 2002 answers recode 0.
        assertEquals(0, AccountRulesTest.call("2002", "usertoken", app.getToken()).get("recode").getAsInt());
    }

    @Test
    public void laterStartLogsInWithTheStoredOpenId() throws Exception {
        com.belvirix.frwe.AppContext app = AppContext.getInstance();
        app.setUserInfoString("auto_login", "true");
        // No name or password is stored, so only the open id with platform "3" can log in; the
        // server makes or finds that user.
        app.setUserInfoString("open_id", "qq-open-id-1");
        app.setUserInfoString("platform", "3");
        Robolectric.buildActivity(LauncherActivity.class).setup();
        waitFor(AppContext::isLogin);
        Host.advance(3000);
        assertNotNull(Host.follow(IndexActivity.class));
        assertTrue(AppContext.isLogin());
        assertEquals("" + AppContext.getUserInfo().getIdx(), JPushInterface.getAlias());
    }

    @Test
    public void laterStartWithANameButNoPasswordLogsInWithTheStoredOpenId() throws Exception {
        com.belvirix.frwe.AppContext app = AppContext.getInstance();
        app.setUserInfoString("auto_login", "true");
        // A stored name without a password must still fall back to the open-id login.
        app.setUserInfoString("login_name", "13800000001");
        app.setUserInfoString("open_id", "qq-open-id-1");
        app.setUserInfoString("platform", "3");
        Robolectric.buildActivity(LauncherActivity.class).setup();
        waitFor(AppContext::isLogin);
        assertTrue(AppContext.isLogin());
    }

    @Test
    public void logInWithPhoneAndPasswordFromTheMeTab() throws Exception {
        server.addUser("13800000002", "secret2", "Bob");
        LoginActivity login = openLogin();
        type(login, R.id.login_user_name, "13800000002");
        // A wrong password must show the error toast and keep the login screen open.
        type(login, R.id.login_password, "wrong");
        login.findViewById(R.id.login_submit).performClick();
        // Waits for any toast, then checks its exact text.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Wrong user name or password", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());

        type(login, R.id.login_password, "secret2");
        login.findViewById(R.id.login_submit).performClick();
        waitFor(login::isFinishing);
        assertTrue(login.isFinishing());
        // A successful login finishes with RESPONSE_LOGIN as the result for the me tab.
        assertEquals(MineFragment.RESPONSE_LOGIN, shadowOf(login).getResultCode());
        indexController.pause().resume(); // back on the me tab
        // The name appears only once the profile answer arrives after resume.
        waitFor(() -> "Bob".equals(text(indexController.get(), R.id.mine_user_name)));
        assertEquals(View.VISIBLE, indexController.get().findViewById(R.id.mine_layout).getVisibility());
        assertEquals("Bob", text(indexController.get(), R.id.mine_user_name));
    }

    @Test
    public void signInWithQq() throws Exception {
        LoginActivity login = openLogin();
        // QQ sign-in completes without starting another screen; assertSignedIn then checks the
        // server-side nickname.
        login.findViewById(R.id.login_qq).performClick();
        waitFor(login::isFinishing);
        assertSignedIn(login, "QQ");
    }

    @Test
    public void signInWithWeibo() throws Exception {
        LoginActivity login = openLogin();
        login.findViewById(R.id.login_weibo).performClick();
        waitFor(login::isFinishing);
        assertSignedIn(login, "微博用户");
    }

    @Test
    public void signInWithWechat() throws Exception {
        LoginActivity login = openLogin();
        login.findViewById(R.id.login_wechat).performClick();
        // WeChat sign-in first starts an activity, which follow launches.
        waitFor(Host::started);
        // WXEntryActivity finishes itself during setup, handing the answer back to the login flow.
        assertTrue(Host.follow(WXEntryActivity.class).isFinishing());
        waitFor(login::isFinishing); // token, user info, then the app's login
        assertSignedIn(login, "微信用户");
    }

    @Test
    public void registerThenChooseARole() throws Exception {
        openMeTab().findViewById(R.id.skip_register).performClick();
        RegisterActivity reg = Host.follow(RegisterActivity.class);
        // The user-agreement link opens MPDFActivity on a bundled asset.
        reg.findViewById(R.id.verify_user_deal).performClick();
        PDFView pdf = Host.follow(MPDFActivity.class).findViewById(R.id.pdf_view);
        assertEquals("weeat_user_protocol.pdf", pdf.getAssetName());

        type(reg, R.id.reg_user_name, "13800000005");
        reg.findViewById(R.id.reg_verify_btn).performClick();
        waitFor(() -> server.lastSmsCode("13800000005") != null); // 2014, then 2009
        // The test reads the SMS code the server recorded and types it, as a user would.
        type(reg, R.id.reg_verify, server.lastSmsCode("13800000005"));
        type(reg, R.id.reg_password, "pass55");
        type(reg, R.id.reg_verify_password, "pass55");
        reg.findViewById(R.id.reg_submit).performClick();
        waitFor(reg::isFinishing); // 2010, then 2001
        assertTrue(reg.isFinishing());
        // After registering, the phone number is kept as login_name for later auto-login.
        assertEquals("13800000005", AppContext.getInstance().getUserInfoString("login_name"));
        assertEquals("" + AppContext.getUserInfo().getIdx(), JPushInterface.getAlias());

        SelectRoleActivity role = Host.follow(SelectRoleActivity.class);
        // A second follow finds no further start, so the role screen was started only once.
        assertNull("the role screen opens once", Host.follow(SelectRoleActivity.class));
        ViewPager pager = role.findViewById(R.id.select_role_pager);
        pager.setCurrentItem(1);
        // Fragments are taken in creation order; index 1 is the page just selected.
        Fragment page = role.getSupportFragmentManager().getFragments().get(1);
        page.getView().findViewById(R.id.select_role_img).performClick();
        RoleIntroActivity intro = Host.follow(RoleIntroActivity.class);
        intro.findViewById(R.id.role_intro_btn).performClick();
        // The intro's button closes the intro.
        assertTrue(intro.isFinishing());

        // i from 2 to 12 flips between pages 0 and 1 eleven times, ending on page 0. After these
        // changes the test expects a tip dialog.
        for (int i = 2; i <= 12; i++) pager.setCurrentItem(i % 2);
        Dialog tip = ShadowDialog.getLatestDialog();
        tip.findViewById(com.belvirix.frwe.R.id.confirm_right).performClick();
        // The request intent is peeked before follow takes it, because receiveResult needs it to
        // match the request.
        Intent quizIntent = shadowOf(role).peekNextStartedActivityForResult().intent;
        RoleTestActivity quiz = Host.follow(RoleTestActivity.class);
        WebView web = quiz.findViewById(R.id.webview);
        assertEquals("file:///android_asset/page_test/test_template.html", shadowOf(web).getLastLoadedUrl());
        // the quiz page answers through its bridge
        ((RoleTestActivity.WebRequestHandler) shadowOf(web).getJavascriptInterface("role")).selectRole("3");
        // selectRole("3") must make the quiz finish with REP_ROLE_TEST.
        waitFor(() -> shadowOf(quiz).getResultCode() == RoleTestActivity.REP_ROLE_TEST);
        assertEquals(RoleTestActivity.REP_ROLE_TEST, shadowOf(quiz).getResultCode());
        // The two screens were built separately, so the test hands the quiz's result to the role
        // screen itself.
        shadowOf(role).receiveResult(quizIntent, shadowOf(quiz).getResultCode(), shadowOf(quiz).getResultIntent());
        role.findViewById(R.id.select_submit).performClick();
        waitFor(role::isFinishing);
        assertEquals(SelectRoleActivity.RESPONSE_ROLE, shadowOf(role).getResultCode());
        JsonObject me = AccountRulesTest.call("2002", "usertoken", AppContext.getInstance().getToken());
        // Submitting stores the role on the server, where 2002 reports it as "Cook".
        assertEquals("Cook", me.getAsJsonObject("data").get("character").getAsString());
    }

    @Test
    public void forgotPasswordSetsANewOne() throws Exception {
        server.addUser("13800000006", "old666", "Fay");
        LoginActivity login = openLogin();
        login.findViewById(R.id.login_to_forget).performClick();
        RegisterActivity reg = Host.follow(RegisterActivity.class);
        // Both pages are read up front; the pager keeps its neighbouring page built, so the second
        // page's view already exists.
        View phonePage = reg.getSupportFragmentManager().getFragments().get(0).getView();
        View passwordPage = reg.getSupportFragmentManager().getFragments().get(1).getView();
        type(phonePage, R.id.reg_user_name, "13800000006");
        phonePage.findViewById(R.id.reg_verify_btn).performClick();
        waitFor(() -> server.lastSmsCode("13800000006") != null);
        type(phonePage, R.id.reg_verify, server.lastSmsCode("13800000006"));
        phonePage.findViewById(R.id.reg_submit).performClick();
        // A verified code moves the pager to the password page.
        waitFor(() -> ((ViewPager) reg.findViewById(R.id.reg_pager)).getCurrentItem() == 1);
        assertEquals(1, ((ViewPager) reg.findViewById(R.id.reg_pager)).getCurrentItem());
        type(passwordPage, R.id.reg_password, "new666");
        type(passwordPage, R.id.reg_verify_password, "new666");
        passwordPage.findViewById(R.id.reg_submit).performClick();
        waitFor(reg::isFinishing);
        assertTrue(reg.isFinishing());

        // The login screen stayed open beneath, and the new password must now log in.
        type(login, R.id.login_user_name, "13800000006");
        type(login, R.id.login_password, "new666");
        login.findViewById(R.id.login_submit).performClick();
        waitFor(() -> shadowOf(login).getResultCode() == MineFragment.RESPONSE_LOGIN);
        assertEquals(MineFragment.RESPONSE_LOGIN, shadowOf(login).getResultCode());
    }

    @Test
    public void changePasswordFromTheProfile() throws Exception {
        // loginAs creates the user with the password "secret1", which is the old password typed
        // below.
        Host.loginAs(server, "13800000007", "Gus");
        openMeTab().findViewById(R.id.mine_edit_info).performClick();
        EditUserInfoActivity edit = Host.follow(EditUserInfoActivity.class);
        waitFor(() -> edit.findViewById(R.id.edit_user_password_item).hasOnClickListeners()); // after 2002
        edit.findViewById(R.id.edit_user_password_item).performClick();
        RegisterActivity reg = Host.follow(RegisterActivity.class);
        type(reg, R.id.reg_old_password, "secret1");
        type(reg, R.id.reg_password, "fresh7");
        type(reg, R.id.reg_verify_password, "fresh7");
        reg.findViewById(R.id.reg_submit).performClick();
        waitFor(reg::isFinishing);
        assertTrue(reg.isFinishing());
        // The server accepts the new password on 2000, shown by recode 0.
        assertEquals(0, AccountRulesTest.call("2000", "username", "13800000007", "password", "fresh7").get("recode").getAsInt());
    }

    @Test
    public void logOutFromTheMeTab() throws Exception {
        Host.loginAs(server, "13800000008", "Hal");
        // Kept before logging out so the server session can still be checked afterwards.
        String token = AppContext.getInstance().getToken();
        openMeTab().findViewById(R.id.mine_login_out).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Log-out runs only after the positive button of the confirm dialog.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // Polls the server until this token stops answering recode 0.
        waitFor(() -> AccountRulesTest.call("2002", "usertoken", token).get("recode").getAsInt() != 0);
        assertTrue(JPushInterface.isPushStopped(RuntimeEnvironment.getApplication()));
        assertFalse(AppContext.isLogin());
        // Log-out starts the login screen.
        assertNotNull(Host.follow(LoginActivity.class));
        assertEquals("the server ended the session", 3, AccountRulesTest.call("2002", "usertoken", token).get("recode").getAsInt());
    }

    // ---------------------------------------------------------------------------------------------

    private IndexActivity openMeTab() throws Exception {
        // meTab returns once either the profile or the log-in buttons are shown.
        indexController = Host.meTab();
        return indexController.get();
    }

    private LoginActivity openLogin() throws Exception {
        openMeTab().findViewById(R.id.skip_login).performClick();
        return Host.follow(LoginActivity.class);
    }

    /**
     * Third-party users get nicknames that begin with the platform's prefix; the message shows the
     * whole answer when the check fails.
     */
    private void assertSignedIn(LoginActivity login, String nicknameStart) throws Exception {
        assertEquals(MineFragment.RESPONSE_LOGIN, shadowOf(login).getResultCode());
        JsonObject me = AccountRulesTest.call("2002", "usertoken", AppContext.getInstance().getToken());
        assertTrue(me.toString(), me.getAsJsonObject("data").get("nickname").getAsString().startsWith(nicknameStart));
    }

    /**
     * Sets the text directly, with no key events; the overload below does the same inside a
     * fragment page's view.
     */
    private static void type(android.app.Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    private static void type(View v, int id, String text) {
        ((TextView) v.findViewById(id)).setText(text);
    }

    /**
     * Reads the text shown, for comparing with the server's data.
     */
    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
