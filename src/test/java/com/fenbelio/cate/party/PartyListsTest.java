package com.fenbelio.cate.party;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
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

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.CateServer;

import static com.fenbelio.cate.party.Parties.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The parties tab: its three lists in step with IndexActivity's action buttons, banner, refresh, paging. */
@RunWith(RobolectricTestRunner.class)
public class PartyListsTest {

    private CateServer server;

    @Before
    public void setUp() throws Exception {
        server = Host.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void listsFollowTheActionButtonsAndOpenTheParty() throws Exception {
        String token = server.tokenFor(server.addUser("13800000010", "secret1", "Host"));
        long first = party(server, token, "Dumplings 0");
        for (int i = 1; i < 12; i++) party(server, token, "Dumplings " + i);
        call(server, token, "3019", "catepartyid", "" + first, "reason", "rain");

        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        Host.run(1500);
        ViewPager pager = index.findViewById(R.id.cate_party_viewpager);
        ListView fresh = list(index, 0);
        // 11 open parties and the official one: ten rows, the banner leads with the official party
        assertEquals(10, fresh.getAdapter().getCount() - 1);
        CatePartyLittleInfo top = (CatePartyLittleInfo) fresh.getAdapter().getItem(1);
        assertEquals("Dumplings 11", top.getTitle());
        fresh.findViewById(R.id.list_head_cate_party_img_big).performClick();
        long banner = Host.follow(CatePartyDetailActivity.class).getIntent().getLongExtra("extra_flag", 0);
        assertEquals("Imperial Feast", call(server, null, "3024", "catepartyid", "" + banner)
                .getAsJsonObject("data").get("title").getAsString());

        settleAtEnd(fresh);
        Host.run(1000);
        assertEquals(12, fresh.getAdapter().getCount() - 1);
        pullToRefresh(fresh);
        Host.run(1500);
        assertEquals(10, fresh.getAdapter().getCount() - 1);

        // the second action button shows the old list (the cancelled party)
        ((RadioButton) index.getActionBar().getCustomView().findViewById(R.id.action_btn_2)).setChecked(true);
        assertEquals(1, pager.getCurrentItem());
        Host.run(1000);
        ListView old = list(index, 1);
        assertEquals(1, old.getAdapter().getCount() - 1);
        old.performItemClick(null, 1, 0);
        assertEquals(first, Host.follow(CatePartyDetailActivity.class).getIntent().getLongExtra("extra_flag", 0));

        // and a swipe to the third page checks the third button
        pager.setCurrentItem(2);
        assertTrue(((RadioButton) index.getActionBar().getCustomView().findViewById(R.id.action_btn_3)).isChecked());
    }

    @Test
    public void myPartiesAndAUsersParties() throws Exception {
        long me = Host.loginAs(server, "13800000020", "Vic");
        String mine = server.tokenFor(me);
        String other = server.tokenFor(server.addUser("13800000021", "secret1", "Olga"));
        party(server, mine, "Mine");
        long joined = party(server, other, "Joined");
        long collected = party(server, other, "Collected");
        call(server, mine, "3011", "catepartyid", "" + joined);
        call(server, mine, "2019", "type", "4", "tagid", "" + collected);

        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        Host.run(1500);
        ((RadioButton) ((ViewGroup) index.findViewById(R.id.index_tabs)).getChildAt(2)).setChecked(true);
        index.findViewById(R.id.mine_cate_party).performClick();
        MineActionActivity action = Host.follow(MineActionActivity.class);
        ViewPager pager = action.findViewById(R.id.mine_cate_party_pager);
        pager.setCurrentItem(2);
        Host.run(1500);
        assertEquals(Arrays.asList("Mine"), titles(listOf(action, 0)));
        assertEquals(Arrays.asList("Joined"), titles(listOf(action, 1)));
        assertEquals(Arrays.asList("Collected"), titles(listOf(action, 2)));

        // the organiser's icon on a party page opens the organiser's page, whose party tab lists them
        list(index, 0).performItemClick(null, 2, 0);
        CatePartyDetailActivity detail = Host.follow(CatePartyDetailActivity.class);
        Host.run(1500);
        detail.findViewById(R.id.cate_party_detail_user_icon).performClick();
        UserCenterActivity center = Host.follow(UserCenterActivity.class);
        Host.run(1500);
        assertEquals(Arrays.asList("Collected", "Joined"), titles(listOf(center, 0)));
    }

    /** The party list of the i-th CatePartyListFragment of an activity. */
    private static ListView listOf(FragmentActivity a, int i) {
        int n = 0;
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof CatePartyListFragment && n++ == i) return f.getView().findViewById(R.id.list);
        }
        throw new AssertionError("no list " + i);
    }

    private static List<String> titles(ListView lv) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            Object o = lv.getAdapter().getItem(i);
            if (o instanceof CatePartyLittleInfo) out.add(((CatePartyLittleInfo) o).getTitle());
        }
        return out;
    }
}
