/*
 * Robolectric tests of the party page, CatePartyDetailActivity, and the screens it opens:
 * applicant review, invitations, @-mentions, the assessment form and the assessment web page.
 * Every test seeds data through the PartyTestBase helpers and then goes through open(). open()
 * builds an IndexActivity once, keeps it in index, clicks the party's row and keeps the detail
 * screen it opens in page. tap, menu, shown, seen, icons and comments all act on that page, so
 * open must run first. Server state is checked through call() and info() with a user's token. A
 * result from a child activity reaches the page only when it is passed by hand with receiveResult.
 */
package com.fenbelio.cate.party;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.*;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fenbelio.cate.AppContext;
import com.fenbelio.cate.Host;
import com.fenbelio.cate.R;
import com.fenbelio.cate.bean.item.CatePartyApplyInfo;
import com.fenbelio.cate.bean.item.CatePartyInfo;
import com.fenbelio.cate.bean.item.CatePartyLittleInfo;
import com.fenbelio.cate.bean.item.AssessUserInfo;
import com.fenbelio.cate.bean.item.CommentInfo;
import com.fenbelio.cate.bean.item.UserInfo;
import com.fenbelio.cate.bean.tmpBean.UserIconBean;
import com.fenbelio.cate.ui.activity.*;
import com.fenbelio.cate.ui.adapter.CatePartyBuildAssessListAdapter;
import com.fenbelio.cate.ui.adapter.UserIconListAdapter;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The party page (CatePartyDetailActivity) and what its viewers, crew and organiser do there. */
@RunWith(RobolectricTestRunner.class)
public class PartyPageTest extends PartyTestBase {

    /**
     * This is made on the first open() and reused afterwards; setting it to null makes the next
     * open() build a new one.
     */
    private IndexActivity index;
    /**
     * This is the detail screen from the latest open(), or one that a test rebuilt and assigned;
     * every page helper reads it.
     */
    private CatePartyDetailActivity page;

    @Test
    public void pageShowsThePartyAndTakesLikesCommentsAndCollects() throws Exception {
        String vic = login("13800000030");
        long olgaId = server.addUser("13800000031", "secret1", "Olga");
        String olga = server.tokenFor(olgaId);
        long id = party(olga, "Hot pot night");
        reviewed();
        call(olga, "2011", "type", "4", "tagid", "" + id);
        comment(olga, id, 1, "Welcome");
        call(vic, "2044", "userid", "" + olgaId);

        open(id);
        // The wait ends only when the seeded like count and comment show, so the page has loaded
        // both.
        Host.waitFor(() -> shown(R.id.favour_num).equals("1") && !comments().isEmpty());
        assertEquals("Hot pot night", shown(R.id.cate_party_detail_title));
        assertEquals("Jade Garden Restaurant", shown(R.id.cate_party_detail_hotel));
        assertEquals("人均花费：80.0元", shown(R.id.cate_party_detail_cost));
        Host.advance(1000);
        // One second of simulated time has passed, and the countdown then starts at 23 hours.
        assertTrue(shown(R.id.cate_party_detail_deadline).startsWith("报名剩余：23小时"));
        assertEquals(View.GONE, seen(R.id.cate_party_detail_seal));
        assertEquals(2, icons(R.id.cate_party_crew_icon_list)); // the strip's first cell, the organiser
        assertEquals("1", shown(R.id.favour_num));
        assertEquals(List.of("Welcome"), comments());

        // Each tap toggles the like: first 1 → 2, then back 2 → 1, and the server count follows
        // both times.
        tap(R.id.cate_party_detail_favour, () -> info(null, id).get("favournum").getAsInt() == 2);
        assertEquals("2", shown(R.id.favour_num));
        assertEquals(2, call(olga, "2012", "type", "4", "tagid", "" + id).getAsJsonObject("data").get("totalcount").getAsInt());
        tap(R.id.cate_party_detail_favour, () -> info(null, id).get("favournum").getAsInt() == 1);
        assertEquals("1", shown(R.id.favour_num));
        assertEquals(1, call(olga, "2012", "type", "4", "tagid", "" + id).getAsJsonObject("data").get("totalcount").getAsInt());

        // reply to a comment, with an @-mention of someone I follow
        ListView lv = page.findViewById(R.id.list);
        // Row 1 of the list is a comment row; clicking it opens a choice dialog, whose first entry
        // is picked.
        lv.getAdapter().getView(1, null, lv).findViewById(R.id.comment_item).performClick();
        ListView choices = ((MaterialDialog) ShadowDialog.getLatestDialog()).getListView();
        choices.performItemClick(choices.getAdapter().getView(0, null, choices), 0, 0);
        tap(R.id.at, this::started);
        AtUserListActivity at = Host.follow(AtUserListActivity.class);
        Host.waitFor(() -> ((ListView) at.findViewById(R.id.list)).getCount() > 0);
        ((ListView) at.findViewById(R.id.list)).performItemClick(null, 0, 0);
        // Robolectric doesn't deliver a finished activity's result, so the request intent,
        // REP_AT_USER and the picker's result intent are given to the page by hand.
        shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivityForResult().intent, AtUserListActivity.REP_AT_USER, shadowOf(at).getResultIntent());
        ((EditText) page.findViewById(R.id.cate_party_detail_comment)).append("see you");
        tap(R.id.cate_party_detail_comm_submit, () -> comments().size() == 2);
        // The sent text carries the reply prefix and the chosen mention in front of the typed
        // words.
        assertEquals(List.of("回复@Olga ：@Olga see you", "Welcome"), comments());

