/*
 * Drives the feed, detail and comment screens against a test server. setUp makes a post by the
 * logged-in user, adds one comment and one like to it from a second user, opens the list activity
 * and waits for its first tab before any test touches it. Tests act through views and wait for the
 * screen to change. They then check both the numbers shown and what the server reports through
 * show() or the comments listing. Each test starts its own server in setUp and stops it in
 * tearDown.
 */
package com.fenbelio.cate.show;

import android.os.AsyncTask;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.fenbelio.cate.Host;
import com.fenbelio.cate.R;
import com.fenbelio.cate.bean.item.FavourInfo;
import com.fenbelio.cate.bean.item.ShowtimeItemInfo;
import com.fenbelio.cate.ui.adapter.FavoriteHorizontalAdapter;
import com.fenbelio.cate.ui.activity.CommentActivity;
import com.fenbelio.cate.ui.activity.ShaiShaiDetailActivity;
import com.fenbelio.cate.ui.activity.ShaishaiListActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import backend.CateServer;

import static com.fenbelio.cate.show.CateShowTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The older show screens (shaishai), which nothing opens: the feed is started on its own. */
@RunWith(RobolectricTestRunner.class)
public class ShaishaiTest {

    /**
     * Server for the current test only.
     */
    private CateServer server;
    /**
     * User ids from the server: me is the logged-in account that owns the post, and baker is the
     * second account that comments, likes and is mentioned.
     */
    private long me;
    private long baker;
    /**
     * Id of the post me makes in setUp, which most requests below target.
     */
    private long soup;
    private ShaishaiListActivity feed;
    /**
     * First tab of the feed, read only after setUp saw it loaded.
     */
    private ListView all;

    @Before
    public void setUp() throws Exception {
        server = Host.startServer();
        me = Host.loginAs(server, "13800000001", "cook");
        baker = server.addUser("13800000002", "secret1", "baker");
        soup = postShow(server, me, "soup");
        // Baker's comment on the post; the detail and comment screens later expect its text in
        // their first comment row.
        call(server, baker, "2007", "tagid", "" + soup, "type", "3", "content", "fresh today", "atlist", "");
        // Baker's like gives the post one like before any test runs, which is why the first favour
        // click moves the count to 2 and not 1.
        call(server, baker, "2011", "type", "3", "tagid", "" + soup);
        feed = Robolectric.buildActivity(ShaishaiListActivity.class).setup().get();
        // Waiting here means every test starts with the first tab already filled.
        Host.waitFor(() -> loaded(tab(feed, 0)));
        all = tab(feed, 0);
    }

    @After
    public void tearDown() {
        // Runs after each test even when it fails, since JUnit always runs After methods.
        server.stop();
    }

    /**
     * Fetches the post as me; tests read data.favournum, data.hadcollect and the top-level recode,
     * which is nonzero once the post is deleted.
     */
    private JSONObject show() throws Exception {
        return call(server, me, "2006", "showtimeitemid", "" + soup);
    }

    @Test
    public void feedLikesAndCollectsWithTheAnsweredCountThenDeletes() throws Exception {
        // Liking toggles: each click is paired with the text it should lead to, 1 becoming 2 and
        // then going back to 1.
        click(all, 0, R.id.btn_favor, () -> text(row(all, 0), R.id.btn_favor_text).equals("2"));
        assertEquals("2", text(row(all, 0), R.id.btn_favor_text));
        click(all, 0, R.id.btn_favor, () -> text(row(all, 0), R.id.btn_favor_text).equals("1"));
        assertEquals("1", text(row(all, 0), R.id.btn_favor_text));
        // The server's count must agree with the row, so the second click undid me's like and kept
        // baker's.
        assertEquals(1, show().getJSONObject("data").getInt("favournum"));
        click(all, 0, R.id.btn_collection, () -> text(row(all, 0), R.id.btn_collection_text).equals("1"));
        assertEquals("1", text(row(all, 0), R.id.btn_collection_text));
        // Uncollecting is checked on the server rather than against a fixed text.
        click(all, 0, R.id.btn_collection, () -> !text(row(all, 0), R.id.btn_collection_text).equals("1"));
        assertFalse(show().getJSONObject("data").getBoolean("hadcollect"));
        // Delete asks first; only after confirm_right does the row go and the server stop finding
        // the post.
        click(all, 0, R.id.delete, () -> ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_right).performClick();
        Host.waitFor(() -> rows(all) == 0);
        assertEquals(0, rows(all));
        assertTrue(show().getInt("recode") != 0);
    }

