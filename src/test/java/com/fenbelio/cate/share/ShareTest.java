/*
 * Drives the app's share sheets end to end against a local CateServer. Each test logs Ann in,
 * reaches a screen, opens its share sheet and taps one button by position. The screens are the
 * party page from the home list, the show feed or show page from her shows, or a show reached from
 * the message list. The result is read back through the SDK entry points (WXAPIFactory,
 * WeiboShareSDK, Tencent) and checked for its title, a target URL ending in the item's id, and the
 * WeChat scene or QQ request code. Content is created first by posting straight to the server, so
 * setUp must have run before any helper is used.
 */
package com.fenbelio.cate.share;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.fenbelio.cate.Host;
import com.fenbelio.cate.R;
import com.fenbelio.cate.bean.item.CatePartyLittleInfo;
import com.fenbelio.cate.ui.activity.CatePartyDetailActivity;
import com.fenbelio.cate.ui.activity.CateShowDetailActivity;
import com.fenbelio.cate.ui.activity.IndexActivity;
import com.fenbelio.cate.ui.activity.MineActionActivity;
import com.fenbelio.cate.ui.activity.MineMsgActivity;
import com.fenbelio.cate.ui.activity.MsgDetailActivity;
import com.fenbelio.cate.ui.activity.QQShareActivity;
import com.fenbelio.cate.ui.activity.WBShareActivity;
import com.google.gson.JsonObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.connect.common.Constants;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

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

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import backend.CateServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The share sheets of the party page, the show feed, the show page and the message list, each
 * handing its item to one of the share SDKs (WeChat, Weibo, QQ, Qzone).
 */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    /**
     * Child positions of buttons inside the first row of the share sheet, counted from 0 as
     * pickShare indexes them.
     */
    private static final int MOMENTS = 0, WEIBO = 2, QQ = 3, QZONE = 4;

    /**
     * A fresh server per test; every helper and request goes through it.
     */
    private CateServer server;
    /**
     * Ann's user id; server.tokenFor(me) turns it into the token used for direct posts.
     */
    private long me;

    @Before
    public void setUp() throws Exception {
        server = Host.startServer();
        // loginAs needs the running server, so it must follow startServer.
        me = Host.loginAs(server, "13800000001", "Ann");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void partyPageSharesToWechatMoments() throws Exception {
        // Keeps the list item the page was opened from, so the request can be compared with what
        // the list showed.
        CatePartyLittleInfo party = openPartySheet();
        pickShare(MOMENTS);

        // The cast holds only if the tapped button led to a WeChat send; getLastRequest answers
        // the most recent one.
        SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.getLastRequest();
        assertEquals(party.getTitle(), req.message.title);
        // The shared page URL must end with the party's id as its query parameter.
        assertTrue(((WXWebpageObject) req.message.mediaObject).webpageUrl.endsWith("?catepartyid=" + party.getIdx()));
        // MOMENTS is the timeline scene, not a chat.
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
    }

    @Test
    public void showFeedSharesToWeibo() throws Exception {
        // The show is Ann's own, so it is the first data row of her shows list.
        long show = publishShow(server.tokenFor(me), "Noodles at dawn");
        ListView feed = openMyShows().findViewById(R.id.list);
        // Binds the first data row, which comes after any header views, into a fresh view and taps
        // that view's share button.
        feed.getAdapter().getView(feed.getHeaderViewsCount(), null, feed).findViewById(R.id.btn_share).performClick();
        pickShare(WEIBO);

        // The Weibo button starts WBShareActivity; that intent is replayed to build the screen,
        // and the request is read only after it is set up.
        Intent started = shadowOf(app()).getNextStartedActivity();
        ActivityController<WBShareActivity> weibo = Robolectric.buildActivity(WBShareActivity.class, started).setup();
        SendMessageToWeiboRequest req = (SendMessageToWeiboRequest) WeiboShareSDK.getLastRequest();
        WebpageObject page = (WebpageObject) req.message.mediaObject;
        assertEquals("分享 Ann 的晒晒", page.title);
        assertTrue(page.actionUrl.endsWith("?showtimeitemid=" + show));
        // The screen stays open while it waits for the Weibo client's answer.
        assertFalse(weibo.get().isFinishing());
        // the Weibo client answers by starting the screen again
        weibo.newIntent(shadowOf(app()).getNextStartedActivity());
        // Handling the answer finishes the screen and shows the success toast checked next.
        assertTrue(weibo.get().isFinishing());
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void weiboShareCarriesTheGivenThumbnail() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A real PNG with a known width of 48, so the decoded thumbnail's width can be traced back
        // to this upload.
        ImageIO.write(new BufferedImage(48, 32, BufferedImage.TYPE_INT_RGB), "png", png);
        // The upload answers data.photo; its first entry is the stored picture's address, which is
        // handed on as the image.
        String photo = post("2004", server.tokenFor(me), png.toByteArray(), "content", "Noodles").getAsJsonArray("photo").get(0).getAsString();
        // newInstance only starts an intent from a bare host activity; nothing is sent yet.
        WBShareActivity.newInstance(Robolectric.buildActivity(Activity.class).setup().get(), "Noodles", "at dawn",
                "http://app-server.example/share", photo, WBShareActivity.WBShareType.WEB_PAGE);
        // Building the started screen is what runs the share and records the request.
        Robolectric.buildActivity(WBShareActivity.class, shadowOf(app()).getNextStartedActivity()).setup();
        byte[] thumb = ((SendMessageToWeiboRequest) WeiboShareSDK.getLastRequest()).message.mediaObject.thumbData;
        // A width of 48 shows the thumbnail was made from the uploaded picture.
        assertEquals(48, BitmapFactory.decodeByteArray(thumb, 0, thumb.length).getWidth());
    }

    @Test
    public void showPageSharesToQQ() throws Exception {
        long show = publishShow(server.tokenFor(me), "Noodles at dawn");
        ListView feed = openMyShows().findViewById(R.id.list);
        // Tapping the row body, rather than its share button, opens the show page.
        feed.getAdapter().getView(feed.getHeaderViewsCount(), null, feed).findViewById(R.id.cate_show_item).performClick();
        Activity page = Host.follow(CateShowDetailActivity.class);
        // Waits until the option button is clickable, so the tap lands on a live button.
        Host.waitFor(() -> page.getActionBar().getCustomView().findViewById(R.id.option).isClickable());
        page.getActionBar().getCustomView().findViewById(R.id.option).performClick();
        pickShare(QQ);

        QQShareActivity qq = Host.follow(QQShareActivity.class);
        Bundle sent = Tencent.getLastShare();
        // The request code tells a QQ share apart from a Qzone share.
        assertEquals(Constants.REQUEST_QQ_SHARE, Tencent.getLastShareRequest());
        assertEquals("分享 Ann 的晒晒", sent.getString("title"));
        assertTrue(sent.getString("targetUrl").endsWith("?showtimeitemid=" + show));
        // The QQ screen finishes once it has handed the share to the SDK.
        assertTrue(qq.isFinishing());
    }

    @Test
    public void messageListSharesToQzone() throws Exception {
        long show = publishShow(server.tokenFor(me), "Noodles at dawn");
        long bob = server.addUser("13800000002", "secret1", "Bob");
        // Bob comments on Ann's show (2007), which gives Ann a comment message to open.
        post("2007", server.tokenFor(bob), null, "type", "3", "tagid", "" + show, "content", "Looks good");
        fromMeTab(R.id.mine_message);
        Host.follow(MineMsgActivity.class).findViewById(R.id.msg_comment_item).performClick();
        Activity messages = Host.follow(MsgDetailActivity.class);
        // Waits until the list holds more than one entry before binding the first data row.
        Host.waitFor(() -> ((ListView) messages.findViewById(R.id.list)).getCount() > 1);
        ListView list = messages.findViewById(R.id.list);
        list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.btn_share).performClick();
        pickShare(QZONE);

        QQShareActivity qzone = Host.follow(QQShareActivity.class);
        Bundle sent = Tencent.getLastShare();
        // Same screen class as the QQ test; only the request code and the title differ.
        assertEquals(Constants.REQUEST_QZONE_SHARE, Tencent.getLastShareRequest());
        // The Qzone title is formatted differently from the QQ title for the same show.
        assertEquals("分享Ann晒晒", sent.getString("title"));
        assertTrue(sent.getString("targetUrl").endsWith("?showtimeitemid=" + show));
        assertTrue(qzone.isFinishing());
    }

    /** Home screen, first party of the list: its page, loaded, with the share sheet open. */
    private static CatePartyLittleInfo openPartySheet() throws Exception {
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        // The adapter is set only once the home list's first load arrives; reading it earlier
        // would give null.
        Host.waitFor(() -> ((ListView) index.findViewById(R.id.list)).getAdapter() != null);
        ListView list = index.findViewById(R.id.list);
        // With header views, the first party row's position is the header count, not 0.
        int row = list.getHeaderViewsCount();
        // Clicks through the list's item listener with a freshly bound row view.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, 0);
        Activity page = Host.follow(CatePartyDetailActivity.class);
        Host.waitFor(() -> page.getActionBar().getCustomView().findViewById(R.id.option).isClickable());
        page.getActionBar().getCustomView().findViewById(R.id.option).performClick();
        // Read from the adapter at the same position that was clicked.
        return (CatePartyLittleInfo) list.getAdapter().getItem(row);
    }

    private static Application app() {
        // Started activities are read from the application's shadow.
        return RuntimeEnvironment.getApplication();
    }

    /** Home screen, me tab: taps the given row. */
    private static void fromMeTab(int row) throws Exception {
        // The id given is a view on the me tab whose click starts the next screen.
        Host.meTab().get().findViewById(row).performClick();
    }

    /** Me tab, my shows: the "mine" page of MineActionActivity, loaded. */
    private static Activity openMyShows() throws Exception {
        fromMeTab(R.id.mine_cate_show);
        Activity shows = Host.follow(MineActionActivity.class);
        // Waits for at least one entry so callers can bind the first row.
        Host.waitFor(() -> ((ListView) shows.findViewById(R.id.list)).getCount() > 0);
        return shows;
    }

    /** Taps a button of the first row of the share sheet on screen. */
    private static void pickShare(int button) {
        // The latest dialog is taken to be the share sheet; its first button row comes from the
        // sheet library's resources.
        View row = ShadowDialog.getLatestDialog().findViewById(com.belvirix.frwe.R.id.action_sheet_btn_1);
        ((ViewGroup) ((ViewGroup) row).getChildAt(0)).getChildAt(button).performClick();
    }

    /** Publishes a show (2004) as the token's user; answers its id. */
    private long publishShow(String token, String content) throws Exception {
        // Five bytes stand in for the picture file; the answer's data.idx is the show's id.
        return post("2004", token, new byte[]{(byte) 0xff, (byte) 0xd8, 1, 2, 3}, "content", content).get("idx").getAsLong();
    }

    /** A request as the token's user straight to the server; answers data (recode 0 expected). */
    private JsonObject post(String code, String token, byte[] file, String... kv) throws Exception {
        JsonObject answer = Host.call(server, code, token, file, kv);
        // A non-zero recode fails with the whole answer as the message, so the server's reply
        // shows in the failure.
        assertEquals(answer.toString(), 0, answer.get("recode").getAsInt());
        return answer.getAsJsonObject("data");
    }
}
