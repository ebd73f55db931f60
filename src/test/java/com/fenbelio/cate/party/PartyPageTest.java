package com.fenbelio.cate.party;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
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
import com.fenbelio.cate.ui.activity.BuildCatePartyAssessActivity;
import com.fenbelio.cate.ui.activity.CatePartyAssessActivity;
import com.fenbelio.cate.ui.activity.CatePartyDetailActivity;
import com.fenbelio.cate.ui.activity.CatePartyInviteActivity;
import com.fenbelio.cate.ui.activity.CatePartyPassActivity;
import com.fenbelio.cate.ui.activity.EditUserInfoActivity;
import com.fenbelio.cate.ui.activity.IndexActivity;
import com.fenbelio.cate.ui.activity.TouchImageActivity;
import com.fenbelio.cate.ui.activity.UserCenterActivity;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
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

    @Test
    public void membersApplyCancelAndQuitAndTheOrganiserCancelsAndDelays() throws Exception {
        String vic = server.tokenFor(Host.loginAs(server, "13800000040", "Vic"));
        call(server, vic, "2003", "signature", "Hungry", "eat", "Anything");
        String olga = server.tokenFor(server.addUser("13800000041", "secret1", "Olga"));
        long id = party(server, olga, "Noodles");
        long own = party(server, vic, "My dinner");
        long late = party(server, vic, "Nobody came");

        // apply (the me tab has fetched the full profile the check needs), then withdraw
        CatePartyDetailActivity page = open(0, id);
        page.findViewById(R.id.cate_party_detail_apply).performClick();
        Host.run(800);
        assertEquals("Your application has been sent to the organiser", ShadowToast.getTextOfLatestToast());
        assertEquals(4, info(vic, id).get("crewTag").getAsInt());
        menu(page, "取消报名");
        assertEquals(3, info(vic, id).get("crewTag").getAsInt());
        // apply again, be taken in, then quit with a reason
        page.findViewById(R.id.cate_party_detail_apply).performClick();
        Host.run(800);
        call(server, olga, "3012", "catepartyapplyid", applicants(olga, id).get(0));
        page = open(0, id);
        assertEquals(View.VISIBLE, page.findViewById(R.id.cate_party_detail_phone_item).getVisibility());
        menu(page, "退出饭局");
        reason("Ill");
        assertEquals(3, info(vic, id).get("crewTag").getAsInt());

        // my own party: cancelled with a reason
        page = open(0, own);
        menu(page, "取消饭局");
        reason("Rain");
        assertEquals(6, info(vic, own).get("status").getAsInt());
        // nobody joined by the deadline: delayed; the organiser puts it off
        server.advanceClock(25 * HOUR);
        page = open(0, late);
        assertEquals(View.VISIBLE, page.findViewById(R.id.cate_party_detail_delay).getVisibility());
        page.findViewById(R.id.cate_party_detail_delay).performClick();
        Host.run(800);
        assertEquals(1, info(vic, late).get("status").getAsInt());
    }

    @Test
    public void organiserReviewsApplicantsAndInvitesUsers() throws Exception {
        String vic = server.tokenFor(Host.loginAs(server, "13800000050", "Vic"));
        long id = party(server, vic, "Barbecue");
        String[] guests = new String[12];
        long[] ids = new long[12];
        for (int i = 0; i < 12; i++) guests[i] = server.tokenFor(ids[i] = server.addUser("138000001" + (10 + i), "secret1", "Guest" + i));
        call(server, guests[0], "3011", "catepartyid", "" + id);
        call(server, guests[1], "3011", "catepartyid", "" + id);
        call(server, vic, "2044", "userid", "" + ids[2]);

        CatePartyDetailActivity page = open(0, id);
        assertEquals(3, icons(page, R.id.cate_party_enroll_icon_list));
        ((ViewGroup) ((ViewGroup) page.findViewById(R.id.cate_party_enroll_icon_list)).getChildAt(0)).getChildAt(1).performClick();
        CatePartyPassActivity pass = Host.follow(CatePartyPassActivity.class);
        Host.run(1000);
        ListView rows = pass.findViewById(R.id.list);
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.cate_party_apply_ok).performClick();
        Host.run(800);
        assertEquals("Guest0 has joined the party", ShadowToast.getTextOfLatestToast());
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.cate_party_apply_cancel).performClick();
        Host.run(800);
        assertEquals("The application has been declined", ShadowToast.getTextOfLatestToast());
        pass.onBackPressed();
        shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivityForResult().intent,
                shadowOf(pass).getResultCode(), shadowOf(pass).getResultIntent());
        Host.run(1000);
        assertEquals(3, icons(page, R.id.cate_party_crew_icon_list));
        assertEquals(1, icons(page, R.id.cate_party_enroll_icon_list));

        // invite: all other users in pages of ten, or only those I follow
        page.findViewById(R.id.cate_party_detail_invite).performClick();
        CatePartyInviteActivity invite = Host.follow(CatePartyInviteActivity.class);
        Host.run(1000);
        ListView users = invite.findViewById(R.id.list);
        assertEquals(11, users.getAdapter().getCount());
        settleAtEnd(users);
        Host.run(1000);
        assertEquals(15, users.getAdapter().getCount());
        ((CheckBox) users.getAdapter().getView(0, null, users).findViewById(R.id.cate_party_invite_follow)).setChecked(true);
        Host.run(1000);
        assertEquals(2, users.getAdapter().getCount());
        users.getAdapter().getView(1, null, users).findViewById(R.id.cate_party_invite_btn).performClick();
        Host.run(800);
        assertEquals("Invitation sent", ShadowToast.getTextOfLatestToast());
        // the invited user who applies joins at once
        call(server, guests[2], "3011", "catepartyid", "" + id);
        assertEquals(2, info(guests[2], id).get("crewTag").getAsInt());
    }

    @Test
    public void crewAssessesAFinishedPartyAndReadsTheAssessments() throws Exception {
        String vic = server.tokenFor(Host.loginAs(server, "13800000060", "Vic"));
        long gus = server.addUser("13800000061", "secret1", "Gus");
        long id = party(server, vic, "Tasting");
        call(server, server.tokenFor(gus), "3011", "catepartyid", "" + id);
        call(server, vic, "3012", "catepartyapplyid", applicants(vic, id).get(0));
        CatePartyDetailActivity page = open(0, id);
        assertEquals(View.GONE, page.findViewById(R.id.cate_party_detail_assess).getVisibility());

        server.advanceClock(52 * HOUR);
        page = open(0, id);
        assertEquals(View.VISIBLE, page.findViewById(R.id.cate_party_detail_show_assess).getVisibility());
        page.findViewById(R.id.cate_party_detail_assess).performClick();
        BuildCatePartyAssessActivity build = Host.follow(BuildCatePartyAssessActivity.class);
        ListView lv = build.findViewById(R.id.cate_party_assess_list);
        View head = lv.getAdapter().getView(0, null, lv), foot = lv.getAdapter().getView(2, null, lv);
        for (int bar : new int[] {R.id.assess_rating_produce, R.id.assess_rating_envi, R.id.assess_rating_serve}) {
            ((RatingBar) head.findViewById(bar)).setRating(4);
        }
        ((RatingBar) lv.getAdapter().getView(1, null, lv).findViewById(R.id.cate_party_assess_rating)).setRating(5);
        ((RatingBar) foot.findViewById(R.id.assess_rating_all)).setRating(3);
        ((EditText) foot.findViewById(R.id.cate_party_assess_cost)).setText("90");
        ((EditText) foot.findViewById(R.id.cate_party_assess_content)).setText("Great broth");
        foot.findViewById(R.id.cate_party_assess_img_1).performClick();
        ListView source = first(dialog(), ListView.class);
        File png = File.createTempFile("dish", ".png");
        Files.write(png.toPath(), PNG);
        source.performItemClick(null, 1, 0);
        shadowOf(build).receiveResult(shadowOf(build).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(png)));
        foot.findViewById(R.id.cate_party_assess_submit).performClick();
        Host.run(1500);
        assertEquals("Thank you for your assessment", ShadowToast.getTextOfLatestToast());
        assertTrue(build.isFinishing());

        // the assessment page: the asset, the base URL and id it is given, its bridge
        page.findViewById(R.id.cate_party_detail_show_assess).performClick();
        CatePartyAssessActivity assess = Host.follow(CatePartyAssessActivity.class);
        WebView web = first(assess.getWindow().getDecorView(), WebView.class);
        assertEquals("file:///android_asset/cate_party_assess/cate_party_assess.html", shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        assertEquals("javascript:setId('" + id + "')", shadowOf(web).getLastLoadedUrl());
        // what the page reads there: base URL + 3024 with the id
        JsonObject a = call(server, null, "3024", "catepartyid", "" + id).getAsJsonObject("data")
                .getAsJsonArray("assesslist").get(0).getAsJsonObject();
        assertEquals("Vic 3 Great broth 1", a.get("username").getAsString() + " " + a.get("level") + " "
                + a.get("content").getAsString() + " " + a.getAsJsonArray("photos").size());
        Object bridge = shadowOf(web).getJavascriptInterface("assess");
        js(bridge, "userIconClick", "" + gus);
        js(bridge, "setFlag", "0");
        Host.run(100);
        assertEquals(gus, Host.follow(UserCenterActivity.class).getIntent().getLongExtra("extra_data", 0));
        assess.onBackPressed();
        assertEquals("javascript:close('')", shadowOf(web).getLastLoadedUrl());
        assertFalse(assess.isFinishing());
    }

    @Test
    public void crewOnlyCommentsProfileCheckAndRefusedApplications() throws Exception {
        String vic = server.tokenFor(Host.loginAs(server, "13800000070", "Vic"));
        String olga = server.tokenFor(server.addUser("13800000071", "secret1", "Olga"));
        long id = party(server, olga, "Full house");
        call(server, olga, "2007", "type", "4", "tagid", "" + id, "commenttype", "2", "content", "Crew secret", "atlist", "");
        call(server, olga, "2007", "type", "4", "tagid", "" + id, "commenttype", "1", "content", "Hello", "atlist", "");

        // an outsider: public comments only, no crew tab, and the server keeps the crew's to the crew
        CatePartyDetailActivity page = open(0, id);
        assertEquals(List.of("Hello"), comments(page));
        assertEquals(View.GONE, page.findViewById(R.id.cate_party_comment_radio_2).getVisibility());
        assertEquals(1, call(server, vic, "2008", "type", "4", "tagid", "" + id, "commenttype", "2").get("recode").getAsInt());
        // an incomplete profile (no signature, no eating habits) is sent to be completed
        page.findViewById(R.id.cate_party_detail_apply).performClick();
        dialog().findViewById(R.id.confirm_right).performClick();
        assertEquals(EditUserInfoActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());

        // the organiser can't apply to her own party, nor anyone to a full one
        assertEquals("You are already in this party", call(server, olga, "3011", "catepartyid", "" + id).get("msg").getAsString());
        String last = null;
        for (int i = 0; i < 9; i++) {
            last = server.tokenFor(server.addUser("138000002" + (10 + i), "secret1", "Guest" + i));
            call(server, last, "3011", "catepartyid", "" + id);
            call(server, olga, "3012", "catepartyapplyid", applicants(olga, id).get(0));
        }
        call(server, vic, "2003", "signature", "Hungry", "eat", "Anything");
        index = null;
        page = open(0, id);
        page.findViewById(R.id.cate_party_detail_apply).performClick();
        Host.run(800);
        assertEquals("This party is full", ShadowToast.getTextOfLatestToast());
        // once a place is free: apply, be taken in, and read the crew's comments
        call(server, last, "3020", "catepartyid", "" + id, "reason", "Busy");
        page.findViewById(R.id.cate_party_detail_apply).performClick();
        Host.run(800);
        call(server, olga, "3012", "catepartyapplyid", applicants(olga, id).get(0));
        page = open(0, id);
        ((RadioButton) page.findViewById(R.id.cate_party_comment_radio_2)).setChecked(true);
        Host.run(800);
        assertEquals(List.of("Crew secret"), comments(page));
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

    private JsonObject info(String token, long id) throws Exception {
        return call(server, token, "3024", "catepartyid", "" + id).getAsJsonObject("data");
    }

    /** The ids of a party's pending applications, as its organiser sees them. */
    private List<String> applicants(String token, long id) throws Exception {
        List<String> out = new ArrayList<>();
        JsonObject d = call(server, token, "3003", "catepartyid", "" + id).getAsJsonObject("data");
        d.getAsJsonArray("catepartyapplylist").forEach(e -> out.add(e.getAsJsonObject().get("idx").getAsString()));
        return out;
    }

    /** Picks an entry of the page's menu (the action sheet). */
    private static void menu(CatePartyDetailActivity page, String entry) throws Exception {
        page.getActionBar().getCustomView().findViewById(R.id.option).performClick();
        assertTrue(entry, clickText(dialog(), entry));
        Host.run(800);
    }

    /** Gives the reason the dialog asks for. */
    private static void reason(String text) throws Exception {
        MaterialDialog d = (MaterialDialog) ShadowDialog.getLatestDialog();
        d.getInputEditText().setText(text);
        d.getActionButton(DialogAction.POSITIVE).performClick();
        Host.run(1000);
    }

    /** A call of the page's script to the app's bridge. */
    private static void js(Object bridge, String method, String arg) throws Exception {
        java.lang.reflect.Method m = bridge.getClass().getMethod(method, String.class);
        m.setAccessible(true);
        m.invoke(bridge, arg);
    }

    private static <T extends View> T first(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T w = first(((ViewGroup) v).getChildAt(i), type);
            if (w != null) return w;
        }
        return null;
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
