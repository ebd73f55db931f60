/*
 * Tests the message hub and its at-me, comment and like lists against a CateServer. Other users
 * act directly on the server through Host.call, so the server produces messages for the logged-in
 * user. The helper call posts a request by code as a given token, show publishes a show with a
 * picture, and data asserts recode 0 before unwrapping the answer. openList goes from the hub to a
 * loaded MsgDetailActivity, and rows are built straight from the list's wrapped adapter. Tests
 * then check row texts, the intents rows start and the server state their buttons change; one test
 * exercises MsgDetailListAdapter on its own.
 */
package com.fenbelio.cate.msg;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.belvirix.frwe.ui.view.HorizontalListView;
import com.fenbelio.cate.AppContext;
import com.fenbelio.cate.Host;
import com.fenbelio.cate.R;
import com.belvirix.frwe.utils.GsonUtils;
import com.fenbelio.cate.bean.item.InformationInfo;
import com.fenbelio.cate.ui.adapter.MsgDetailListAdapter;
import com.fenbelio.cate.type.MsgType;
import com.fenbelio.cate.type.TagDetailOpenType;
import com.fenbelio.cate.ui.activity.CateShowDetailActivity;
import com.fenbelio.cate.ui.activity.MineMsgActivity;
import com.fenbelio.cate.ui.activity.MsgCatePartyActivity;
import com.fenbelio.cate.ui.activity.MsgDetailActivity;
import com.google.gson.JsonObject;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.util.Arrays;

import javax.imageio.ImageIO;

import backend.CateServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The message hub and the @-me, comments and likes lists, made by the server from what others do. */
@RunWith(RobolectricTestRunner.class)
public class MsgTest {

    /**
     * Created in setUp and stopped in tearDown for each test.
     */
    private CateServer server;
    /**
     * The Robolectric application. Its shadow records the activities that are started, which
     * getNextStartedActivity hands back in order.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = Host.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Acts as a user on the server as another client would; answers data (recode 0 expected). */
    private JsonObject call(String token, String code, String... kv) throws Exception {
        // The file argument is null, so only the key-value pairs are posted.
        return data(Host.call(server, code, token, null, kv));
    }

    /**
     * Publishes a show through request 2004 with a picture and a content text, and returns the new
     * show's idx from the answer's data.
     */
    private long show(String token, String text) throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A blank 4x4 RGB image is encoded to PNG bytes in the test JVM with javax.imageio, giving
        // a real image for the upload.
        ImageIO.write(new java.awt.image.BufferedImage(4, 4, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png);
        return data(Host.call(server, "2004", token, png.toByteArray(), "content", text)).get("idx").getAsLong();
    }

    /** How many of liked and collected the show is for the user. */
    private int liked(String token, long showId) throws Exception {
        // Request 2006 reads the show as this token's user sees it. The sum counts hadfavour and
        // hadcollect, so 2 means both are set, 0 means neither, and liked but not collected gives
        // 1.
        JsonObject item = call(token, "2006", "showtimeitemid", "" + showId);
        return (item.get("hadfavour").getAsBoolean() ? 1 : 0) + (item.get("hadcollect").getAsBoolean() ? 1 : 0);
    }

    private static JsonObject data(JsonObject answer) {
        // The whole answer is the failure message, so a non-zero recode shows what the server
        // said.
        assertEquals(answer.toString(), 0, answer.get("recode").getAsInt());
        return answer.get("data").getAsJsonObject();
    }

    /**
     * Opens the hub from the me tab, taps the given hub item, follows to the MsgDetailActivity
     * that started and waits until it has loaded, so rows can be read straight away.
     */
    private MsgDetailActivity openList(int item) throws Exception {
        MineMsgActivity hub = PushTest.openHub();
        hub.findViewById(item).performClick();
        MsgDetailActivity list = Host.follow(MsgDetailActivity.class);
        Host.waitLoaded(list);
        return list;
    }

    private static ListAdapter rows(MsgDetailActivity screen) {
        // The cast relies on the ListView having wrapped its adapter, which it does once a header
        // or footer is added. Unwrapping gives counts and positions of data rows only.
        return ((HeaderViewListAdapter) ((ListView) screen.findViewById(R.id.list)).getAdapter()).getWrappedAdapter();
    }