        // collect, then uncollect, from the menu
        menu("收藏", () -> held().isHadcollect());
        // Read through call 3022, the response's recode is 0 after collecting and 2 after
        // uncollecting.
        assertEquals(0, call(vic, "3022", "relation", "0", "collected", "1").get("recode").getAsInt());
        menu("已收藏", () -> !held().isHadcollect());
        assertEquals(2, call(vic, "3022", "relation", "0", "collected", "1").get("recode").getAsInt());

        tap(R.id.cate_party_detail_cover, this::started);
        // The image viewer receives a list holding only the party's one photo.
        assertEquals(List.of(info(null, id).get("photo").getAsString()),
                Host.follow(TouchImageActivity.class).getIntent().getStringArrayListExtra("extra_data"));
    }

    @Test
    public void memberIconsCountTheListGivenLater() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        UserIconListAdapter icons = new UserIconListAdapter(a, 5, new ArrayList<>(List.of(new UserIconBean())));
        icons.addData(List.of(new UserIconBean(), new UserIconBean(), new UserIconBean()));
        // The starting bean plus three added would make four, but "3/5" shows that only the three
        // added count.
        assertEquals("3/5", text(icons.getView(0, null, new ListView(a)).findViewById(R.id.cate_party_crew_number)));
        icons.upData(new ArrayList<>(List.of(new UserIconBean(), new UserIconBean())));
        assertEquals("2/5", text(icons.getView(0, null, new ListView(a)).findViewById(R.id.cate_party_crew_number)));
    }

    @Test
    public void membersApplyWithdrawAndQuitAndTheOrganiserCancelsAndDelays() throws Exception {
        // Filling signature and eating habits first lets the later applications pass the profile
        // check.
        String vic = login("13800000040");
        call(vic, "2003", "signature", "Hungry", "eat", "Anything");
        String olga = user("13800000041", "Olga");
        long id = party(olga, "Noodles");
        long late = party(vic, "Nobody came");
        reviewed();
        // This party is made after reviewed(), so it is still under review, which the seal shows.
        long own = party(vic, "My dinner");

        // my party, still under review: the seal says so, and I may cancel it with a reason
        open(own);
        assertEquals(View.VISIBLE, seen(R.id.cate_party_detail_seal));
        assertEquals(View.GONE, seen(R.id.cate_party_detail_invite));
        menu("取消饭局", () -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        // After a cancel with a reason, the server reports status 6 for the party.
        reason("Rain", () -> status(vic, own) == 6);
        assertEquals(6, status(vic, own));

        // the me tab has fetched the full profile the check before applying needs
        open(id);
        // A sent application sets crewTag 4, and a withdrawal sets it back to 3.
        tap(R.id.cate_party_detail_apply, () -> held().getCrewTag() == 4);
        assertEquals("Your application has been sent to the organiser", toast());
        assertEquals(4, crewTag(vic, id));
        menu("取消报名", () -> held().getCrewTag() == 3);
        assertEquals(3, crewTag(vic, id));
        tap(R.id.cate_party_detail_apply, () -> crewTag(vic, id) == 4);
        admit(olga, id);
        // The party is opened again after the admission, so the page shows what a crew member
        // sees, such as the phone row.
        open(id);
        assertEquals(View.VISIBLE, seen(R.id.cate_party_detail_phone_item));
        menu("退出饭局", () -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        reason("Ill", () -> crewTag(vic, id) == 3);
        assertEquals(3, crewTag(vic, id));

        // nobody joined by the deadline: delayed, and the organiser puts it off
        server.advanceClock(25 * HOUR);
        open(late);
        // The delay changes the party's status to 1.
        tap(R.id.cate_party_detail_delay, () -> status(vic, late) == 1);
        assertEquals(1, status(vic, late));
    }

    @Test
    public void organiserReviewsApplicantsAndInvitesUsers() throws Exception {
        String vic = login("13800000050");
        long id = party(vic, "Barbecue");
        reviewed();
        String[] guests = new String[12];
        // Twelve guests give more candidates than the invite list's first page of ten.
        for (int i = 0; i < 12; i++) guests[i] = user("138000001" + (10 + i), "Guest" + i);
        apply(guests[0], id);
        apply(guests[1], id);
        call(vic, "2044", "userid", "" + idOf(guests[2]));

        open(id);
        // Strip counts run one above the people in them: two applicants give 3 here, and later
        // none gives 1.
        assertEquals(3, icons(R.id.cate_party_enroll_icon_list));
        ((ViewGroup) ((ViewGroup) page.findViewById(R.id.cate_party_enroll_icon_list)).getChildAt(0)).getChildAt(1).performClick();
        CatePartyPassActivity pass = Host.follow(CatePartyPassActivity.class);
        Host.waitFor(() -> ((ListView) pass.findViewById(R.id.list)).getCount() > 0);
        ListView rows = pass.findViewById(R.id.list);
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.cate_party_apply_ok).performClick();
        Host.waitFor(() -> rows.getCount() == 1);
        assertEquals("Guest0 has joined the party", toast());
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.cate_party_apply_cancel).performClick();
        Host.waitFor(() -> rows.getCount() == 0);
        assertEquals("The application has been declined", toast());
        pass.onBackPressed();
        shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivityForResult().intent,
                shadowOf(pass).getResultCode(), shadowOf(pass).getResultIntent());
        Host.waitFor(() -> icons(R.id.cate_party_crew_icon_list) == 3 && icons(R.id.cate_party_enroll_icon_list) == 1);
        assertEquals(3, icons(R.id.cate_party_crew_icon_list));
        assertEquals(1, icons(R.id.cate_party_enroll_icon_list));

        // candidates: all other users, ten a page, or only those I follow
        tap(R.id.cate_party_detail_invite, this::started);
        CatePartyInviteActivity invite = Host.follow(CatePartyInviteActivity.class);
        Host.waitFor(() -> ((ListView) invite.findViewById(R.id.list)).getCount() > 1);
        ListView users = invite.findViewById(R.id.list);
        // Eleven is the ten-row first page plus one; the second page raises it to fifteen.
        assertEquals(11, users.getAdapter().getCount());
        settleAtEnd(users);
        Host.waitFor(() -> users.getCount() > 11);
        assertEquals(15, users.getAdapter().getCount());
        ((CheckBox) users.getAdapter().getView(0, null, users).findViewById(R.id.cate_party_invite_follow)).setChecked(true);
        Host.waitFor(() -> users.getCount() < 15);
        assertEquals(2, users.getAdapter().getCount());
        users.getAdapter().getView(1, null, users).findViewById(R.id.cate_party_invite_btn).performClick();
        Host.waitFor(() -> toast().equals("Invitation sent"));
        assertEquals("Invitation sent", toast());
        apply(guests[2], id); // an invited user joins at once
        // crewTag 2 after applying shows the invited user joined at once, with no review.
        assertEquals(2, info(guests[2], id).get("crewTag").getAsInt());
    }

    @Test
    public void applicantRowsGoOnlyWhenDecidedEvenWithQuickTaps() throws Exception {
        String vic = login("13800000090");
        long id = party(vic, "Picnic");
        reviewed();
        String[] guests = new String[3];
        // Three guests apply, so the review list starts with three rows.
        for (int i = 0; i < 3; i++) apply(guests[i] = user("1380000009" + (i + 1), "Guest" + i), id);
        open(id);
        ((ViewGroup) ((ViewGroup) page.findViewById(R.id.cate_party_enroll_icon_list)).getChildAt(0)).getChildAt(1).performClick();
        CatePartyPassActivity pass = Host.follow(CatePartyPassActivity.class);
        ListView rows = pass.findViewById(R.id.list);
        Host.waitFor(() -> rows.getCount() == 3);
        // Guest0 is taken in, and Guest1 declined before the first answer is shown
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.cate_party_apply_ok).performClick();
        // The spin is bounded to 100 tries and ends once the server has admitted Guest0, so the
        // decline below is sent before the list may have updated.
        for (int i = 0; i < 100 && info(guests[0], id).get("crewTag").getAsInt() != 2; i++) Thread.onSpinWait();
        // Position 1 is still Guest1, because Guest0's row hasn't left the adapter yet.
        rows.getAdapter().getView(1, null, rows).findViewById(R.id.cate_party_apply_cancel).performClick();
        Host.waitFor(() -> rows.getCount() < 2);
        // Guest2 is the only row left: each decided row goes, and no other row goes with it.
        assertEquals(List.of("Guest2"), rows(rows, CatePartyApplyInfo.class, CatePartyApplyInfo::getUsername));
        // Guest2 withdraws: declining is refused and the row stays until a refresh
        call(guests[2], "3021", "catepartyid", "" + id);
        // The server refuses to decline a withdrawn application, so the row stays and count 1
        // holds.
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.cate_party_apply_cancel).performClick();
        Host.waitFor(() -> toast().equals("This application is no longer pending"));
        assertEquals(1, rows.getCount());
        pullToRefresh(rows);
        // The refresh finds no pending applications and shows the empty message.
        Host.waitFor(() -> toast().equals("Nothing here yet"));
        assertEquals("Nothing here yet", toast());
    }

    @Test
    public void crewAssessesAFinishedPartyAndReadsTheAssessments() throws Exception {
        String vic = login("13800000060");
        String gus = user("13800000061", "Gus");
        long id = party(vic, "Tasting");
        reviewed();
        apply(gus, id);
        admit(vic, id);
        open(id);
        // The assess button stays hidden while the party isn't finished.
        assertEquals(View.GONE, seen(R.id.cate_party_detail_assess));

        // After 52 hours the party counts as finished, and the assess button shows.
        server.advanceClock(52 * HOUR);
        open(id);
        tap(R.id.cate_party_detail_assess, this::started);
        BuildCatePartyAssessActivity build = Host.follow(BuildCatePartyAssessActivity.class);
        ListView lv = build.findViewById(R.id.cate_party_assess_list);
        // The form's list has a head at 0 with the three ratings, the one crew member's row at 1
        // and a foot at 2 with the overall rating, cost, text and photo slots.
        View head = lv.getAdapter().getView(0, null, lv), foot = lv.getAdapter().getView(2, null, lv);
        for (int bar : new int[] {R.id.assess_rating_produce, R.id.assess_rating_envi, R.id.assess_rating_serve}) {
            ((RatingBar) head.findViewById(bar)).setRating(4);
        }
        ((RatingBar) lv.getAdapter().getView(1, null, lv).findViewById(R.id.cate_party_assess_rating)).setRating(5);
        ((RatingBar) foot.findViewById(R.id.assess_rating_all)).setRating(3);
        foot.findViewById(R.id.cate_party_assess_submit).performClick(); // no cost yet
        // Submitting without a cost is refused with this message, and the form stays open.
        assertEquals(build.getString(R.string.msg_cate_party_cost_null), toast());
        ((EditText) foot.findViewById(R.id.cate_party_assess_cost)).setText("90");
        ((EditText) foot.findViewById(R.id.cate_party_assess_content)).setText("Great broth");
        // A real PNG file is written because the picked picture is read from its URI.
        File png = File.createTempFile("dish", ".png");
        Files.write(png.toPath(), PNG);
        // the second slot's picker is cancelled, then the first slot's picture is picked again: one photo
        for (int slot : new int[] {R.id.cate_party_assess_img_1, R.id.cate_party_assess_img_2, R.id.cate_party_assess_img_1}) {
            foot.findViewById(slot).performClick();
            if (slot == R.id.cate_party_assess_img_2) {
                // Cancelling the second slot's dialog starts no picker, so the loop skips the
                // result step for it.
                ShadowDialog.getLatestDialog().cancel();
                continue;
            }
            first(dialog(), ListView.class).performItemClick(null, 1, 0); // from the gallery
            // The gallery's answer is given by hand: RESULT_OK with the file's URI as data.
            shadowOf(build).receiveResult(shadowOf(build).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                    new Intent().setData(Uri.fromFile(png)));
        }
        foot.findViewById(R.id.cate_party_assess_submit).performClick();
        Host.waitFor(build::isFinishing);
        assertEquals("Thank you for your assessment", toast());
        assertTrue(build.isFinishing());

        // the assessment page: the asset, the base URL and id given to it, its bridge
        tap(R.id.cate_party_detail_show_assess, this::started);
        CatePartyAssessActivity assess = Host.follow(CatePartyAssessActivity.class);
        WebView web = first(assess.getWindow().getDecorView(), WebView.class);
        assertEquals("file:///android_asset/cate_party_assess/cate_party_assess.html", shadowOf(web).getLastLoadedUrl());
        // Robolectric's WebView loads no page, so the page's end is signalled by hand; the
        // activity then loads the setId script with the party id.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        assertEquals("javascript:setId('" + id + "')", shadowOf(web).getLastLoadedUrl());
        // what the page reads: the base URL + 3024 with that id
        JsonObject a = info(null, id).getAsJsonArray("assesslist").get(0).getAsJsonObject();
        // The expected string holds the assessor's name, a level of 3 from the overall rating, the
        // text, and one photo, which shows the slot picked again replaced the first picture.
        assertEquals("Vic 3 Great broth 1", a.get("username").getAsString() + " " + a.get("level") + " "
                + a.get("content").getAsString() + " " + a.getAsJsonArray("photos").size());
        Object bridge = shadowOf(web).getJavascriptInterface("assess");
        // The script bridge is called by reflection, in the same way the page's script would call
        // it.
        js(bridge, "userIconClick", "" + idOf(gus));
        js(bridge, "setFlag", "0");
        Host.waitFor(this::started);
        // The started user page gets the clicked user's id in "extra_data".
        assertEquals(idOf(gus), Host.follow(UserCenterActivity.class).getIntent().getLongExtra("extra_data", 0));
        assess.onBackPressed();
        // Back doesn't finish the screen; it passes close('') to the page script instead.
        assertEquals("javascript:close('')", shadowOf(web).getLastLoadedUrl());
        assertFalse(assess.isFinishing());
    }

    @Test
    public void aRecycledAssessRowShowsItsOwnUsersStars() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        List<AssessUserInfo> users = List.of(new AssessUserInfo(), new AssessUserInfo());
        // The adapter keeps the list of users it is given, so the test can check each user's level
        // after rating.
        CatePartyBuildAssessListAdapter adapter = new CatePartyBuildAssessListAdapter(a, users);
        View row = adapter.getView(0, null, new ListView(a));
        RatingBar bar = row.findViewById(R.id.cate_party_assess_rating);
        bar.setRating(5);
        // Row 0's view is reused for position 1, so the same bar has to show the second user's
        // stars.
        adapter.getView(1, row, new ListView(a));
        assertEquals(0, bar.getRating(), 0);
        assertEquals(5, users.get(0).getLevel());
        // The 5 stays with the first user, and rebinding the view doesn't give it to the second.
        assertEquals(0, users.get(1).getLevel());
    }

    @Test
    public void crewOnlyCommentsProfileCheckAndRefusedApplications() throws Exception {
        String vic = login("13800000070");
        String olga = user("13800000071", "Olga");
        long id = party(olga, "Full house");
        reviewed();
        // One comment is saved with commenttype 2, shown later only to the crew, and one with
        // commenttype 1, shown to everyone.
        comment(olga, id, 2, "Crew secret");
        comment(olga, id, 1, "Hello");

        // an outsider: public comments, no crew tab, and the server keeps the crew's comments to the crew
        open(id);
        Host.waitFor(() -> !comments().isEmpty());
        assertEquals(List.of("Hello"), comments());
        assertEquals(View.GONE, seen(R.id.cate_party_comment_radio_2));
        // The server answers recode 1 when an outsider asks for the crew comments.
        assertEquals(1, call(vic, "2008", "type", "4", "tagid", "" + id, "commenttype", "2").get("recode").getAsInt());
        // no signature nor eating habits yet: sent to complete the profile
        tap(R.id.cate_party_detail_apply, () -> dialog().findViewById(R.id.confirm_right) != null);
        dialog().findViewById(R.id.confirm_right).performClick();
        // Confirming the dialog opens the profile editor.
        assertEquals(EditUserInfoActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());

        // the organiser can't apply to her party, nor anyone to a full one
        assertEquals("You are already in this party", apply(olga, id).get("msg").getAsString());
        String last = null;
        for (int i = 0; i < 9; i++) {
            // Nine guests apply and are admitted one at a time, and the last is kept so it can
            // leave later.
            apply(last = user("138000002" + (10 + i), "Guest" + i), id);
            admit(olga, id);
        }
        call(vic, "2003", "signature", "Hungry", "eat", "Anything");
        // The next open builds a new IndexActivity instead of reusing the one with the profile
        // that had no signature.
        index = null;
        open(id);
        tap(R.id.cate_party_detail_apply, () -> toast().equals("This party is full"));
        assertEquals("This party is full", toast());
        // a place comes free: in the crew, the crew tab shows the crew's comments
        call(last, "3020", "catepartyid", "" + id, "reason", "Busy");
        // After a crew member leaves with a reason, a new application is accepted again.
        tap(R.id.cate_party_detail_apply, () -> crewTag(vic, id) == 4);
        admit(olga, id);
        open(id);
        Host.waitFor(() -> !comments().isEmpty());
        ((RadioButton) page.findViewById(R.id.cate_party_comment_radio_2)).setChecked(true);
        // The crew tab loads the crew-only comments, which the outsider never got.
        Host.waitFor(() -> comments().contains("Crew secret"));
        assertEquals(List.of("Crew secret"), comments());
    }

    @Test
    public void emptyPhoneIsSentToTheProfileAndTheClosedPageStopsItsCountdown() throws Exception {
        login("13800000095");
        long id = party(user("13800000096", "Olga"), "Dim sum");
        reviewed();
        open(id);
        // the keyboard's action key in the comment field comes with no key event
        ((EditText) page.findViewById(R.id.cate_party_detail_comment)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        UserInfo me = AppContext.getUserInfo();
        me.setSignature("Hungry");
        me.setEat("Anything");
        // Signature and eating habits are set, but the mobile number is empty, so applying stops
        // at the dialog.
        me.setMobile("");
        // A new page is built from the same intent after the profile changes, and it replaces page
        // for the helpers.
        ActivityController<CatePartyDetailActivity> held = Robolectric.buildActivity(CatePartyDetailActivity.class, page.getIntent()).setup();
        page = held.get();
        Host.waitFor(this::built);
        tap(R.id.cate_party_detail_apply, () -> dialog().findViewById(R.id.confirm_left) != null);
        // The left confirm button takes the user to the profile, and the page finishes.
        dialog().findViewById(R.id.confirm_left).performClick();
        assertTrue(page.isFinishing());
        held.pause().stop().destroy();
        // The text is read after the activity is destroyed; five more simulated seconds leave it
        // the same, so the countdown stopped.
        String left = shown(R.id.cate_party_detail_deadline);
        Host.advance(5000);
        assertEquals(left, shown(R.id.cate_party_detail_deadline));
    }

    /** Opens a party from the parties tab as a user does. */
    private void open(long id) throws Exception {
        // The tab is built and waited for only once; later opens reuse it until index is cleared.
        if (index == null) {
            index = Robolectric.buildActivity(IndexActivity.class).setup().get();
            Host.waitFor(() -> index.findViewById(R.id.mine_draft).hasOnClickListeners() && list(index, 0).getAdapter() != null);
        }
        ListView lv = list(index, 0);
        // Every row whose party id matches is clicked; rows of other types, such as headers, are
        // skipped.
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            Object o = lv.getAdapter().getItem(i);
            if (o instanceof CatePartyLittleInfo && ((CatePartyLittleInfo) o).getIdx() == id) lv.performItemClick(null, i, 0);
        }
        // The screen the click started becomes page, and the wait ends when built() holds.
        page = Host.follow(CatePartyDetailActivity.class);
        Host.waitFor(this::built);
    }

    /** The page shows the party and its crew, and to the organiser the applicants. */
    private boolean built() {
        // The page is built when the crew strip has cells and either the applicant section is
        // hidden or its strip has cells too.
        return icons(R.id.cate_party_crew_icon_list) > 0
                && (seen(R.id.cate_party_detail_enroll) == View.GONE || icons(R.id.cate_party_enroll_icon_list) > 0);
    }

    /** The party as the page holds it; its menu offers entries by it. */
    private CatePartyInfo held() {
        // The page's private field is read by reflection, so tests can wait on its flags.
        return ReflectionHelpers.getField(page, "catePartyInfo");
    }

    /** The latest start is one of the app's screens (not a device app, as the gallery is). */
    private boolean started() {
        // An activity from the app's own screens has a component; an implicit intent, such as the
        // gallery's, has none.
        return shadowOf(page).peekNextStartedActivity().getComponent() != null;
    }

    private void comment(String token, long id, int scope, String text) throws Exception {
        // The scope goes as "commenttype", with an empty "atlist", so no one is mentioned.
        call(token, "2007", "type", "4", "tagid", "" + id, "commenttype", "" + scope, "content", text, "atlist", "");
    }

    private int crewTag(String token, long id) throws Exception {
        // This is read with the given token, so it is that user's own tag for the party.
        return info(token, id).get("crewTag").getAsInt();
    }

    private int status(String token, long id) throws Exception {
        return info(token, id).get("status").getAsInt();
    }

    private long idOf(String token) throws Exception {
        // The user's id is taken from "data.idx" of the answer that call 2002 returns for that
        // token.
        return call(token, "2002").getAsJsonObject("data").get("idx").getAsLong();
    }

    private void tap(int id, Host.Condition until) throws Exception {
        page.findViewById(id).performClick();
        Host.waitFor(until);
    }

    private int seen(int id) {
        return page.findViewById(id).getVisibility();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast().toString();
    }

    private String shown(int id) {
        return text(page.findViewById(id));
    }

    private int icons(int strip) {
        // This counts the children of the strip's first child, the row that holds its cells.
        return ((ViewGroup) ((ViewGroup) page.findViewById(strip)).getChildAt(0)).getChildCount();
    }

    private List<String> comments() {
        return rows(page.findViewById(R.id.list), CommentInfo.class, CommentInfo::getContent);
    }

    /** Picks an entry of the page's menu (the action sheet). */
    private void menu(String entry, Host.Condition until) throws Exception {
        page.getActionBar().getCustomView().findViewById(R.id.option).performClick();
        // The entry text is also the failure message, so a missing entry is named in the failure.
        assertTrue(entry, clickText(dialog(), entry));
        Host.waitFor(until);
    }

    /** Gives the reason the dialog asks for. */
    private static void reason(String text, Host.Condition until) throws Exception {
        // This assumes the latest dialog is the MaterialDialog with an input field that asks for
        // the reason.
        MaterialDialog d = (MaterialDialog) ShadowDialog.getLatestDialog();
        d.getInputEditText().setText(text);
        d.getActionButton(DialogAction.POSITIVE).performClick();
        Host.waitFor(until);
    }

    /** A call of the page's script to the app's bridge. */
    private static void js(Object bridge, String method, String arg) throws Exception {
        Method m = bridge.getClass().getMethod(method, String.class);
        // The accessible flag lets the bridge's method be called even when its class isn't public.
        m.setAccessible(true);
        m.invoke(bridge, arg);
    }
}
