package com.fenbelio.cate.party;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fenbelio.cate.Host;
import com.fenbelio.cate.R;
import com.fenbelio.cate.bean.item.CatePartyLittleInfo;
import com.fenbelio.cate.bean.item.CommentInfo;
import com.fenbelio.cate.ui.activity.AtUserListActivity;
import com.fenbelio.cate.ui.activity.CatePartyDetailActivity;
import com.fenbelio.cate.ui.activity.IndexActivity;
import com.fenbelio.cate.ui.activity.TouchImageActivity;
import com.google.gson.JsonObject;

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

import static com.fenbelio.cate.party.Parties.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The party page (CatePartyDetailActivity) and what the crew and the organiser do there. */
@RunWith(RobolectricTestRunner.class)
public class PartyPageTest {

    private CateServer server;
    private IndexActivity index;

    @Before
    public void setUp() throws Exception {
        server = Host.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void pageShowsThePartyAndTakesLikesCommentsAndCollects() throws Exception {
        long me = Host.loginAs(server, "13800000030", "Vic");
        long host = server.addUser("13800000031", "secret1", "Olga");
        String olga = server.tokenFor(host);
        long id = party(server, olga, "Hot pot night");
        call(server, olga, "2011", "type", "4", "tagid", "" + id);
        call(server, olga, "2007", "type", "4", "tagid", "" + id, "commenttype", "1", "content", "Welcome", "atlist", "");
        call(server, server.tokenFor(me), "2044", "userid", "" + host);

        CatePartyDetailActivity page = open(0, id);
        assertEquals("Hot pot night", text(page, R.id.cate_party_detail_title));
        assertEquals("Jade Garden Restaurant", text(page, R.id.cate_party_detail_hotel));
        assertEquals("人均花费：80.0元", text(page, R.id.cate_party_detail_cost));
        Host.advance(1000);
        assertTrue(text(page, R.id.cate_party_detail_deadline).startsWith("报名剩余：23小时5"));
        assertEquals(View.GONE, page.findViewById(R.id.cate_party_detail_seal).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.cate_party_detail_apply).getVisibility());
        assertEquals(2, icons(page, R.id.cate_party_crew_icon_list)); // the organiser, after the header cell
        assertEquals("1", text(page, R.id.favour_num));
        assertEquals(List.of("Welcome"), comments(page));

        // like: the count and the server follow
        page.findViewById(R.id.cate_party_detail_favour).performClick();
        Host.run(800);
        assertEquals("2", text(page, R.id.favour_num));
        assertEquals(2, call(server, olga, "2012", "type", "4", "tagid", "" + id).getAsJsonObject("data").get("totalcount").getAsInt());

        // reply to a comment, with an @-mention picked from the people I follow
        ListView lv = page.findViewById(R.id.list);
        lv.getAdapter().getView(1, null, lv).findViewById(R.id.comment_item).performClick();
        MaterialDialog items = (MaterialDialog) ShadowDialog.getLatestDialog();
        ListView choices = items.getListView();
        choices.performItemClick(choices.getAdapter().getView(0, null, choices), 0, 0);
        page.findViewById(R.id.at).performClick();
        AtUserListActivity at = Host.follow(AtUserListActivity.class);
        Host.run(1000);
        ((ListView) at.findViewById(R.id.list)).performItemClick(null, 0, 0);
        Intent picked = shadowOf(at).getResultIntent();
        shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivityForResult().intent, 31, picked);
        EditText box = page.findViewById(R.id.cate_party_detail_comment);
        box.append("see you");
        page.findViewById(R.id.cate_party_detail_comm_submit).performClick();
        Host.run(1000);
        assertEquals(List.of("回复@Olga ：@Olga see you", "Welcome"), comments(page));

        // collect, then uncollect, from the menu
        page.getActionBar().getCustomView().findViewById(R.id.option).performClick();
        assertTrue(clickText(dialog(), "收藏"));
        Host.run(800);
        assertEquals(1, call(server, server.tokenFor(me), "3022", "relation", "0", "collected", "1")
                .getAsJsonObject("data").getAsJsonArray("catepartylist").size());
        page.getActionBar().getCustomView().findViewById(R.id.option).performClick();
        assertTrue(clickText(dialog(), "已收藏"));
        Host.run(800);
        assertEquals(2, call(server, server.tokenFor(me), "3022", "relation", "0", "collected", "1").get("recode").getAsInt());

        // the cover opens full screen
        page.findViewById(R.id.cate_party_detail_cover).performClick();
        TouchImageActivity image = Host.follow(TouchImageActivity.class);
        assertEquals(List.of(photoOf(id)), image.getIntent().getExtras().get("extra_data"));
    }

    // ------------------------------------------------------------------ helpers

    /** Opens a party from the parties tab (page 0 new, 1 old) as a user would. */
    private CatePartyDetailActivity open(int page, long id) throws Exception {
        if (index == null) {
            index = Robolectric.buildActivity(IndexActivity.class).setup().get();
            Host.run(1500);
        }
        ListView lv = list(index, page);
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            Object o = lv.getAdapter().getItem(i);
            if (o instanceof CatePartyLittleInfo && ((CatePartyLittleInfo) o).getIdx() == id) {
                lv.performItemClick(null, i, 0);
                CatePartyDetailActivity d = Host.follow(CatePartyDetailActivity.class);
                Host.run(1500);
                return d;
            }
        }
        throw new AssertionError("party " + id + " is not listed");
    }

    private String photoOf(long id) throws Exception {
        return call(server, null, "3024", "catepartyid", "" + id).getAsJsonObject("data").get("photo").getAsString();
    }

    private static int icons(CatePartyDetailActivity page, int strip) {
        return ((ViewGroup) ((ViewGroup) page.findViewById(strip)).getChildAt(0)).getChildCount();
    }

    private static List<String> comments(CatePartyDetailActivity page) {
        ListView lv = page.findViewById(R.id.list);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            Object o = lv.getAdapter().getItem(i);
            if (o instanceof CommentInfo) out.add(((CommentInfo) o).getContent());
        }
        return out;
    }
}
