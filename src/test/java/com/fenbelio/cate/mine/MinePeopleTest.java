/*
 * Robolectric tests of the me side of the app against the test server that MineBase starts and
 * stops around each test. Each test logs a user in through Host, seeds follows, likes, credit,
 * shows or drafts through the server, api() or the drafts table, then reaches a screen by clicking
 * views from the me tab or a party's detail screen. It checks rows, buttons, toasts and started
 * intents, and often re-reads the profile from the server to confirm the effect. The private
 * helpers stand in for the user: they write camera or crop output, find views by class, stop a
 * list at its end through its own scroll listener, and click rows.
 */
package com.fenbelio.cate.mine;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fenbelio.cate.AppContext;
import com.fenbelio.cate.Host;
import com.fenbelio.cate.R;
import com.belvirix.frwe.utils.GsonUtils;
import com.fenbelio.cate.bean.drafts.CatePartyDraftsBean;
import com.fenbelio.cate.bean.item.SimpleUserInfo;
import com.fenbelio.cate.bean.page.UserFansInfoPage;
import com.fenbelio.cate.db.drafts.DraftsDBField;
import com.fenbelio.cate.db.DBFactory;
import com.fenbelio.cate.module.AsyncHttpHelper;
import com.fenbelio.cate.type.TagDetailOpenType;
import com.fenbelio.cate.ui.activity.*;
import com.fenbelio.cate.ui.adapter.DraftsListAdapter;
import com.fenbelio.cate.ui.adapter.MineFocusFansAdapter;
import com.google.gson.JsonObject;
import com.loopj.android.http.AsyncHttpClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.Arrays;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Avatar, follows, user centres, credit, likers, the @-picker and drafts. */
@RunWith(RobolectricTestRunner.class)
public class MinePeopleTest extends MineBase {

