/*
 * Exercises the cate show screens against a local CateServer: the three feed tabs, the me tab's
 * own and collected shows, the show page with comments, replies and mentions, posting, and the
 * picture viewer. Each test seeds data by calling the server directly (call, postShow, avatar) as
 * cook, baker or a third user. It then drives the UI through Robolectric and Host's waitFor,
 * follow and advance until the screen reflects the data, and checks state again through the
 * server. Only openFeed sets the feed field, so tests that read feed.get() or pause it must open
 * the feed first. The static helpers find pager lists, rows, dialogs and sheets, and fake a pull,
 * a scroll to the end and a pinch.
 */
package com.fenbelio.cate.show;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.belvirix.frwe.ui.view.HorizontalListView;
import com.fenbelio.cate.Host;
import com.fenbelio.cate.R;
import com.fenbelio.cate.bean.item.ShowtimeItemInfo;
import com.fenbelio.cate.module.AsyncHttpHelper;
import com.fenbelio.cate.ui.activity.AtUserListActivity;
import com.fenbelio.cate.ui.activity.BuildCateShowActivity;
import com.fenbelio.cate.ui.activity.CateShowDetailActivity;
import com.fenbelio.cate.ui.activity.CateShowListActivity;
import com.fenbelio.cate.ui.activity.MineActionActivity;
import com.fenbelio.cate.ui.activity.MineMsgActivity;
import com.fenbelio.cate.ui.activity.MsgDetailActivity;
import com.fenbelio.cate.ui.activity.TouchImageActivity;
import com.fenbelio.cate.ui.activity.UserCenterActivity;
import com.loopj.android.http.AsyncHttpClient;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import javax.imageio.ImageIO;

import backend.CateServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The cate show feeds, the show page, posting a show and the picture viewer. */
@RunWith(RobolectricTestRunner.class)
public class CateShowTest {

    /**
     * Started per test and stopped in tearDown; every call and postShow goes through it.
     */
    private CateServer server;
    /**
     * Cook's id; cook is the user logged into the app, so every UI action acts as cook.
     */
    private long me;
    /**
     * A second user who is never logged in; baker acts only through direct server calls.
     */
    private long baker;
    /**
     * Set by openFeed and null before it; kept so tests can pause, resume and read the feed's
     * other tabs.
     */
    private ActivityController<CateShowListActivity> feed;