    private static View row(MsgDetailActivity screen, int i) {
        // Row i is built afresh with no recycled view, so clicks on its children run the adapter's
        // own listeners.
        return rows(screen).getView(i, null, (ListView) screen.findViewById(R.id.list));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void theHubOpensEachKindOfMessage() throws Exception {
        Host.loginAs(server, "13700000001", "Mei");
        MineMsgActivity hub = PushTest.openHub();
        // Each pair is a hub item and the flag its screen expects. The party item opens
        // MsgCatePartyActivity with no flag; the other three open MsgDetailActivity with their
        // MsgType.
        Object[][] kinds = {{R.id.msg_cate_party_item, null}, {R.id.msg_at_item, MsgType.AT},
                {R.id.msg_comment_item, MsgType.COMMENT}, {R.id.msg_favour_item, MsgType.FAVOUR}};
        for (Object[] k : kinds) {
            hub.findViewById((Integer) k[0]).performClick();
            Intent next = shadowOf(app).getNextStartedActivity();
            assertEquals((k[1] == null ? MsgCatePartyActivity.class : MsgDetailActivity.class).getName(),
                    next.getComponent().getClassName());
            // For the party item, null is compared with null without reading the extra.
            assertEquals(k[1], k[1] == null ? null : next.getSerializableExtra("extra_flag"));
        }
    }

    @Test
    public void commentsAndLikesOnMyShowAreListedAndAReplyOpensTheShowWithTheNickname() throws Exception {
        Host.loginAs(server, "13700000002", "Mei");
        long showId = show(AppContext.getInstance().getToken(), "Hand-pulled noodles");
        // A second user is created on the server directly, and its token lets the test act as Lan.
        String lan = server.tokenFor(server.addUser("13700000003", "secret1", "Lan"));
        // Lan comments on Mei's show with request 2007, type 3 and an empty atlist. The 2011
        // request then likes it, so Mei gets exactly one comment and one like.
        call(lan, "2007", "tagid", "" + showId, "type", "3", "content", "Looks great", "atlist", "");
        call(lan, "2011", "tagid", "" + showId, "type", "3");

        MsgDetailActivity comments = openList(R.id.msg_comment_item);
        assertEquals(1, rows(comments).getCount());
        View row = row(comments, 0);
        // The row shows the commenter's nickname, the comment, and the text of the show it was
        // made on.
        assertEquals("Lan", text(row, R.id.at_list_name));
        assertEquals("Looks great", text(row, R.id.at_list_context));
        assertEquals("Hand-pulled noodles", text(row, R.id.at_list_content));
        // Reply opens the show in REPLY mode, carrying the show id in extra_tag and the
        // commenter's nickname in extra_data1.
        row.findViewById(R.id.reply).performClick();
        Intent reply = shadowOf(app).getNextStartedActivity();
        assertEquals(CateShowDetailActivity.class.getName(), reply.getComponent().getClassName());
        assertEquals(showId, reply.getLongExtra("extra_tag", 0));
        assertEquals(TagDetailOpenType.REPLY, reply.getSerializableExtra("extra_flag"));
        assertEquals("Lan", reply.getSerializableExtra("extra_data1"));

        MsgDetailActivity likes = openList(R.id.msg_favour_item);
        assertEquals(1, rows(likes).getCount());
        // The like row's text is the liker's nickname followed by the msg_favour_your string.
        assertEquals("Lan" + app.getString(R.string.msg_favour_your), text(row(likes, 0), R.id.at_list_context));
    }

    @Test
    public void anAtMeRowLikesCollectsOpensAndSharesTheItem() throws Exception {
        // loginAs returns the new user's id; it is needed below to mention Mei in the atlist.
        long me = Host.loginAs(server, "13700000004", "Mei");
        String myToken = AppContext.getInstance().getToken();
        String lan = server.tokenFor(server.addUser("13700000005", "secret1", "Lan"));
        long showId = show(lan, "Dumplings at noon");
        // atlist is a JSON array of user ids written as strings, here holding only Mei's id.
        call(lan, "2007", "tagid", "" + showId, "type", "3", "content", "@Mei come along", "atlist", "[\"" + me + "\"]");

        MsgDetailActivity at = openList(R.id.msg_at_item);
        assertEquals(1, rows(at).getCount());
        View row = row(at, 0);
        assertEquals("@Mei come along", text(row, R.id.at_list_context));

        // Each button sends its own request and the replies come asynchronously. The test
        // therefore polls the server until both flags are set.
        row.findViewById(R.id.btn_favor).performClick();
        row.findViewById(R.id.btn_collect).performClick();
        Host.waitFor(() -> liked(myToken, showId) == 2);
        JsonObject item = call(myToken, "2006", "showtimeitemid", "" + showId);
        assertTrue(item.get("hadfavour").getAsBoolean());
        assertTrue(item.get("hadcollect").getAsBoolean());
        // A second tap on each button turns the flag off again, waited on until the sum drops to
        // 0.
        row.findViewById(R.id.btn_favor).performClick();
        row.findViewById(R.id.btn_collect).performClick();
        Host.waitFor(() -> liked(myToken, showId) == 0);
        item = call(myToken, "2006", "showtimeitemid", "" + showId);
        assertFalse(item.get("hadfavour").getAsBoolean());
        assertFalse(item.get("hadcollect").getAsBoolean());

        // Tapping the quoted content opens the show in COMMON mode rather than REPLY.
        row.findViewById(R.id.at_content).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(CateShowDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(showId, open.getLongExtra("extra_tag", 0));
        assertEquals(TagDetailOpenType.COMMON, open.getSerializableExtra("extra_flag"));

        row.findViewById(R.id.btn_share).performClick();
        // The share action sheet's first row of buttons; position 0 is picked on it.
        HorizontalListView buttons = ShadowDialog.getLatestDialog().findViewById(R.id.action_sheet_btn_1);
        buttons.performItemClick(null, 0, 0);   // moments
        // This is the last request the app handed to the WeChat API. It must target the timeline
        // scene with a web page whose url ends in the show's id and whose description is the
        // show's text.
        SendMessageToWX.Req share = (SendMessageToWX.Req) WXAPIFactory.getLastRequest();
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, share.scene);
        assertTrue(((WXWebpageObject) share.message.mediaObject).webpageUrl.endsWith("showtimeitemid=" + showId));
        assertEquals("Dumplings at noon", share.message.description);
    }

    @Test
    public void twoMessageListsEachHandTheirClicksToTheirOwnScreen() throws Exception {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        // One row of data is shared by both adapters: user 7 acting on tag 9.
        InformationInfo info = GsonUtils.fromJson("{userid:7,tagid:9,type:3,time:0,content:'hi',hadfavour:false,hadcollect:false}", InformationInfo.class);
        // heard[k] keeps what adapter k's listener got: the user id for onIconClick, -1 for any
        // other callback, or 0 if it was never called.
        long[] heard = new long[2];
        View[] rows = new View[2];
        for (MsgType type : new MsgType[] {MsgType.AT, MsgType.COMMENT}) {
            int k = type == MsgType.AT ? 0 : 1;
            MsgDetailListAdapter list = new MsgDetailListAdapter(a, Arrays.asList(info), type);
            // A dynamic proxy implements the listener interface whatever its methods are. Each
            // adapter's proxy writes only its own slot k.
            list.setOnItemElementClickListener((MsgDetailListAdapter.OnItemElementClickListener) Proxy.newProxyInstance(
                    getClass().getClassLoader(), new Class<?>[] {MsgDetailListAdapter.OnItemElementClickListener.class},
                    (proxy, m, args) -> heard[k] = m.getName().equals("onIconClick") ? (Long) args[0] : -1));
            rows[k] = list.getView(0, null, new ListView(a));
        }
        // The icon click in the AT row must reach only the AT adapter's listener. Slot 0 gets 7
        // and the COMMENT slot stays 0.
        rows[0].findViewById(R.id.at_list_icon).performClick();
        assertEquals(7, heard[0]);
        assertEquals(0, heard[1]);
    }

    @Test
    public void anEmptyMessageListShowsNoRowsNoEndAndNoError() throws Exception {
        Host.loginAs(server, "13700000006", "Mei");
        MsgDetailActivity at = openList(R.id.msg_at_item);
        // With no messages, the list has no data rows and no footer, the loading view is gone and
        // no toast has been shown.
        assertEquals(0, rows(at).getCount());
        assertEquals(0, ((ListView) at.findViewById(R.id.list)).getFooterViewsCount());
        assertEquals(View.GONE, at.findViewById(R.id.loading).getVisibility());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void afterALogoutAMessageListShowsTheLogInMessageAndCloses() throws Exception {
        Host.loginAs(server, "13700000007", "Mei");
        MineMsgActivity hub = PushTest.openHub();
        // Logs out from the me tab and confirms the dialog, while the hub screen stays open
        // underneath.
        Host.meTab().get().findViewById(R.id.mine_login_out).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // A list opened after logout shows msg_login_null and finishes itself.
        hub.findViewById(R.id.msg_at_item).performClick();
        MsgDetailActivity at = Host.follow(MsgDetailActivity.class);
        assertEquals(app.getString(R.string.msg_login_null), ShadowToast.getTextOfLatestToast());
        assertTrue(at.isFinishing());
    }
}