    /** Writes a picture file as a camera or the crop would. */
    private static void picture(Uri uri, int w, int h) throws Exception {
        // uri.getPath() works here because every Uri the tests pass is a file Uri.
        File f = new File(uri.getPath());
        // The crop output Uri can name a directory that does not exist yet. mkdirs creates it so
        // that the write below succeeds, and its result is ignored when the directory is already
        // there.
        f.getParentFile().mkdirs();
        // Writes a plain black w×h JPEG with javax.imageio on the host JVM. Only the size matters:
        // the draft test, for example, reads back the width of 40.
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "jpg", f);
    }

    /**
     * Depth-first, pre-order search that includes the root itself. It returns the first view of
     * the class, or null when there is none. It finds lists that have no id to look up, such as
     * the list in a dialog or the list inside a pager fragment.
     */
    private static <T extends View> T find(View root, Class<T> cls) {
        if (cls.isInstance(root)) return cls.cast(root);
        if (root instanceof ViewGroup) {
            // Children are searched in order, so a match in an earlier child wins over a later
            // one.
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T t = find(((ViewGroup) root).getChildAt(i), cls);
                if (t != null) return t;
            }
        }
        return null;
    }

    /** Scrolls a list to its end, as the user does to load the next page. */
    private static void scrollToEnd(ListView list) throws Exception {
        // The count is taken before the load, so the wait below ends only once the next page's
        // rows have been appended.
        int rows = list.getAdapter().getCount();
        // Selecting the last row puts the list at its end, where the screen decides whether to
        // load more.
        list.setSelection(rows - 1);
        // A list that is not on screen has no size under Robolectric. Measuring and laying it out
        // at 480×800 gives it real child positions, so the selected last row is laid out as it
        // would be on a screen.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        // The screen's scroll listener sits in a private AbsListView field that has no getter.
        // Calling its idle callback stands in for the user's fling coming to rest.
        AbsListView.OnScrollListener l = ReflectionHelpers.getField(list, "mOnScrollListener");
        l.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        Host.waitFor(() -> list.getAdapter().getCount() > rows);
    }

    /** Stops at the list's end once, then again while that page still loads (scrollToEnd). */
    private static void stopAtEndTwice(ListView list) throws Exception {
        // The first stop repeats scrollToEnd's steps without waiting. The second stop inside
        // scrollToEnd therefore comes while the first page request is still in flight.
        list.setSelection(list.getAdapter().getCount() - 1);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        ((AbsListView.OnScrollListener) ReflectionHelpers.getField(list, "mOnScrollListener")).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // This second stop's wait ends when the page lands. The callers then expect the total to
        // grow by one page only.
        scrollToEnd(list);
    }

    private static void clickRow(ListView list, int position) {
        // The row comes fresh from the adapter and is never attached. Its position is also passed
        // as the item id, which is what the item click listener receives.
        list.performItemClick(row(list, position), position, position);
    }

    private static long startedUser(Activity from) {
        // Robolectric's getNextStartedActivity removes the intent from the shadow's queue, so each
        // call reads a later start. The user id travels as the long extra "extra_data".
        return shadowOf(from).getNextStartedActivity().getExtras().getLong("extra_data");
    }

    /** A show posted by the token's user, as the show editor posts it (multipart 2004). */
    private void postShow(String token) throws Exception {
        // A 40×30 JPEG is encoded to bytes and sent as the request body instead of key/value
        // pairs.
        ByteArrayOutputStream jpg = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", jpg);
        Host.call(server, "2004", token, jpg.toByteArray());
    }

    /** The seed's party. */
    private long seededParty() throws Exception {
        // Takes the idx of the first entry of catepartylist in the answer to 3000 with states 0.
        // It relies on the server's seed listing at least one party.
        return api(null, "3000", "states", "0").getAsJsonObject("data").getAsJsonArray("catepartylist").get(0).getAsJsonObject().get("idx").getAsLong();
    }

    /** The party's detail screen (the parties tab opens it), where likers and the @-picker are. */
    private CatePartyDetailActivity detail(long party) throws Exception {
        // The detail screen is started from the me tab's activity, and Host.follow picks up the
        // activity that this start queued.
        CatePartyDetailActivity.newInstance(meTab(), party, TagDetailOpenType.COMMON);
        CatePartyDetailActivity detail = Host.follow(CatePartyDetailActivity.class);
        // Callers click favour_num or at next, so the wait lasts until findViewById returns
        // favour_num.
        Host.waitFor(() -> detail.findViewById(R.id.favour_num) != null);
        return detail;
    }

    /** The list on the user centre's tab. */
    private static ListView tab(ViewPager pager, int i) {
        // instantiateItem hands back the pager's fragment for that position. The first ListView in
        // its view is the tab's list.
        return find(((Fragment) pager.getAdapter().instantiateItem(pager, i)).getView(), ListView.class);
    }

    private static int drawn(ImageView v) {
        // Button states are told apart by the drawable resource each image was created from, for
        // example focus, addfocus or focuseach.
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void avatarIsChangedFromTheGalleryCroppedAndUploadedThenShownAndSaved() throws Exception {
        // Changes the avatar through the chooser dialog, the gallery pick (request 0) and the crop
        // (request 2). It then checks the new icon on the me tab and saves it through the viewer.
        Host.loginAs(server, "13800000001", "Mei");
        IndexActivity index = meTab();
        MineAvatarActivity avatar = open(index.findViewById(R.id.mine_user_icon), MineAvatarActivity.class);
        avatar.findViewById(R.id.avatar_change).performClick();
        // Clicks the second row of the dialog's list. The next assert expects that row to start
        // request code 0, the gallery pick.
        clickRow(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class), 1);
        ShadowActivity.IntentForResult gallery = shadowOf(avatar).getNextStartedActivityForResult();
        assertEquals(0, gallery.requestCode);
        // The picked picture is written into the cache directory and handed back as the result's
        // data Uri, as a gallery app returns it.
        Uri picked = Uri.fromFile(new File(app().getCacheDir(), "picked.jpg"));
        picture(picked, 640, 480);
        shadowOf(avatar).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
        ShadowActivity.IntentForResult crop = shadowOf(avatar).getNextStartedActivityForResult();
        assertEquals(2, crop.requestCode);
        // The crop writes to the Uri the activity passed as EXTRA_OUTPUT. The file must exist
        // before the result arrives, and the result carries no data intent.
        picture((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT), 600, 600);
        shadowOf(avatar).receiveResult(crop.intent, Activity.RESULT_OK, null);
        Host.waitFor(avatar::isFinishing);
        assertTrue(avatar.isFinishing());
        // The upload's effect is read from the server profile, so the following checks compare
        // against what was actually stored.
        String icon = profile().get("usericon").getAsString();

        // back on the me tab the new icon is loaded, and its viewer saves it to a file
        home.pause().resume();
        // Pausing and resuming the home screen stands in for the user returning to it. The wait
        // lasts until the app's cached user info holds the server's icon.
        Host.waitFor(() -> icon.equals(AppContext.getUserInfo().getUsericon()));
        assertEquals(icon, AppContext.getUserInfo().getUsericon());
        avatar = open(index.findViewById(R.id.mine_user_icon), MineAvatarActivity.class);
        // The viewer receives the icon URL as "extra_tag", so it shows the new icon rather than
        // the old one.
        assertEquals(icon, avatar.getIntent().getStringExtra("extra_tag"));
        avatar.findViewById(R.id.avatar_save).performClick();
        Host.waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("已保存到"));
        // The toast's fixed prefix and suffix are stripped, which leaves the saved file's path.
        // The file must be non-empty.
        String saved = ShadowToast.getTextOfLatestToast().replace("已保存到 ", "").replace(" 文件", "");
        assertTrue(new File(saved).length() > 0);
    }

    @Test
    public void meTabCountsThenFollowsAndFansChangeFollowStateByIsMutual() throws Exception {
        // Mei follows Bo and Cy follows Mei, so both of her counts read 1. Unfollowing Bo shows
        // addfocus. Following Cy back makes the pair mutual and shows focuseach.
        long me = Host.loginAs(server, "13800000001", "Mei");
        long bo = server.addUser("13800000002", "secret1", "Bo");
        api(null, "2044", "userid", "" + bo);
        fan("13800000003", "Cy", me);
        IndexActivity index = meTab();
        assertEquals("Mei", text(index, R.id.mine_user_name));
        assertEquals("1", text(index, R.id.mine_favour_num));
        assertEquals("1", text(index, R.id.mine_fans_num));

        MineFocusActivity focus = open(index.findViewById(R.id.mine_focus), MineFocusActivity.class);
        Host.waitLoaded(focus);
        ListView list = focus.findViewById(R.id.list);
        View row = row(list, 0);
        assertEquals("Bo", text(row, R.id.focus_username));
        assertEquals(R.drawable.focus, drawn((ImageView) row.findViewById(R.id.focus_btn)));
        row.findViewById(R.id.focus_btn).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // The unfollow goes through the confirm dialog's positive button, and the toast marks the
        // server's answer as handled.
        Host.waitFor(() -> "Unfollowed".equals(ShadowToast.getTextOfLatestToast()));
        // Each call to row() draws a new view with no convertView. Views taken earlier keep their
        // old state, so the row is drawn again to see the change.
        row = row(list, 0);
        assertEquals(R.drawable.addfocus, drawn((ImageView) row.findViewById(R.id.focus_btn)));
        assertEquals(0, profile().get("attentionnum").getAsInt());

        MineFocusActivity fans = open(index.findViewById(R.id.mine_fans), MineFocusActivity.class);
        Host.waitLoaded(fans);
        list = fans.findViewById(R.id.list);
        row(list, 0).findViewById(R.id.focus_btn).performClick();
        Host.waitFor(() -> "Followed".equals(ShadowToast.getTextOfLatestToast()));
        // Cy already follows Mei, so following back makes the relation mutual and the button shows
        // focuseach rather than focus.
        assertEquals(R.drawable.focuseach, drawn((ImageView) row(list, 0).findViewById(R.id.focus_btn)));
        assertEquals(1, profile().get("attentionnum").getAsInt());
    }

    @Test
    public void followsPageOnceWhenTheEndIsReachedTwiceWhileLoading() throws Exception {
        Host.loginAs(server, "13800000001", "Mei");
        // 25 followees give pages of 10, 10 and 5 rows. The letters a to y keep the phone numbers
        // unique.
        for (int i = 0; i < 25; i++) {
            api(null, "2044", "userid", "" + server.addUser("1390000030" + (char) ('a' + i), "secret1", "Followee" + i));
        }
        MineFocusActivity focus = open(meTab().findViewById(R.id.mine_focus), MineFocusActivity.class);
        Host.waitLoaded(focus);
        ListView list = focus.findViewById(R.id.list);
        // The double stop should load page two once (20 rows), and the plain scroll loads page
        // three. The count of 25 holds only when each page was appended exactly once.
        stopAtEndTwice(list);
        scrollToEnd(list);
        assertEquals(25, list.getAdapter().getCount());
    }

    @Test
    public void followsWithoutNetworkStopLoadingAndRefreshing() throws Exception {
        Host.loginAs(server, "13800000001", "Mei");
        IndexActivity index = meTab();
        System.setProperty("http.proxyPort", "1"); // nothing answers there: no network
        MineFocusActivity focus = open(index.findViewById(R.id.mine_focus), MineFocusActivity.class);
        Host.waitLoaded(focus);
        // After the failed load the loading view must be GONE, not left spinning.
        assertEquals(View.GONE, focus.findViewById(R.id.loading).getVisibility());
        SwipeRefreshLayout refresh = focus.findViewById(R.id.refresh_view);
        refresh.setRefreshing(true); // as the pull does
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(refresh, "mListener")).onRefresh();
        // The refresh listener is read from SwipeRefreshLayout's private mListener field and
        // called, as a pull would call it. With no answer coming, the screen has to clear the
        // refreshing state itself.
        Host.waitFor(() -> !refresh.isRefreshing());
        assertFalse(refresh.isRefreshing());
    }

    @Test
    public void aRecycledFollowRowShowsItsButton() throws Exception {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        // Row 0 has isMutual 4 and expects an invisible button. Row 1 has isMutual 1 and expects a
        // visible one.
        UserFansInfoPage page = GsonUtils.fromJson("{userfansinfo:[{userid:1,isMutual:4},{userid:2,isMutual:1}]}", UserFansInfoPage.class);
        MineFocusFansAdapter adapter = new MineFocusFansAdapter(a, page);
        View row = adapter.getView(0, null, new ListView(a));
        assertEquals(View.INVISIBLE, row.findViewById(R.id.focus_btn).getVisibility());
        // The first row is passed back as convertView, so the adapter reuses it. The visibility
        // must therefore be set for both values and not only hidden for one.
        adapter.getView(1, row, new ListView(a));
        assertEquals(View.VISIBLE, row.findViewById(R.id.focus_btn).getVisibility());
    }

    @Test
    public void emptyListsSayWhoIsMissing() throws Exception {
        // With no follows and no fans, each list shows its own empty tip string.
        Host.loginAs(server, "13800000001", "Mei");
        IndexActivity index = meTab();
        MineFocusActivity focus = open(index.findViewById(R.id.mine_focus), MineFocusActivity.class);
        Host.waitLoaded(focus);
        assertEquals(focus.getString(R.string.msg_focus_null), text(focus, R.id.mine_null_tip));
        MineFocusActivity fans = open(index.findViewById(R.id.mine_fans), MineFocusActivity.class);
        Host.waitLoaded(fans);
        assertEquals(fans.getString(R.string.msg_fans_null), text(fans, R.id.mine_null_tip));
    }

    @Test
    public void userCentreShowsHeaderTabsAndFollows() throws Exception {
        long me = Host.loginAs(server, "13800000001", "Mei");
        // The seeded party's owner, read from 3024, follows Mei and posts one show. The owner then
        // appears in her fans list and has content on the user centre's tabs.
        long official = api(null, "3024", "catepartyid", "" + seededParty()).getAsJsonObject("data").get("userid").getAsLong();
        api(server.tokenFor(official), "2044", "userid", "" + me);
        postShow(server.tokenFor(official));
        MineFocusActivity fans = open(meTab().findViewById(R.id.mine_fans), MineFocusActivity.class);
        Host.waitLoaded(fans);
        ListView list = fans.findViewById(R.id.list);
        UserCenterActivity uc = open(row(list, 0).findViewById(R.id.focus_user_icon), UserCenterActivity.class);
        Host.waitFor(() -> !text(uc, R.id.user_center_name).isEmpty());
        assertEquals("Cate Official", text(uc, R.id.user_center_name));
        // The owner follows exactly one user, Mei, so the attention label reads the mine_favour
        // string followed by " 1".
        assertEquals(uc.getString(R.string.mine_favour) + " 1", text(uc, R.id.usercenter_attention));
        // Following swaps the attention button for the fans button, and unfollowing swaps it back.
        // The server's attentionnum confirms 1 and then 0.
        uc.findViewById(R.id.usercenter_btn_attention).performClick();
        Host.waitFor(() -> uc.findViewById(R.id.usercenter_btn_fans).isShown());
        assertEquals(View.VISIBLE, uc.findViewById(R.id.usercenter_btn_fans).getVisibility());
        assertEquals(1, profile().get("attentionnum").getAsInt());
        uc.findViewById(R.id.usercenter_btn_fans).performClick();
        Host.waitFor(() -> uc.findViewById(R.id.usercenter_btn_attention).isShown());
        assertEquals(View.VISIBLE, uc.findViewById(R.id.usercenter_btn_attention).getVisibility());
        assertEquals(0, profile().get("attentionnum").getAsInt());

        // the tabs: about rows, that user's parties, that user's shows
        LinearLayout about = uc.findViewById(R.id.usercenter_container_item);
        // The about tab fills its LinearLayout with one row per field, and the first row's value
        // is the nickname.
        Host.waitFor(() -> about.getChildCount() > 0);
        assertEquals("Cate Official", text(about.getChildAt(0), R.id.usercenter_index_item_value));
        ViewPager pager = uc.findViewById(R.id.pager);
        pager.setCurrentItem(1);
        // The parties tab's list has header views, so it counts as loaded only once it holds more
        // items than headers.
        Host.waitFor(() -> tab(pager, 1).getCount() > tab(pager, 1).getHeaderViewsCount());
        ListView parties = tab(pager, 1);
        // One party is expected: the seeded party that the owner created.
        assertEquals(1, parties.getAdapter().getCount() - parties.getHeaderViewsCount());
        pager.setCurrentItem(2);
        Host.waitFor(() -> tab(pager, 2).getCount() > 0);
        ListView shows = tab(pager, 2);
        // The shows tab's list has no headers here, so its one item is the show posted above.
        assertEquals(1, shows.getAdapter().getCount());
    }

    @Test
    public void userCentreAboutTabTellsWhetherItIsScrolledAndOutlivesLeaving() throws Exception {
        long me = Host.loginAs(server, "13800000001", "Mei");
        // The user centre is built directly for Mei's own id, with no path from the me tab.
        ActivityController<UserCenterActivity> c = Robolectric.buildActivity(UserCenterActivity.class,
                new Intent().putExtra("extra_data", me)).setup();
        Host.waitFor(() -> ((LinearLayout) c.get().findViewById(R.id.usercenter_container_item)).getChildCount() > 0);
        LinearLayout about = c.get().findViewById(R.id.usercenter_container_item);
        ScrollView scroll = (ScrollView) about.getParent();
        scroll.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20, View.MeasureSpec.EXACTLY));
        // At a height of 20 the about rows overflow, so scrollTo(0, 40) really moves the content.
        scroll.layout(0, 0, 480, 20); // shorter than its rows, so it scrolls
        scroll.scrollTo(0, 40);
        // A touch down at (10, 10) falls inside the 480×20 scroll view. The drag layout's private
        // touchMode must be false while the content is scrolled.
        scroll.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertFalse(ReflectionHelpers.<Boolean>getField(c.get().findViewById(R.id.drag_layout), "touchMode"));
        scroll.scrollTo(0, 0);
        scroll.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Once the content is back at the top, the same touch must set touchMode to true.
        assertTrue(ReflectionHelpers.<Boolean>getField(c.get().findViewById(R.id.drag_layout), "touchMode"));

        // the tab's view made again (as a pager does) asks for its rows again; the user leaves before they come
        Fragment desc = ((FragmentPagerAdapter) ((ViewPager) c.get().findViewById(R.id.pager)).getAdapter()).getItem(0);
        // Detaching and attaching the fragment destroys and recreates its view, as a pager does.
        // The new view asks for the about rows again.
        c.get().getSupportFragmentManager().beginTransaction().detach(desc).commitNow();
        c.get().getSupportFragmentManager().beginTransaction().attach(desc).commitNow();
        LinearLayout rows = desc.getView().findViewById(R.id.usercenter_container_item);
        // The activity is destroyed before that answer arrives. The new view must still be filled
        // with as many rows as the first one.
        c.pause().stop().destroy();
        Host.waitFor(() -> rows.getChildCount() > 0);
        assertEquals(about.getChildCount(), rows.getChildCount());
    }

    @Test
    public void creditAndItsFullListPageAndOpenTheRater() throws Exception {
        // 12 raters each give 4 points, so the total reads 48 with its unit. The credit screen
        // lists 10 of them, and the full list pages 10 and then 12.
        long me = Host.loginAs(server, "13800000001", "Mei");
        long[] raters = new long[12];
        for (int i = 0; i < raters.length; i++) {
            // The letters a to l keep the phone numbers unique.
            raters[i] = server.addUser("1390000010" + (char) ('a' + i), "secret1", "Rater" + i);
            server.addCredit(me, raters[i], "Party " + i, 4);
        }
        CreditActivity credit = open(meTab().findViewById(R.id.mine_reputation), CreditActivity.class);
        Host.waitFor(() -> !text(credit, R.id.credit_total).isEmpty());
        assertEquals("48分", text(credit, R.id.credit_total));
        assertEquals(10, ((LinearLayout) credit.findViewById(R.id.container)).getChildCount());

        CreditListActivity all = open(credit.findViewById(R.id.credit_more), CreditListActivity.class);
        Host.waitLoaded(all);
        ListView list = all.findViewById(R.id.list);
        assertEquals(10, list.getAdapter().getCount());
        scrollToEnd(list);
        assertEquals(12, list.getAdapter().getCount());
        clickRow(list, 0);
        // Row 0 opens raters[11], the last rater added, so the list is expected to show the newest
        // rating first.
        assertEquals(raters[11], startedUser(all));
    }

    @Test
    public void likersListPagesAndOpensTheRightUser() throws Exception {
        Host.loginAs(server, "13800000001", "Mei");
        long party = seededParty();
        long[] likers = new long[12];
        for (int i = 0; i < likers.length; i++) {
            likers[i] = server.addUser("1390000020" + (char) ('a' + i), "secret1", "Liker" + i);
            // Each liker sends 2011 with type 4 for the party, using their own token, so each like
            // counts for a different user.
            api(server.tokenFor(likers[i]), "2011", "type", "4", "tagid", "" + party);
        }
        CatePartyDetailActivity detail = detail(party);
        FavourListActivity likes = open(detail.findViewById(R.id.favour_num), FavourListActivity.class);
        Host.waitLoaded(likes);
        ListView list = likes.findViewById(R.id.list);
        assertEquals(10, list.getAdapter().getCount());
        scrollToEnd(list);
        assertEquals(12, list.getAdapter().getCount());
        clickRow(list, 0);
        // The expected user is read from the server's own first favourinfo entry, so the check
        // does not depend on which liker is listed first.
        JsonObject first = api(null, "2012", "type", "4", "tagid", "" + party).getAsJsonObject("data");
        assertEquals(first.getAsJsonArray("favourinfo").get(0).getAsJsonObject().get("userid").getAsLong(), startedUser(likes));
    }

    @Test
    public void likersPageOnceWhenTheEndIsReachedTwiceWhileLoading() throws Exception {
        Host.loginAs(server, "13800000001", "Mei");
        long party = seededParty();
        // 25 likers give pages of 10, 10 and 5. The count after the double stop and the plain
        // scroll shows whether each page was appended exactly once.
        for (int i = 0; i < 25; i++) {
            api(server.tokenFor(server.addUser("1390000040" + (char) ('a' + i), "secret1", "Liker" + i)), "2011", "type", "4", "tagid", "" + party);
        }
        FavourListActivity likes = open(detail(party).findViewById(R.id.favour_num), FavourListActivity.class);
        Host.waitLoaded(likes);
        ListView list = likes.findViewById(R.id.list);
        stopAtEndTwice(list);
        scrollToEnd(list);
        assertEquals(25, list.getAdapter().getCount());
    }

    @Test
    public void atPickerReturnsAFollowedUser() throws Exception {
        Host.loginAs(server, "13800000001", "Mei");
        long bo = server.addUser("13800000002", "secret1", "Bo");
        // Bo is the only followed user, so the picker's row 0 is Bo.
        api(null, "2044", "userid", "" + bo);
        CatePartyDetailActivity detail = detail(seededParty());
        AtUserListActivity at = open(detail.findViewById(R.id.at), AtUserListActivity.class);
        Host.waitLoaded(at);
        clickRow((ListView) at.findViewById(R.id.list), 0);
        // Picking a row finishes the picker with result code REP_AT_USER. The chosen user is
        // carried as the RES_AT_USER serializable extra.
        assertTrue(at.isFinishing());
        assertEquals(AtUserListActivity.REP_AT_USER, shadowOf(at).getResultCode());
        SimpleUserInfo picked = (SimpleUserInfo) shadowOf(at).getResultIntent().getSerializableExtra(AtUserListActivity.RES_AT_USER);
        assertEquals("Bo", picked.getNickname());
    }

    @Test
    public void atPickerAsksForTheNextPageOnceWhileItLoads() throws Exception {
        Host.loginAs(server, "13800000001", "Mei");
        // 11 followed users give a first page of 10 and a second page of 1.
        for (int i = 0; i < 11; i++) {
            api(null, "2044", "userid", "" + server.addUser("1390000030" + (char) ('a' + i), "secret1", "Pal" + i));
        }
        AtUserListActivity at = Robolectric.buildActivity(AtUserListActivity.class).setup().get();
        ListView list = at.findViewById(R.id.list);
        // The HTTP client's thread pool is read from AsyncHttpHelper's static "client" field.
        // "Settled" means no HTTP thread is busy and the main looper has nothing queued.
        ThreadPoolExecutor http = (ThreadPoolExecutor) ReflectionHelpers.<AsyncHttpClient>getStaticField(AsyncHttpHelper.class, "client").getThreadPool();
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // every request answered and handled
        Host.Condition settled = () -> http.getActiveCount() == 0 && main.isIdle();
        // The first page must be fully answered and drawn before the stops, or a late answer could
        // be mistaken for the next page.
        Host.waitFor(() -> settled.holds() && list.getAdapter().getCount() == 10);
        list.setSelection(9);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        // Runs anything the layout posted, so the main looper is idle before the first stop.
        ShadowLooper.idleMainLooper();
        AbsListView.OnScrollListener l = ReflectionHelpers.getField(list, "mOnScrollListener");
        // the user stops at the end, and again once the page request has started (its first
        // message handled), before its answer
        l.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // Polls for up to 500 × 10 ms for the first message the page request posts. Running just
        // that task leaves the request started but its answer not yet handled.
        for (int i = 0; i < 500 && main.isIdle(); i++) Thread.sleep(10);
        main.runOneTask();
        // The second stop comes in that window. The final count of 11 means only one page was
        // appended, while a second request would add another row.
        l.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        Host.waitFor(() -> settled.holds() && list.getAdapter().getCount() > 10);
        assertEquals(11, list.getAdapter().getCount());
    }

    @Test
    public void draftsAreListedReopenedAndDeleted() throws Exception {
        Host.loginAs(server, "13800000001", "Mei");
        CatePartyDraftsBean bean = new CatePartyDraftsBean();
        bean.title = "Dumpling night";
        // as the party form saves a draft
        DBFactory.getDrafts().createOrUpdate("d1", 1, "Bring friends", "", GsonUtils.toJson(bean));
        // The draft sits in the drafts table under key "d1" with type 1, and the bean's title is
        // stored in its JSON.
        DraftsActivity drafts = open(meTab().findViewById(R.id.mine_draft), DraftsActivity.class);
        ListView list = drafts.findViewById(R.id.drafts_list);
        assertEquals(1, list.getAdapter().getCount());
        clickRow(list, 0);
        // Clicking the row opens the party form with the draft's title restored and the draft key
        // in "extra_flag".
        BuildCatePartyActivity build = Host.follow(BuildCatePartyActivity.class);
        assertEquals("Dumpling night", text(build, R.id.cate_party_build_title));
        assertEquals("d1", build.getIntent().getStringExtra("extra_flag"));
        // The delete button of a freshly drawn row must drop the draft from the adapter and from
        // the table.
        row(list, 0).findViewById(R.id.drafts_delete).performClick();
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(0, DBFactory.getDrafts().selectAll().size());
    }

    @Test
    public void aRecycledDraftRowShowsNoPictureForADraftWithout() throws Exception {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        File jpg = new File(a.getCacheDir(), "draft.jpg");
        picture(Uri.fromFile(jpg), 40, 30);
        DraftsDBField show = new DraftsDBField(), party = new DraftsDBField();
        // The show draft has type 2 and a 40×30 picture. The party draft has type 1 and no
        // picture.
        show.draftsType = 2;
        show.draftsImage = jpg.getPath();
        party.draftsType = 1;
        DraftsListAdapter adapter = new DraftsListAdapter(a, Arrays.asList(show, party));
        View row = adapter.getView(0, null, new ListView(a));
        assertEquals(40, ((android.graphics.drawable.BitmapDrawable) ((ImageView) row.findViewById(R.id.drafts_image)).getDrawable()).getBitmap().getWidth());
        // The show's row is reused for the party draft, so the adapter must clear the image left
        // from the show.
        adapter.getView(1, row, new ListView(a));
        assertNull(((ImageView) row.findViewById(R.id.drafts_image)).getDrawable());
    }
}