    @Before
    public void setUp() throws Exception {
        server = Host.startServer();
        // loginAs needs the running server, and addUser follows so the app's session stays cook's.
        me = Host.loginAs(server, "13800000001", "cook");
        baker = server.addUser("13800000002", "secret1", "baker");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void postingAShowOpensTheFeedWithIt() throws Exception {
        // A fresh 300×200 picture file, passed by path as the screen's "filepath" extra.
        Intent intent = new Intent().putExtra("filepath", picture().getPath());
        BuildCateShowActivity build = Robolectric.buildActivity(BuildCateShowActivity.class, intent).setup().get();
        ((EditText) build.findViewById(R.id.edit)).setText("noodles at noon");
        build.findViewById(R.id.submit).performClick();
        // Submitting uploads in the background; the screen finishes only when the upload is
        // answered.
        Host.waitFor(build::isFinishing);
        assertTrue(build.isFinishing());
        // Posting starts the feed screen, which must then list just the new show.
        CateShowListActivity feed = Host.follow(CateShowListActivity.class);
        Host.waitFor(() -> loaded(tab(feed, 0)));
        assertEquals(Arrays.asList("noodles at noon"), texts(tab(feed, 0)));
    }

    @Test
    public void tabsListAllNewestFirstHotByHeatAndPeopleIFollow() throws Exception {
        long grill = server.addUser("13800000003", "secret1", "grill");
        // Bread is posted before steak, so newest-first gives steak, bread.
        long bread = postShow(server, baker, "bread");
        postShow(server, grill, "steak");
        // Grill's 2011 on bread is what puts bread ahead of steak on the hot tab (tab 1).
        call(server, grill, "2011", "type", "3", "tagid", "" + bread);
        // Cook follows baker, so the follow tab (tab 2) holds only baker's bread.
        call(server, me, "2044", "userid", "" + baker);
        assertEquals(Arrays.asList("steak", "bread"), texts(openFeed()));
        Host.waitFor(() -> loaded(tab(feed.get(), 1)));
        assertEquals(Arrays.asList("bread", "steak"), texts(tab(feed.get(), 1)));
        // The third tab loads only once it is selected with this action bar button.
        feed.get().getActionBar().getCustomView().findViewById(R.id.action_btn_3).performClick();
        Host.waitFor(() -> loaded(tab(feed.get(), 2)));
        assertEquals(Arrays.asList("bread"), texts(tab(feed.get(), 2)));
    }

    @Test
    public void myShowsFromTheMeTabLikeCollectAndDelete() throws Exception {
        long soup = postShow(server, me, "soup");
        Host.meTab().get().findViewById(R.id.mine_cate_show).performClick();
        MineActionActivity my = Host.follow(MineActionActivity.class);
        // Both pages load at start; the collected page is refreshed by a pull further on.
        Host.waitFor(() -> loaded(tab(my, 0)) && loaded(tab(my, 1)));
        ListView mine = tab(my, 0);
        // The favour button toggles: the first tap takes favournum from 0 to 1, the second back to
        // 0.
        click(mine, 0, R.id.btn_favor, () -> show(soup).getInt("favournum") == 1);
        assertEquals(1, show(soup).getInt("favournum"));
        click(mine, 0, R.id.btn_favor, () -> show(soup).getInt("favournum") == 0);
        assertEquals(0, show(soup).getInt("favournum"));
        click(mine, 0, R.id.btn_collect, () -> show(soup).getBoolean("hadcollect"));
        ListView collected = tab(my, 1);
        // The collected page loaded before the collect, so it needs a pull to show soup.
        pull(collected);
        assertEquals(Arrays.asList("soup"), texts(collected));
        // Uncollecting from the collected page reaches the same show on the server.
        click(collected, 0, R.id.btn_collect, () -> !show(soup).getBoolean("hadcollect"));
        assertFalse(show(soup).getBoolean("hadcollect"));
        // Delete first asks in a dialog; the positive button confirms it.
        click(mine, 0, R.id.delete, () -> ShadowDialog.getLatestDialog().isShowing());
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        Host.waitFor(() -> rows(mine) == 0);
        assertEquals(0, rows(mine));
        // The server no longer answers the show's id.
        assertTrue(gone(soup));
    }

    @Test
    public void rowOpensThePosterCentreAndShares() throws Exception {
        long bread = postShow(server, baker, "bread");
        postShow(server, me, "soup");
        ListView all = openFeed();
        // Soup was posted later, so row 0 is soup and row 1 is baker's bread; its portrait opens
        // baker's centre.
        click(all, 1, R.id.portrait, Host::started);
        UserCenterActivity centre = Host.follow(UserCenterActivity.class);
        ((ViewPager) centre.findViewById(R.id.pager)).setCurrentItem(2);
        Host.waitFor(() -> loaded(tab(centre, 2)));
        assertEquals(Arrays.asList("bread"), texts(tab(centre, 2)));
        click(all, 1, R.id.btn_share, () -> sheet(R.id.action_sheet_btn_1) != null);
        // Position 0 of the first sheet row sends to WeChat, with bread's id in the URL.
        sheet(R.id.action_sheet_btn_1).performItemClick(null, 0, 0);
        SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.getLastRequest();
        assertTrue(((WXWebpageObject) req.message.mediaObject).webpageUrl.endsWith("showtimeitemid=" + bread));
    }

    @Test
    public void aRecycledFeedRowShowsItsOwnPortraitAndPicture() throws Exception {
        // Only baker gets a profile picture, so his rows can bind a real bitmap portrait.
        avatar(server, baker);
        postShow(server, baker, "bread");
        postShow(server, me, "soup");
        ListView all = openFeed();
        ((ShowtimeItemInfo) all.getItemAtPosition(0)).setImgList(new ArrayList<>()); // a post without its picture
        // Row 1 is baker's bread with a bitmap portrait; its view is then reused for row 0, cook's
        // soup, which has no portrait and now no picture.
        View row = rebound(all, 1, 0, R.id.portrait);
        // Both images fall back to logo_grey, so nothing from the recycled bread row is left on
        // screen.
        assertEquals(R.drawable.logo_grey, resId(row, R.id.portrait));
        assertEquals(R.drawable.logo_grey, resId(row, R.id.content_img));
    }

    @Test
    public void feedPagesOnScrollAndRefreshesOnPull() throws Exception {
        // Twelve shows, one more than the ten a first page shows.
        for (int i = 0; i < 12; i++) {
            postShow(server, baker, "dish " + i);
        }
        ListView all = openFeed();
        assertEquals(10, rows(all));
        scrollToEnd(all);
        // The second page adds the remaining two; "dish 0" is the oldest, so it ends last at index
        // 11.
        assertEquals(12, rows(all));
        assertEquals("dish 0", texts(all).get(11));
        // Nothing is left, so this scroll only adds the end-of-list footer; getCount still changes
        // from 12 to 13, which ends scrollToEnd's wait.
        scrollToEnd(all);
        assertEquals(1, all.getFooterViewsCount());
        postShow(server, baker, "dish new");
        pull(all);
        // The pull reloads the first page: ten rows with the new dish on top.
        assertEquals(10, rows(all));
        assertEquals("dish new", texts(all).get(0));
        // the reload drops the end-of-list logo, so the next pages load again
        assertEquals(0, all.getFooterViewsCount());
        scrollToEnd(all);
        // Thirteen shows now exist, so the next page brings the last three.
        assertEquals(13, rows(all));
    }

    @Test
    public void showPageListsPostsRepliesAndMentions() throws Exception {
        long bread = postShow(server, baker, "bread");
        // Baker's comment on bread, with an empty mention list.
        call(server, baker, "2007", "tagid", "" + bread, "type", "3", "content", "fresh today", "atlist", "");
        // Cook follows baker, so baker is offered on the mention screen picked from below.
        call(server, me, "2044", "userid", "" + baker);
        click(openFeed(), 0, R.id.cate_show_item, Host::started);
        CateShowDetailActivity page = Host.follow(CateShowDetailActivity.class);
        Host.waitFor(() -> rows(page.findViewById(R.id.list)) > 0);
        ListView comments = page.findViewById(R.id.list);
        // Row 0 is the show itself, so the first comment is row 1.
        assertEquals("fresh today", text(row(comments, 1), R.id.comment_content));
        row(comments, 1).findViewById(R.id.comment_item).performClick();
        // Item 0 of the comment's dialog starts a reply, which the next send posts.
        pick(0);
        send(page, "thanks");
        page.findViewById(R.id.at).performClick();
        AtUserListActivity at = Host.follow(AtUserListActivity.class);
        Host.waitFor(() -> rows(at.findViewById(R.id.list)) > 0);
        ListView users = at.findViewById(R.id.list);
        users.performItemClick(row(users, 0), 0, 0);
        // Robolectric does not pass results between activities by itself, so the picker's result
        // code and intent are handed to the page here.
        shadowOf(page).receiveResult(at.getIntent(), shadowOf(at).getResultCode(), shadowOf(at).getResultIntent());
        send(page, "come try");
        // The original comment plus the two sent; the minus one drops the show's own row.
        assertEquals(3, comments.getCount() - 1);
        JSONArray list = comments(server, me, bread);
        // The server lists newest first: index 0 is the mention, index 1 the reply to baker's
        // comment.
        assertEquals("@baker come try", list.getJSONObject(0).getString("content").trim());
        assertEquals("回复@baker ：thanks", list.getJSONObject(1).getString("content"));
        // The reply also carries baker in its mention list.
        assertEquals(baker, list.getJSONObject(1).getJSONArray("atinfolist").getJSONObject(0).getLong("userid"));
    }

    @Test
    public void showPageAsksForTheNextCommentsOnceWhileTheyLoad() throws Exception {
        long bread = postShow(server, baker, "bread");
        // Eleven comments: ten fill the first page and one is left for the next.
        for (int i = 0; i < 11; i++) {
            call(server, baker, "2007", "tagid", "" + bread, "type", "3", "content", "c" + i, "atlist", "");
        }
        click(openFeed(), 0, R.id.cate_show_item, Host::started);
        CateShowDetailActivity page = Host.follow(CateShowDetailActivity.class);
        ListView comments = page.findViewById(R.id.list);
        // Reaches the static HTTP client through reflection to watch its thread pool.
        ThreadPoolExecutor http = (ThreadPoolExecutor) ReflectionHelpers.<AsyncHttpClient>getStaticField(AsyncHttpHelper.class, "client").getThreadPool();
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // every request answered and handled
        Host.Condition settled = () -> http.getActiveCount() == 0 && main.isIdle();
        // Ten comment rows and nothing in flight before the first scroll.
        Host.waitFor(() -> settled.holds() && rows(comments) == 10);
        comments.setSelection(comments.getCount() - 1);
        // Twenty milliseconds let the list lay out at the selected last row.
        Host.advance(20);
        AbsListView.OnScrollListener l = shadowOf(comments).getOnScrollListener();
        // the user stops at the end, and again once the page request has started (its first
        // message handled), before its answer
        l.onScrollStateChanged(comments, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // Waits up to 500 × 10 ms = 5 s for the page request to post its first message to the main
        // looper.
        for (int i = 0; i < 500 && main.isIdle(); i++) Thread.sleep(10);
        // Runs that single message only, so the request has started but its answer is still
        // unhandled when the second idle arrives.
        main.runOneTask();
        l.onScrollStateChanged(comments, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        Host.waitFor(() -> settled.holds() && rows(comments) > 10);
        // Ten plus the single remaining comment; a second request for the same page would show as
        // extra rows.
        assertEquals(11, rows(comments));
    }

    @Test
    public void commentRowsShowTheirOwnPortraitAndCallTheirOwnScreen() throws Exception {
        avatar(server, baker);
        // Bread gets one comment from baker and one from cook, then soup gets two of cook's.
        long bread = postShow(server, baker, "bread");
        call(server, baker, "2007", "tagid", "" + bread, "type", "3", "content", "fresh today", "atlist", "");
        call(server, me, "2007", "tagid", "" + bread, "type", "3", "content", "looks good", "atlist", "");
        long soup = postShow(server, me, "soup");
        call(server, me, "2007", "tagid", "" + soup, "type", "3", "content", "salty", "atlist", "");
        call(server, me, "2007", "tagid", "" + soup, "type", "3", "content", "too salty", "atlist", "");
        // Soup is newer, so the feed's row 1 is bread.
        click(openFeed(), 1, R.id.cate_show_item, Host::started);
        CateShowDetailActivity page = Host.follow(CateShowDetailActivity.class);
        // Only bread's two comments, not soup's.
        Host.waitFor(() -> rows(page.findViewById(R.id.list)) == 2);
        ListView comments = page.findViewById(R.id.list);
        // a recycled row of baker's comment shows no portrait for mine, which has none
        assertNull(((ImageView) rebound(comments, 2, 1, R.id.portrait).findViewById(R.id.portrait)).getDrawable());
        // the soup's page is opened too; the bread page's rows still open their own commenters
        click(tab(feed.get(), 0), 0, R.id.cate_show_item, Host::started);
        // Opening the soup page must not change what the bread page's rows open.
        Host.follow(CateShowDetailActivity.class);
        // Row 2 is baker's older comment, so its portrait must open baker's centre.
        row(comments, 2).findViewById(R.id.portrait).performClick();
        // The user centre receives the user id in its "extra_data" extra.
        assertEquals(baker, Host.follow(UserCenterActivity.class).getIntent().getLongExtra("extra_data", 0));
    }

    @Test
    public void showPageLikesCollectsSharesAndHandsTheItemBackToTheFeed() throws Exception {
        long bread = postShow(server, baker, "bread");
        ListView all = openFeed();
        click(all, 0, R.id.cate_show_item, Host::started);
        // The feed is paused while the show page is on top and resumed after back, as on a device.
        feed.pause();
        CateShowDetailActivity page = Host.follow(CateShowDetailActivity.class);
        // Waits until the favour button exists, which shows the page has been built.
        Host.waitFor(() -> page.findViewById(R.id.cate_show_detail_favour) != null);
        page.findViewById(R.id.cate_show_detail_favour).performClick();
        Host.waitFor(() -> show(bread).getInt("favournum") == 1);
        assertEquals(1, show(bread).getInt("favournum"));
        option(page);
        // Before the tap, the first entry of the second sheet row shows the collect label.
        assertEquals("收藏", text(sheet(R.id.action_sheet_btn_2), R.id.item_action_sheet_txv));
        sheet(R.id.action_sheet_btn_2).performItemClick(null, 0, 0);
        // The feed's own item must report the collect while the page is still open.
        Host.waitFor(() -> ((ShowtimeItemInfo) all.getItemAtPosition(0)).getHadcollect());
        assertTrue(show(bread).getBoolean("hadcollect"));
        // Position 1 of the first sheet row sends to a WeChat chat (session scene) rather than the
        // timeline.
        sheet(R.id.action_sheet_btn_1).performItemClick(null, 1, 0);
        assertEquals(SendMessageToWX.Req.WXSceneSession, ((SendMessageToWX.Req) WXAPIFactory.getLastRequest()).scene);
        page.onBackPressed();
        feed.resume();
        Host.waitFor(() -> ((ShowtimeItemInfo) all.getItemAtPosition(0)).getHadcollect());
        ShowtimeItemInfo row = (ShowtimeItemInfo) all.getItemAtPosition(0);
        // After returning, the feed row shows the favour, the collect and a count of 1.
        assertTrue(row.getHadfavour() && row.getHadcollect() && row.getFavournum() == 1);
    }

    @Test
    public void aMessageOpensMyShowByIdAndItsPageDeletesIt() throws Exception {
        long soup = postShow(server, me, "soup");
        // Baker's comment gives cook a comment message to open.
        call(server, baker, "2007", "tagid", "" + soup, "type", "3", "content", "nice", "atlist", "");
        Host.meTab().get().findViewById(R.id.mine_message).performClick();
        Host.follow(MineMsgActivity.class).findViewById(R.id.msg_comment_item).performClick();
        MsgDetailActivity box = Host.follow(MsgDetailActivity.class);
        Host.waitFor(() -> rows(box.findViewById(R.id.list)) > 0);
        // Row 1's mention text opens the show the message is about.
        click(box.findViewById(R.id.list), 1, R.id.at_content, Host::started);
        CateShowDetailActivity page = Host.follow(CateShowDetailActivity.class);
        Host.waitFor(() -> rows(page.findViewById(R.id.list)) > 0);
        ListView comments = page.findViewById(R.id.list);
        // Row 0 is the show's text and row 1 baker's comment.
        assertEquals("soup", text(row(comments, 0), R.id.content_text));
        assertEquals("nice", text(row(comments, 1), R.id.comment_content));
        option(page);
        // On cook's own show, position 1 of the second sheet row deletes it; the page then
        // finishes.
        sheet(R.id.action_sheet_btn_2).performItemClick(null, 1, 0);
        Host.waitFor(page::isFinishing);
        assertTrue(page.isFinishing() && gone(soup));
    }

    @Test
    public void pictureZoomsAndSavesOnLongPress() throws Exception {
        postShow(server, baker, "bread");
        // Tapping the feed picture opens the picture viewer.
        click(openFeed(), 0, R.id.content_img, Host::started);
        uk.co.senab.photoview.PhotoView photo = Host.follow(TouchImageActivity.class).findViewById(R.id.touch_image);
        Host.waitFor(() -> photo.getDrawable() != null);
        pinch(photo);
        // The spread moves the fingers from 100 apart to 400 apart, so the scale must rise well
        // above 1.
        assertTrue(photo.getScale() > 1.2f);
        long t = android.os.SystemClock.uptimeMillis();
        photo.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        // Holding for a second without lifting counts as a long press, which opens the list dialog
        // whose item 0 saves.
        Host.advance(1000);
        pick(0);
        Host.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        String toast = ShadowToast.getTextOfLatestToast().toString();
        // The saved path is read from the toast, from its first '/' up to its last space.
        File saved = new File(toast.substring(toast.indexOf('/'), toast.lastIndexOf(' ')));
        // picture() writes the same 300×200 image again, so its size is the size the saved copy
        // must have.
        assertEquals(Files.size(picture().toPath()), saved.length());
    }

    @Test
    public void deleteIsRefusedOnAnothersShow() throws Exception {
        long bread = postShow(server, baker, "bread");
        ListView all = openFeed();
        // The delete button is hidden on another user's show, and the server also refuses 2015 for
        // it.
        assertEquals(View.GONE, row(all, 0).findViewById(R.id.delete).getVisibility());
        assertNotEquals(0, call(server, me, "2015", "showtimeitemid", "" + bread).getInt("recode"));
        assertFalse(gone(bread));
    }

    @Test
    public void anEmptyFeedShowsNoRowsAndNoError() throws Exception {
        ListView all = openFeed();
        assertEquals(0, all.getCount());
        // The loading view sits under the list's grandparent; GONE means the empty answer was
        // handled.
        assertEquals(View.GONE, ((View) all.getParent().getParent()).findViewById(R.id.loading).getVisibility());
        // No toast at all, so an empty answer raises no error message.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    // ---------------------------------------------------------------- helpers

    /** The feed screen (its own start: only BuildCateShowActivity, which nothing opens, opens it). */
    private ListView openFeed() throws Exception {
        // Builds a new controller on each call and waits for the first tab's first page.
        feed = Robolectric.buildActivity(CateShowListActivity.class).setup();
        Host.waitFor(() -> loaded(tab(feed.get(), 0)));
        return tab(feed.get(), 0);
    }

    private boolean gone(long id) throws Exception {
        // A non-zero recode on fetching the show by id counts as deleted.
        return call(server, me, "2006", "showtimeitemid", "" + id).getInt("recode") != 0;
    }

    static JSONArray comments(CateServer server, long user, long show) throws Exception {
        // The server's comment list for a show, read as cook or another user.
        return call(server, user, "2008", "tagid", "" + show, "type", "3").getJSONObject("data").getJSONArray("commentlist");
    }

    static void option(Activity page) {
        // The option button lives in the action bar's custom view, not in the content layout.
        page.getActionBar().getCustomView().findViewById(R.id.option).performClick();
    }

    private JSONObject show(long id) throws Exception {
        // The show's data as cook sees it, including favournum and hadcollect.
        return call(server, me, "2006", "showtimeitemid", "" + id).getJSONObject("data");
    }

    /** The list of a screen's pager page. */
    static ListView tab(Activity a, int index) {
        ViewPager pager = null;
        // Tries the pager ids in order and keeps the first one found, so one helper serves the
        // feed, the party screens and the user centre; no match leaves a null pager.
        for (int id : new int[]{R.id.food_ring_viewpager, R.id.mine_cate_party_pager, R.id.pager}) {
            pager = pager != null ? pager : (ViewPager) a.findViewById(id);
        }
        // The list is looked up inside the view of the fragment at that index.
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(index).getView().findViewById(R.id.list);
    }

    static HorizontalListView sheet(int listId) {
        // Sheet rows are found in the latest dialog by id; an id that isn't there gives null.
        return ShadowDialog.getLatestDialog().findViewById(listId);
    }

    /** The list's first page is answered. */
    static boolean loaded(ListView list) {
        // The loading view sits under the list's grandparent; GONE once the first page is
        // answered.
        return ((View) list.getParent().getParent()).findViewById(R.id.loading).getVisibility() == View.GONE;
    }

    static int rows(ListView list) {
        // Data rows only: a list with one header, ten shows and the end footer has a count of 12
        // and ten rows.
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** The row on screen, or the row as the list would bind it when it is scrolled off. */
    static View row(ListView list, int position) {
        // Children are indexed from the first visible position, so position minus that offset
        // finds the view on screen.
        View v = list.getChildAt(position - list.getFirstVisiblePosition());
        // An off-screen row is bound into a new view that is not attached to the list.
        return v != null ? v : list.getAdapter().getView(position, null, list);
    }

    /** Binds row `from` into a new view and waits for its portrait picture, then binds row `to` into that view. */
    static View rebound(ListView list, int from, int to, int portrait) throws Exception {
        View v = list.getAdapter().getView(from, null, list);
        // The portrait loads asynchronously; the reuse must start from a view that really holds a
        // bitmap.
        Host.waitFor(() -> ((ImageView) v.findViewById(portrait)).getDrawable() instanceof BitmapDrawable);
        assertTrue(((ImageView) v.findViewById(portrait)).getDrawable() instanceof BitmapDrawable);
        // Rebinding into the same view is what the list does when it recycles a row.
        return list.getAdapter().getView(to, v, list);
    }

    static int resId(View row, int id) {
        // The resource id the shown drawable was created from, used to detect the logo_grey
        // fallback.
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** The user uploads a profile picture. */
    static void avatar(CateServer server, long user) throws Exception {
        // A 2003 request uploads a fresh picture file as the user's profile picture.
        Host.call(server, "2003", server.tokenFor(user), Files.readAllBytes(picture().toPath()));
    }

    /** Picks an item of the latest list dialog. */
    static void pick(int position) {
        ListView items = ((MaterialDialog) ShadowDialog.getLatestDialog()).getListView();
        // Clicks through the dialog list's item listener with the bound row view.
        items.performItemClick(row(items, position), position, position);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The text of each show in the list. */
    static List<String> texts(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rows(list); i++) {
            // Reads items from 0 up to the data row count through getItemAtPosition.
            out.add(((ShowtimeItemInfo) list.getItemAtPosition(i)).getContent());
        }
        return out;
    }

    static void click(ListView list, int position, int id, Host.Condition until) throws Exception {
        // Taps a child view of the bound row, then waits for the given result.
        row(list, position).findViewById(id).performClick();
        Host.waitFor(until);
    }

    static void send(Activity page, String text) throws Exception {
        ListView list = page.findViewById(R.id.list);
        int before = list.getCount();
        ((EditText) page.findViewById(R.id.et_content)).append(text);
        page.findViewById(R.id.send).performClick();
        // The send counts as done once the list has grown.
        Host.waitFor(() -> list.getCount() > before);
    }

    /** Pull to refresh: the refresh layout calls its listener. */
    static void pull(ListView list) throws Exception {
        // The refresh listener is private, so it is read through reflection.
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(list.getParent())).onRefresh();
        // Waits until the layout stops refreshing, which marks the reload as done.
        Host.waitFor(() -> !((SwipeRefreshLayout) list.getParent()).isRefreshing());
    }

    static void scrollToEnd(ListView list) throws Exception {
        int before = list.getCount();
        list.setSelection(before - 1);
        // Twenty milliseconds let the list lay out at the last row before the scroll stops.
        Host.advance(20);
        // An idle scroll state at the end is what asks for the next page.
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // Waits for any change of the count, which an added end footer also makes.
        Host.waitFor(() -> list.getCount() != before);
    }

    /** Two fingers spread apart over the view. */
    static void pinch(View v) {
        long t = android.os.SystemClock.uptimeMillis();
        // Marks the second pointer in the action of its down and up events.
        int secondFinger = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN | secondFinger, MotionEvent.ACTION_MOVE,
                MotionEvent.ACTION_MOVE, MotionEvent.ACTION_POINTER_UP | secondFinger, MotionEvent.ACTION_UP};
        for (int k = 0; k < 6; k++) {
            // One finger on the first and last events, two in between.
            int n = k == 0 || k == 5 ? 1 : 2;
            MotionEvent.PointerProperties[] pp = new MotionEvent.PointerProperties[n];
            MotionEvent.PointerCoords[] pc = new MotionEvent.PointerCoords[n];
            for (int i = 0; i < n; i++) {
                (pp[i] = new MotionEvent.PointerProperties()).id = i;
                (pc[i] = new MotionEvent.PointerCoords()).x = 200 + (2 * i - 1) * 50 * Math.min(k, 4);
            }
            // Events are spaced 10 ms apart from a common down time.
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * k, actions[k], n, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0));
        }
    }

    static File picture() throws Exception {
        // A new temp file on every call, so callers never share a file.
        File file = File.createTempFile("show", ".png");
        // A 300×200 image of uniform colour; the same bytes each time.
        ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    /** A request to the server as the given user (url-encoded name/value pairs). */
    static JSONObject call(CateServer server, long user, String code, String... kv) throws Exception {
        // Converts the Gson answer to org.json for the getInt and getJSONObject calls above.
        return new JSONObject(Host.call(server, code, server.tokenFor(user), null, kv).toString());
    }

    /** Posts a show with a picture as the given user; returns its id. */
    static long postShow(CateServer server, long user, String text) throws Exception {
        // The show's id is the answer's data.idx.
        return Host.call(server, "2004", server.tokenFor(user), Files.readAllBytes(picture().toPath()), "content", text)
                .getAsJsonObject("data").get("idx").getAsLong();
    }
}