    @Test
    public void aRecycledFeedRowShowsThePlaceholdersForAPostWithoutPictures() throws Exception {
        // Baker gets a picture and a second post, and the refresh then puts two posts in the feed.
        avatar(server, baker);
        postShow(server, baker, "bread");
        pull(all);
        ((ShowtimeItemInfo) all.getItemAtPosition(1)).setPhoto(new ArrayList<>());
        // The item at position 1 lost its photos in place just above, so the row bound again for
        // it must show the default drawable in both image views and no picture from its earlier
        // binding.
        View row = rebound(all, 0, 1, R.id.portrait);
        assertEquals(R.drawable.shaishai_default, resId(row, R.id.portrait));
        assertEquals(R.drawable.shaishai_default, resId(row, R.id.content_img));
    }

    @Test
    public void detailListsCommentsAndLikersThenMentionsLikesCollectsAndDeletes() throws Exception {
        click(all, 0, R.id.content_img, Host::started);
        ShaiShaiDetailActivity page = Host.follow(ShaiShaiDetailActivity.class);
        // Both the comment list and the first liker cell must be filled before the checks below
        // read them.
        Host.waitFor(() -> rows(page.findViewById(R.id.list)) > 0
                && page.findViewById(R.id.cate_party_favour_user_1).getVisibility() == View.VISIBLE);
        ListView comments = page.findViewById(R.id.list);
        // Position 1 holds the first comment here, while the comment screen finds the same comment
        // at position 0.
        assertEquals("fresh today", text(row(comments, 1), R.id.comment_content));
        assertEquals(View.VISIBLE, page.findViewById(R.id.cate_party_favour_user_1).getVisibility());
        // The long press on the commenter's portrait puts the mention in the draft: the sent
        // comment must read "@baker thanks" and name baker in its mention list.
        row(comments, 1).findViewById(R.id.portrait).performLongClick();
        ((EditText) page.findViewById(R.id.et_content)).append("thanks");
        page.findViewById(R.id.send).performClick();
        Host.waitFor(() -> rows(comments) == 2);
        assertEquals(2, rows(comments));
        assertMentioned("@baker thanks");
        // Me liking adds a second liker cell next to baker's.
        page.findViewById(R.id.cate_party_detail_favour).performClick();
        Host.waitFor(() -> page.findViewById(R.id.cate_party_favour_user_2).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, page.findViewById(R.id.cate_party_favour_user_2).getVisibility());
        // The label of the sheet's second button depends on whether me has collected the post;
        // item 0 collects, and after that item 1 deletes and closes the page.
        option(page);
        assertEquals("收藏", text(sheet(R.id.action_sheet_btn_2), R.id.item_action_sheet_txv));
        sheet(R.id.action_sheet_btn_2).performItemClick(null, 0, 0);
        // The toast is awaited before the server is asked, so hadcollect is read after the request
        // has finished.
        Host.waitFor(() -> "Collected".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(show().getJSONObject("data").getBoolean("hadcollect"));
        option(page);
        assertEquals("已收藏", text(sheet(R.id.action_sheet_btn_2), R.id.item_action_sheet_txv));
        sheet(R.id.action_sheet_btn_2).performItemClick(null, 1, 0);
        Host.waitFor(page::isFinishing);
        assertTrue(page.isFinishing() && show().getInt("recode") != 0);
    }

    @Test
    public void detailDropsSentMentionsAndLikersWhoLeft() throws Exception {
        click(all, 0, R.id.content_img, Host::started);
        ShaiShaiDetailActivity page = Host.follow(ShaiShaiDetailActivity.class);
        Host.waitFor(() -> rows(page.findViewById(R.id.list)) > 0);
        // A mention followed by two sends: only the first send carries it, so the latest comment,
        // from the second send, has an empty mention list.
        row(page.findViewById(R.id.list), 1).findViewById(R.id.portrait).performLongClick();
        send(page, "thanks");
        send(page, "second");
        assertEquals(0, comments(server, me, soup).getJSONObject(0).getJSONArray("atinfolist").length());
        // The cell is held before liking, so the same view is checked as it appears and then,
        // after the unlike, is set to GONE.
        View second = page.findViewById(R.id.cate_party_favour_user_2);
        page.findViewById(R.id.cate_party_detail_favour).performClick();
        Host.waitFor(() -> second.getVisibility() == View.VISIBLE);
        page.findViewById(R.id.cate_party_detail_favour).performClick();
        Host.waitFor(() -> second.getVisibility() == View.GONE);
        assertEquals(View.GONE, second.getVisibility());
    }

    @Test
    public void detailAsksForTheNextCommentsOnceWhileTheyLoad() throws Exception {
        // Ten more comments by baker make eleven in all, one more than the ten rows the detail
        // shows first.
        for (int i = 0; i < 10; i++) {
            call(server, baker, "2007", "tagid", "" + soup, "type", "3", "content", "c" + i, "atlist", "");
        }
        click(all, 0, R.id.content_img, Host::started);
        ShaiShaiDetailActivity page = Host.follow(ShaiShaiDetailActivity.class);
        ListView comments = page.findViewById(R.id.list);
        Host.waitFor(() -> rows(comments) == 10);
        // Selecting the last row puts the list at its end, where an idle scroll state asks for the
        // next comments.
        comments.setSelection(comments.getCount() - 1);
        Host.advance(20);
        // the user stops at the end twice before the next page comes
        for (int i = 0; i < 2; i++) {
            // The scroll listener is called directly, twice, before the first request can finish.
            shadowOf(comments).getOnScrollListener().onScrollStateChanged(comments, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        }
        boolean[] asked = {false}; // runs after the page requests, on their serial executor
        AsyncTask.SERIAL_EXECUTOR.execute(() -> asked[0] = true);
        // The marker has run, the main looper is idle and the rows have grown, so the count is
        // settled before it is asserted.
        Host.waitFor(() -> asked[0] && shadowOf(Looper.getMainLooper()).isIdle() && rows(comments) > 10);
        // Eleven rows means the next page was added once; a second request for it would add more
        // rows.
        assertEquals(11, rows(comments));
    }

    @Test
    public void aLikersStripOfTenGivesAViewForEachCell() {
        // Ten empty likers; each view is requested without a view to reuse, and none may be null.
        List<FavourInfo> likers = new ArrayList<>();
        for (int i = 0; i < 10; i++) likers.add(new FavourInfo());
        FavoriteHorizontalAdapter strip = new FavoriteHorizontalAdapter(feed, LayoutInflater.from(feed), likers);
        for (int i = 0; i < strip.getCount(); i++) assertNotNull(strip.getView(i, null, all));
    }

    @Test
    public void commentScreenPostsWithMentionsAndHandsTheCountBack() throws Exception {
        // The comment button opens the comment screen, where the first comment sits at position 0.
        click(all, 0, R.id.btn_comment, Host::started);
        CommentActivity screen = Host.follow(CommentActivity.class);
        Host.waitFor(() -> rows(screen.findViewById(R.id.list)) > 0);
        ListView comments = screen.findViewById(R.id.list);
        assertEquals("fresh today", text(row(comments, 0), R.id.comment_content));
        row(comments, 0).findViewById(R.id.portrait).performLongClick();
        // The rows also use R.id.comment_content for their text, so the input box is looked up
        // under the submit button's parent rather than across the whole screen.
        EditText box = ((View) screen.findViewById(R.id.comment_btn_submit).getParent()).findViewById(R.id.comment_content);
        shadowOf(screen).setCurrentFocus(box); // the user typed in the box
        box.append("agreed");
        screen.findViewById(R.id.comment_btn_submit).performClick();
        Host.waitFor(() -> rows(comments) == 2);
        assertEquals(2, rows(comments));
        assertMentioned("@baker agreed");
        // Back sets the screen's result, and handing that result to the feed is what moves the
        // row's comment count to 2.
        screen.onBackPressed();
        shadowOf(feed).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        Host.waitFor(() -> text(row(all, 0), R.id.btn_comment_text).equals("2"));
        assertEquals("2", text(row(all, 0), R.id.btn_comment_text));
    }

    @Test
    public void aRecycledCommentRowShowsNoPortraitForACommenterWithoutOne() throws Exception {
        // Only baker gets a picture, and me adds a second comment, so one of the two rows has a
        // portrait and the other does not.
        avatar(server, baker);
        call(server, me, "2007", "tagid", "" + soup, "type", "3", "content", "thanks", "atlist", "");
        click(all, 0, R.id.btn_comment, Host::started);
        ListView comments = Host.follow(CommentActivity.class).findViewById(R.id.list);
        Host.waitFor(() -> rows(comments) == 2);
        // Once the row view is bound again for the other comment, a portrait left over from
        // baker's row would fail the null check.
        assertNull(((ImageView) rebound(comments, 1, 0, R.id.portrait).findViewById(R.id.portrait)).getDrawable());
    }

    /**
     * Reads the newest comment from the server's listing; the content is trimmed so whitespace
     * around it does not count, and the first mentioned user must be baker.
     */
    private void assertMentioned(String content) throws Exception {
        JSONObject latest = comments(server, me, soup).getJSONObject(0);
        assertEquals(content, latest.getString("content").trim());
        assertEquals(baker, latest.getJSONArray("atinfolist").getJSONObject(0).getLong("userid"));
    }
}
