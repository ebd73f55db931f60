/*
 * Tests push handling. Pushes are fed in through JPushInterface's deliver and open calls, then
 * stored, listed on the party message screen and opened from notifications through the launcher.
 * setUp resumes push and stores appFirstStart as false before starting the server. push builds the
 * extras string a push carries, and openHub reaches MineMsgActivity from the me tab; MsgTest
 * reuses openHub as well. Most tests run the main looper after delivering so that the storage work
 * posted there finishes before anything is checked.
 */
package com.fenbelio.cate.msg;

import android.app.Application;
import android.content.Intent;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.belvirix.frwe.utils.To;
import com.fenbelio.cate.AppContext;
import com.fenbelio.cate.Host;
import com.fenbelio.cate.R;
import com.fenbelio.cate.db.DBFactory;
import com.fenbelio.cate.type.MsgType;
import com.fenbelio.cate.type.TagDetailOpenType;
import com.fenbelio.cate.ui.activity.CatePartyDetailActivity;
import com.fenbelio.cate.ui.activity.LauncherActivity;
import com.fenbelio.cate.ui.activity.MineMsgActivity;
import com.fenbelio.cate.ui.activity.MsgCatePartyActivity;
import com.fenbelio.cate.ui.activity.MsgDetailActivity;
import com.fenbelio.cate.ui.activity.SettingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import backend.CateServer;
import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Pushes: received and stored by JpushReceiver, listed as party messages, opened from the notification. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private CateServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Each test starts with push resumed, since the settings switch can leave it stopped.
        JPushInterface.resumePush(app);
        // commit writes the preference synchronously, so it is in place before the server starts
        // and any screen opens.
        AppContext.getInstance().getSettingSharedPreferences().edit().putBoolean("appFirstStart", false).commit();
        server = Host.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The extras JPush hands over: {"data": PushContentBean as JSON text}. */
    static String push(String pushId, int dtype, long time, long partyId, String message, String sender) {
        // The JSON is built by string concatenation, so message and sender must not contain quotes
        // or backslashes. dtype, time and tagid all go in as JSON strings.
        String content = "{\"pushid\":\"" + pushId + "\",\"ctype\":\"1\",\"dtype\":\"" + dtype + "\",\"time\":\"" + time
                + "\",\"data\":{\"tagid\":\"" + partyId + "\",\"message\":\"" + message + "\"},"
                + "\"sender\":{\"idx\":7,\"nickname\":\"" + sender + "\",\"icon\":\"\"}}";
        // JsonPrimitive's toString quotes and escapes the built text. data is therefore a string
        // that holds JSON, not a nested object.
        return "{\"data\":" + new com.google.gson.JsonPrimitive(content) + "}";
    }

    /**
     * Clicks the me tab's message entry and returns the MineMsgActivity it started. The method is
     * static so that MsgTest can use it too.
     */
    static MineMsgActivity openHub() throws Exception {
        Host.meTab().get().findViewById(R.id.mine_message).performClick();
        return Host.follow(MineMsgActivity.class);
    }

    private static String text(android.view.View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void receivedPushesAreListedNewestFirstWithTheirTimeAndOpenTheirParty() throws Exception {
        Host.loginAs(server, "13800000001", "Mei");
        // t2 is later than t1, so the second party push must be listed first.
        long t1 = 1434000000000L, t2 = 1434100000000L;
        // Both delivery routes return true when the push is taken, and both store a party push.
        assertTrue(JPushInterface.deliverNotification(app, "Join us", push("1001", 1, t1, 31, "first party", "Lan")));
        assertTrue(JPushInterface.deliverMessage(app, "", push("1002", 1, t2, 32, "second party", "Bo")));
        // dtype 2 maps to the at-me screen in the notification test, so only the two dtype 1
        // pushes are expected in the party list.
        JPushInterface.deliverNotification(app, "@you", push("1003", 2, t2, 33, "an @-me push", "Bo"));
        // Runs the work the receiver posted to the main looper, so storage is done before the hub
        // opens.
        ShadowLooper.idleMainLooper();

        openHub().findViewById(R.id.msg_cate_party_item).performClick();
        MsgCatePartyActivity screen = Host.follow(MsgCatePartyActivity.class);
        ListView list = screen.findViewById(R.id.msg_cate_party_list);
        assertEquals(2, list.getAdapter().getCount());
        android.view.View row = list.getAdapter().getView(0, null, list);
        assertEquals("Bo", text(row, R.id.msg_cate_party_username));
        // The message text is shown with four leading spaces.
        assertEquals("    second party", text(row, R.id.msg_cate_party_text));
        // The expected time is built with the same To.long2YMDHM formatter the screen's text is
        // compared against.
        assertEquals(To.long2YMDHM(t2), text(row, R.id.msg_cate_party_time));
        assertEquals(To.long2YMDHM(t1), text(list.getAdapter().getView(1, null, list), R.id.msg_cate_party_time));

        // Position 1 is the older push, party 31. The party screen takes the id in extra_flag and
        // the open type in extra_tag, the reverse of the show screens in MsgTest.
        list.performItemClick(null, 1, 1);
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(CatePartyDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(31L, open.getLongExtra("extra_flag", 0));
        assertEquals(TagDetailOpenType.COMMON, open.getSerializableExtra("extra_tag"));
    }

    @Test
    public void pushesWithoutTheirDataAreSkipped() throws Exception {
        Host.loginAs(server, "13800000005", "Mei");
        // A null extras string, an object with no data, and an empty data string are each dropped:
        // nothing is stored and opening starts no activity.
        JPushInterface.deliverNotification(app, "Join us", null);
        JPushInterface.deliverMessage(app, "", "{}");
        JPushInterface.openNotification(app, "news", "{\"data\":\"\"}");
        ShadowLooper.idleMainLooper();
        assertTrue(DBFactory.getPush().selectAll().isEmpty());
        assertFalse(Host.started());
    }

    @Test
    public void theOpenPartyMessageListTakesInAPushThatArrives() throws Exception {
        Host.loginAs(server, "13800000002", "Mei");
        openHub().findViewById(R.id.msg_cate_party_item).performClick();
        MsgCatePartyActivity screen = Host.follow(MsgCatePartyActivity.class);
        ListView list = screen.findViewById(R.id.msg_cate_party_list);
        // The list starts empty. It must then grow when a push arrives while the screen is open,
        // without reopening it.
        assertEquals(0, list.getAdapter().getCount());

        JPushInterface.deliverNotification(app, "Join us", push("2001", 1, 1434000000000L, 41, "come along", "Lan"));
        ShadowLooper.idleMainLooper();
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void openingANotificationLandsOnTheScreenOfItsJumpType() throws Exception {
        Host.loginAs(server, "13800000003", "Mei");
        // Each case pairs a dtype with the screen it should open; the MsgDetailActivity cases also
        // carry the MsgType they should show.
        Object[][] cases = {{1, MsgCatePartyActivity.class, null}, {2, MsgDetailActivity.class, MsgType.AT},
                {3, MsgDetailActivity.class, MsgType.COMMENT}, {4, MsgDetailActivity.class, MsgType.FAVOUR}};
        for (Object[] c : cases) {
            // The token is read afresh on each round, because the launcher logs in again and
            // replaces it.
            String token = AppContext.getInstance().getToken();
            // Push ids 3001 to 3004 keep each case's push distinct.
            JPushInterface.openNotification(app, "news", push("300" + c[0], (Integer) c[0], 1434000000000L, 51, "m", "Lan"));
            ShadowLooper.idleMainLooper();
            LauncherActivity launcher = Host.follow(LauncherActivity.class);
            assertNotNull(launcher);
            Host.waitFor(() -> !token.equals(AppContext.getInstance().getToken())); // the launcher logs in again
            // 3100 ms goes 100 ms past the 3 s mark.
            Host.advance(3100);       // and at 3 s left it jumps
            Intent next = shadowOf(app).getNextStartedActivity();
            assertEquals(((Class<?>) c[1]).getName(), next.getComponent().getClassName());
            // For MsgDetailActivity the MsgType is in extra_flag and the int 2 in extra_tag. For
            // the party screen, extra_flag holds 2 instead.
            if (c[2] != null) {
                assertEquals(c[2], next.getSerializableExtra("extra_flag"));
                assertEquals(2, next.getIntExtra("extra_tag", 0));
            } else {
                assertEquals(2, next.getIntExtra("extra_flag", 0));
            }
            assertTrue(launcher.isFinishing());
        }
    }

    @Test
    public void theAliasIsTheUserAndThePushSwitchStopsAndResumesPushes() throws Exception {
        long me = Host.loginAs(server, "13800000004", "Mei");
        // The JPush alias is the logged-in user's id written as a decimal string.
        assertEquals("" + me, JPushInterface.getAlias());
        assertFalse(JPushInterface.isPushStopped(app));

        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, new Intent(app, SettingActivity.class)).setup().get();
        CompoundButton pushSwitch = setting.findViewById(R.id.setting_push_switch);
        assertTrue(pushSwitch.isChecked());
        pushSwitch.performClick();
        assertTrue(JPushInterface.isPushStopped(app));
        // While push is stopped, delivery is refused and nothing of dtype 1 is stored.
        assertFalse(JPushInterface.deliverNotification(app, "x", push("4001", 1, 1434000000000L, 61, "m", "Lan")));
        assertEquals(0, DBFactory.getPush().selectByDType(1).size());

        // the switch is kept: the next login leaves push stopped
        Host.loginAs(server, "13800000005", "Bo");
        assertTrue(JPushInterface.isPushStopped(app));

        // The same switch, still on the old screen, turns push back on. Delivery is then taken and
        // stored once the looper runs.
        pushSwitch.performClick();
        assertFalse(JPushInterface.isPushStopped(app));
        assertTrue(JPushInterface.deliverNotification(app, "x", push("4002", 1, 1434000000000L, 61, "m", "Lan")));
        ShadowLooper.idleMainLooper();
        assertEquals(1, DBFactory.getPush().selectByDType(1).size());
    }
}
