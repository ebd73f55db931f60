/*
 * Robolectric tests that drive the app's party lists (the parties tab of IndexActivity, the three
 * lists of MineActionActivity and a user's list in UserCenterActivity) against data seeded through
 * the PartyTestBase helpers. Each test seeds users and parties, builds an activity, polls
 * Host.waitFor until the lists hold rows, and then scrolls, pulls and clicks. The lists are found
 * through list() or listOf() and read through titles(). Screens that the lists open are checked
 * through the intents that Host.follow returns.
 */
package com.fenbelio.cate.party;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;

import com.fenbelio.cate.Host;
import com.fenbelio.cate.R;
import com.fenbelio.cate.bean.item.CatePartyLittleInfo;
import com.fenbelio.cate.ui.activity.CatePartyDetailActivity;
import com.fenbelio.cate.ui.activity.IndexActivity;
import com.fenbelio.cate.ui.activity.MineActionActivity;
import com.fenbelio.cate.ui.activity.UserCenterActivity;
import com.fenbelio.cate.ui.fragment.CatePartyListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The party lists: the parties tab in step with IndexActivity's action buttons, my parties, a user's parties. */
@RunWith(RobolectricTestRunner.class)
public class PartyListsTest extends PartyTestBase {

    @Test
    public void tabListsFollowTheActionButtonsAndOpenTheParty() throws Exception {
        String host = user("13800000010", "Host");
        long first = party(host, "Dumplings 0");
        // Together with the first party, this makes twelve parties by one organiser.
        for (int i = 1; i < 12; i++) party(host, "Dumplings " + i);
        call(host, "3019", "catepartyid", "" + first, "reason", "Rain");
        call(host, "2011", "type", "4", "tagid", "" + first);

        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        Host.waitFor(() -> !titles(list(index, 0)).isEmpty());
        // The list is fetched again after the wait, so the assertions read the list that is now
        // showing.
        ListView fresh = list(index, 0);
        // 11 open parties and the seeded official one, which leads the banner
        assertEquals(10, titles(fresh).size());
        assertEquals("Dumplings 11", titles(fresh).get(0));
        fresh.findViewById(R.id.list_head_cate_party_img_big).performClick();
        // The banner passes the party id in "extra_flag", and info() reads that party back from
        // the server so its title can be checked.
        long banner = Host.follow(CatePartyDetailActivity.class).getIntent().getLongExtra("extra_flag", 0);
        assertEquals("Imperial Feast", info(null, banner).get("title").getAsString());
        settleAtEnd(fresh);
        Host.waitFor(() -> titles(fresh).size() > 10);
        // Twelve is the eleven parties that are still open plus the seeded one.
        assertEquals(12, titles(fresh).size());
        pullToRefresh(fresh);
        Host.waitFor(() -> titles(fresh).size() < 12);
        // A pull drops the second page again and leaves only the first ten.
        assertEquals(10, titles(fresh).size());

        // the second button shows the old list (the cancelled party); a row opens its party
        ViewGroup buttons = index.getActionBar().getCustomView().findViewById(R.id.action_btns);
        ((RadioButton) buttons.getChildAt(1)).setChecked(true);
        ViewPager pager = index.findViewById(R.id.cate_party_viewpager);
        // Checking the second button alone moves the pager to page 1.
        assertEquals(1, pager.getCurrentItem());
        Host.waitFor(() -> !titles(list(index, 1)).isEmpty());
        assertEquals(List.of("Dumplings 0"), titles(list(index, 1)));
        // Position 1 is clicked, not 0, because 0 is the header row, as the spacer check in a
        // later test shows.
        list(index, 1).performItemClick(null, 1, 0);
        assertEquals(first, Host.follow(CatePartyDetailActivity.class).getIntent().getLongExtra("extra_flag", 0));
        // a swipe to the third page, the liked parties, checks the third button
        pager.setCurrentItem(2);
        assertTrue(((RadioButton) buttons.getChildAt(2)).isChecked());
        Host.waitFor(() -> !titles(list(index, 2)).isEmpty());
        assertEquals(List.of("Dumplings 0"), titles(list(index, 2)));
    }

    @Test
    public void myPartiesAndAUsersParties() throws Exception {
        String mine = login("13800000020");
        String other = user("13800000021", "Olga");
        // Eleven parties mean a first page of ten and one left for the next page, which is what
        // assertPaged expects.
        for (int i = 0; i < 11; i++) party(mine, "Mine");
        long joined = party(other, "Joined");
        long collected = party(other, "Collected");
        reviewed();
        apply(mine, joined);
        call(mine, "2019", "type", "4", "tagid", "" + collected);

        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        // The mine button is clicked only after its listener is set and the parties tab has
        // loaded.
        Host.waitFor(() -> index.findViewById(R.id.mine_cate_party).hasOnClickListeners() && !titles(list(index, 0)).isEmpty());
        ((RadioButton) ((ViewGroup) index.findViewById(R.id.index_tabs)).getChildAt(2)).setChecked(true);
        index.findViewById(R.id.mine_cate_party).performClick();
        MineActionActivity action = Host.follow(MineActionActivity.class);
        ((ViewPager) action.findViewById(R.id.mine_cate_party_pager)).setCurrentItem(2);
        Host.waitFor(() -> !titles(listOf(action, 0)).isEmpty() && !titles(listOf(action, 1)).isEmpty()
                && !titles(listOf(action, 2)).isEmpty());
        assertPaged(listOf(action, 0));
        assertEquals(List.of("Joined"), titles(listOf(action, 1)));
        assertEquals(List.of("Collected"), titles(listOf(action, 2)));

        // the organiser's icon on a party page opens the organiser's page, with a tab of her parties
        list(index, 0).performItemClick(null, 3, 0);
        CatePartyDetailActivity detail = Host.follow(CatePartyDetailActivity.class);
        Host.waitFor(() -> detail.findViewById(R.id.cate_party_detail_user_icon).hasOnClickListeners());
        detail.findViewById(R.id.cate_party_detail_user_icon).performClick();
        UserCenterActivity center = Host.follow(UserCenterActivity.class);
        Host.waitFor(() -> !titles(listOf(center, 0)).isEmpty());
        assertPaged(listOf(center, 0));
    }

