/*
 * Runs account rules against a server started fresh for each test, driving the register screen
 * under Robolectric and reading back what the server recorded (SMS codes, users) and what the app
 * showed (toasts, finishing state, login). Two helpers reach the server in different ways. call
 * opens a bare URL with no cookie. post goes through the app's AsyncHttpHelper client and waits
 * until its success handler fills a one-slot array. The last test relies on that difference to
 * tell the caller that verified a phone from any other caller.
 */
package com.fenbelio.cate.account;

import android.widget.TextView;

import com.belvirix.frwe.utils.GsonUtils;
import com.fenbelio.cate.AppContext;
import com.fenbelio.cate.Host;
import com.fenbelio.cate.R;
import com.fenbelio.cate.bean.BaseField;
import com.fenbelio.cate.bean.page.UserFansInfoPage;
import com.fenbelio.cate.module.AsyncHttpHelper;
import com.fenbelio.cate.ui.activity.RegisterActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import backend.CateServer;

import static com.fenbelio.cate.Host.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the account jobs rest on: SMS code, taken phone, paging, the verified-phone session. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {

    /**
     * Reassigned by every setUp and stopped by every tearDown.
     */
    private CateServer server;

    @Before
    public void setUp() throws Exception {
        server = Host.startServer();
        AppContext.getInstance().setToken(""); // the token's cache database outlives a test
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aWrongSmsCodeRegistersNobody() throws Exception {
        // openRegister goes through the me tab's register link, so each test starts from the same
        // screen the user would reach.
        RegisterActivity reg = openRegister();
        type(reg, R.id.reg_user_name, "13700000001");
        reg.findViewById(R.id.reg_verify_btn).performClick();
        // the code is sent, and said so, before the submit's answer is awaited
        waitFor(() -> server.lastSmsCode("13700000001") != null && ShadowToast.getTextOfLatestToast() != null);
        // Clears the send-code toast so the next wait ends only on the toast the submit produces.
        ShadowToast.reset();
        // Picks a code that cannot match the one sent. If the server sent 000000 the test types
        // 111111; for any other code it types 000000.
        String wrong = "000000".equals(server.lastSmsCode("13700000001")) ? "111111" : "000000";
        type(reg, R.id.reg_verify, wrong);
        type(reg, R.id.reg_password, "pass11");
        type(reg, R.id.reg_verify_password, "pass11");
        reg.findViewById(R.id.reg_submit).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Wrong verification code", ShadowToast.getTextOfLatestToast());
        assertFalse(reg.isFinishing());
        assertFalse(AppContext.isLogin());
        // A direct request with the same phone and password must not succeed (nonzero recode),
        // which shows no account was made for the number.
        assertNotEquals(0, call("2000", "username", "13700000001", "password", "pass11").get("recode").getAsInt());
    }

    @Test
    public void aRegisteredPhoneGetsNoCode() throws Exception {
        // The number is taken before the screen opens, so the send-code tap meets an existing
        // user.
        server.addUser("13700000002", "secret", "Ivy");
        RegisterActivity reg = openRegister();
        type(reg, R.id.reg_user_name, "13700000002");
        reg.findViewById(R.id.reg_verify_btn).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("This phone number is already registered", ShadowToast.getTextOfLatestToast());
        // The server must hold no code for the taken number.
        assertNull(server.lastSmsCode("13700000002"));
    }

    @Test
    public void aPauseDuringTheCountdownLeavesTheCodeButtonUsable() throws Exception {
        // Builds the register screen from the intent the me tab started instead of using
        // openRegister, keeping the ActivityController so the test can drive pause and resume.
        Host.meTab().get().findViewById(R.id.skip_register).performClick();
        ActivityController<RegisterActivity> reg = Robolectric.buildActivity(RegisterActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        type(reg.get(), R.id.reg_user_name, "13700000003");
        TextView button = reg.get().findViewById(R.id.reg_verify_btn);
        button.performClick();
        waitFor(() -> server.lastSmsCode("13700000003") != null);
        // The countdown makes the button unclickable; after pause and resume it must be clickable
        // again.
        assertFalse(button.isClickable());
        reg.pause().resume();
        assertTrue(button.isClickable());
    }

    @Test
    public void pagesEchoTheirNumberAndAnEmptyPageIsNotOk() throws Exception {
        long star = server.addUser("13900000003", "secret", "Star");
        // Eleven fans each follow star with their own token through request 2044, and each follow
        // must answer recode 0.
        for (int i = 0; i < 11; i++) {
            long fan = server.addUser("1390000010" + i, "secret", "Fan" + i);
            assertEquals(0, call("2044", "usertoken", server.tokenFor(fan), "userid", "" + star).get("recode").getAsInt());
        }
        // The page requests below go through the app client after this login.
        Host.loginAs(server, "13900000004", "Viewer");
        String url = "http://api.example/cate/2042";
        UserFansInfoPage first = GsonUtils.fromJson(post(url, AsyncHttpHelper.buildFansFocusParams(1, star)).data.toString(), UserFansInfoPage.class);
        UserFansInfoPage second = GsonUtils.fromJson(post(url, AsyncHttpHelper.buildFansFocusParams(2, star)).data.toString(), UserFansInfoPage.class);
        // Each page echoes the number it was asked for, and ten fans fill page 1, so 11 fans leave
        // 1 for page 2.
        assertEquals(1, first.getPagecount());
        assertEquals(10, first.getUserfansinfo().size());
        assertEquals(2, second.getPagecount());
        assertEquals(1, second.getUserfansinfo().size());
        // Page 3 lies past all 11 fans, so its recode must fail AppContext.netIfOk.
        assertFalse(AppContext.netIfOk(post(url, AsyncHttpHelper.buildFansFocusParams(3, star)).recode));
    }

    @Test
    public void onlyTheSessionThatVerifiedThePhoneRegistersIt() throws Exception {
        // The code request and its check both go through the app client, so both belong to that
        // client's session.
        post("http://api.example/cate/2009", AsyncHttpHelper.buildGetSMSVerifyParams("13900000005"));
        String code = server.lastSmsCode("13900000005");
        assertEquals(0, post("http://api.example/cate/2010", AsyncHttpHelper.buildVerifyParams("13900000005", code)).recode);
        // another caller, without the session cookie
        assertNotEquals(0, call("2001", "password", "pass55").get("recode").getAsInt());
        // The request carries only a password, so the mobile in the answer comes from the verified
        // session.
        BaseField done = post("http://api.example/cate/2001", AsyncHttpHelper.buildRegisterParams("pass55"));
        assertEquals(0, done.recode);
        assertEquals("13900000005", done.data.get("mobile").getAsString());
        assertNotEquals("the session is used up", 0, post("http://api.example/cate/2001", AsyncHttpHelper.buildRegisterParams("pass56")).recode);
    }

    // ---------------------------------------------------------------------------------------------

    /** A request of its own (no cookie, no app client) to the server; answers its JSON. */
    static JsonObject call(String code, String... nameValue) {
        StringBuilder query = new StringBuilder();
        // Reads the varargs as name, value pairs. The i + 1 bound drops a trailing name that has
        // no value. For example, ("password", "pass55") gives password=pass55.
        for (int i = 0; i + 1 < nameValue.length; i += 2) {
            query.append(i == 0 ? "" : "&").append(nameValue[i]).append('=')
                    .append(URLEncoder.encode(nameValue[i + 1], StandardCharsets.UTF_8));
        }
        // Any IOException, such as one for an error status, is rethrown unchecked so the test
        // fails.
        try (InputStream in = new URL("http://api.example/cate/" + code + "?" + query).openStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Posts through the app's own client and waits for the answer. */
    private static BaseField post(String url, RequestParams params) throws InterruptedException {
        // A one-element final array lets the anonymous handler store an answer that the wait
        // lambda can read.
        final BaseField[] answer = {null};
        AsyncHttpHelper.post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // Only a success with a JSON object fills the slot, and that is what ends the wait
                // below.
                answer[0] = GsonUtils.fromJson(response.toString(), BaseField.class);
            }
        });
        waitFor(() -> answer[0] != null);
        return answer[0];
    }

    private static RegisterActivity openRegister() throws Exception {
        // The me tab's register link starts the screen, and Host.follow turns that start into the
        // RegisterActivity.
        Host.meTab().get().findViewById(R.id.skip_register).performClick();
        return Host.follow(RegisterActivity.class);
    }

    /**
     * Sets the text directly, with no key events.
     */
    private static void type(RegisterActivity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }
}