    @Test
    public void aUsersPartiesPageOnceRefreshAndComeBack() throws Exception {
        // This test has no login; the user is added straight on the server, and her token comes
        // from tokenFor.
        long olga = server.addUser("13800000021", "secret1", "Olga");
        for (int i = 0; i < 11; i++) party(server.tokenFor(olga), "Olga's " + i);
        // The screen is built directly, with the user's id in "extra_data".
        UserCenterActivity center = Robolectric.buildActivity(UserCenterActivity.class,
                new Intent().putExtra("extra_data", olga)).setup().get();
        Host.waitFor(() -> titles(listOf(center, 0)).size() == 10);
        ListView lv = listOf(center, 0);
        // two stops at the end before the answer ask for the second page once; then the end-of-list logo
        settleAtEnd(lv);
        settleAtEnd(lv);
        Host.waitFor(() -> titles(lv).size() > 10);
        settleAtEnd(lv);
        // A further stop at the end, with nothing left to fetch, adds the logo as the one footer.
        Host.waitFor(() -> lv.getFooterViewsCount() == 1);
        // Eleven rows, not twelve, show that the two stops fetched the second page only once.
        assertEquals(11, titles(lv).size());
        // the spacer header and the logo open nothing
        lv.performItemClick(null, 0, 0);
        lv.performItemClick(null, lv.getCount() - 1, 0);
        // Clicking the header and the footer started no activity.
        assertFalse(Host.started());

        // a pull reloads the first page, without the logo, and paging goes on
        pullToRefresh(lv);
        Host.waitFor(() -> titles(lv).size() == 10);
        // The refreshed list comes back without the footer, so paging is possible again.
        assertEquals(0, lv.getFooterViewsCount());
        settleAtEnd(lv);
        Host.waitFor(() -> titles(lv).size() > 10);
        assertEquals(11, titles(lv).size());

        // the list's view made again (as a pager does) loads the first page
        Fragment list = center.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof CatePartyListFragment).findFirst().get();
        // Detaching and attaching the fragment destroys its view and makes it again.
        center.getSupportFragmentManager().beginTransaction().detach(list).commitNow();
        center.getSupportFragmentManager().beginTransaction().attach(list).commitNow();
        Host.waitFor(() -> titles(listOf(center, 0)).size() == 10);
        assertEquals(10, titles(listOf(center, 0)).size());
    }

    /**
     * The newest tab's view is made again, and the activity is then destroyed before the reload
     * answers.
     */
    @Test
    public void theNewestTabMadeAgainThenLeftBeforeItsAnswer() throws Exception {
        ActivityController<IndexActivity> home = Robolectric.buildActivity(IndexActivity.class).setup();
        Host.waitFor(() -> !titles(list(home.get(), 0)).isEmpty());
        FragmentManager fm = home.get().getSupportFragmentManager();
        // "android:switcher:<pager id>:<position>" is the tag that FragmentPagerAdapter gives its
        // fragments, so this finds page 0.
        Fragment newest = fm.findFragmentByTag("android:switcher:" + R.id.cate_party_viewpager + ":0");
        fm.beginTransaction().detach(newest).commitNow();
        fm.beginTransaction().attach(newest).commitNow();
        // The ListView is kept from the new view, so it can still be checked after the activity is
        // gone.
        ListView lv = newest.getView().findViewById(R.id.list);
        home.pause().stop().destroy();
        // The late answer still sets an adapter on the detached list.
        Host.waitFor(() -> lv.getAdapter() != null);
        // This test seeds no parties, so the seed's party is the only row.
        assertEquals(List.of("Imperial Feast"), titles(lv)); // the seed's official party
    }

    /** Ten of the eleven, and the eleventh after scrolling to the end. */
    private static void assertPaged(ListView lv) throws Exception {
        // Ten of the eleven come on the first page, and the scroll to the end brings the eleventh.
        assertEquals(10, titles(lv).size());
        settleAtEnd(lv);
        Host.waitFor(() -> titles(lv).size() > 10);
        assertEquals(11, titles(lv).size());
    }

    /** The list of the i-th CatePartyListFragment of an activity. */
    private static ListView listOf(FragmentActivity a, int i) {
        // The list is copied so that the filtering doesn't touch the manager's list; i counts only
        // the list fragments, in the manager's order.
        List<Fragment> lists = new ArrayList<>(a.getSupportFragmentManager().getFragments());
        lists.removeIf(f -> !(f instanceof CatePartyListFragment));
        return lists.get(i).getView().findViewById(R.id.list);
    }

    private static List<String> titles(ListView lv) {
        // Only CatePartyLittleInfo rows are kept, so the header and the logo are not counted in
        // the sizes asserted above.
        return rows(lv, CatePartyLittleInfo.class, CatePartyLittleInfo::getTitle);
    }
}
