/*
 * Drives the me tab and the profile editing screens under Robolectric against the test server held
 * by MineBase, logging in through Host and checking both the screens and the stored profile. Most
 * tests start from editor(), which logs in, opens EditUserInfoActivity and waits for its first
 * load. Sub-screens are reached with open(), and their results are handed back to the editor by
 * hand. Saves are answered asynchronously, so each step that sends one waits through saved() or
 * Host.waitFor before the next step or assertion runs.
 */
package com.fenbelio.cate.mine;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.*;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fenbelio.cate.AppContext;
import com.fenbelio.cate.Host;
import com.fenbelio.cate.R;
import com.fenbelio.cate.ui.activity.*;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The me tab and the profile editors. */
@RunWith(RobolectricTestRunner.class)
public class MineTest extends MineBase {

    @Test
    public void meTabLoggedOutOffersLoginAndRegister() throws Exception {
        // With no login the tab shows the skip layout, and each of its buttons must launch its own
        // screen for a result.
        IndexActivity index = meTab();
        assertEquals(View.VISIBLE, index.findViewById(R.id.skip_layout).getVisibility());
        index.findViewById(R.id.skip_login).performClick();
        // getNextStartedActivityForResult removes the entry it returns, so the next call sees the
        // register launch and not the login one again.
        assertEquals(LoginActivity.class.getName(), shadowOf(index).getNextStartedActivityForResult().intent.getComponent().getClassName());
        index.findViewById(R.id.skip_register).performClick();
        assertEquals(RegisterActivity.class.getName(), shadowOf(index).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void leavingBeforeTheProfileAnswersStillSavesIt() throws Exception {
        Host.loginAs(server, "13800000001", "Mei");
        meTab();
        // Kept only as a reference; the wait below passes once the app stores any new user-info
        // object, whatever its contents.
        Object before = AppContext.getUserInfo();
        // back to the app, which asks for the profile again, and away before the answer
        home.pause().resume().pause().stop().destroy();
        Host.waitFor(() -> AppContext.getUserInfo() != before);
        // The stored nickname shows that the profile answer was kept even though the activity was
        // already destroyed when it arrived.
        assertEquals("Mei", AppContext.getUserInfo().getNickname());
    }

    /** Logs in, opens the profile editor from the me tab and waits for its loads. */
    private EditUserInfoActivity editor() throws Exception {
        Host.loginAs(server, "13800000001", "Mei");
        EditUserInfoActivity e = open(meTab().findViewById(R.id.mine_edit_info), EditUserInfoActivity.class);
        // The nickname field equals the login name only after the profile request has answered, so
        // callers always start from a loaded screen.
        Host.waitFor(() -> text(e, R.id.edit_nickname).equals("Mei"));
        return e;
    }

    private static MaterialDialog dialog() {
        // Casts whatever dialog was shown last, so callers must have just opened a MaterialDialog
        // or this throws ClassCastException.
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** The editor gets back the result of the screen it opened and reloads. */
    private static void back(EditUserInfoActivity e) {
        // Pops the next queued launch-for-result and answers it as cancelled with no data, so it
        // works only while such a launch is still queued; Robolectric does not pass results
        // between activities by itself.
        shadowOf(e).receiveResult(shadowOf(e).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
    }

    /** Waits for the toast answering the save just sent (answers arrive only while the app runs). */
    private static void saved() throws InterruptedException {
        // Compares counts rather than text, so an answer whose message equals the previous toast
        // still ends the wait. The count is read after the triggering click.
        int toasts = ShadowToast.shownToastCount();
        Host.waitFor(() -> ShadowToast.shownToastCount() > toasts);
    }

    /** Types into the latest input dialog and confirms. */
    private static void input(String text) throws Exception {
        // dialog() is looked up again for each step, and both calls reach the same latest dialog.
        dialog().getInputEditText().setText(text);
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        saved();
    }

    @Test
    public void editProfileSavesEachKindOfFieldAtOnce() throws Exception {
        EditUserInfoActivity e = editor();
        // Each field goes through its own kind of picker (text input, list, date picker, address
        // dialog), and each save is awaited before the next row is clicked.
        e.findViewById(R.id.edit_nickname_item).performClick();
        input("Meimei");
        e.findViewById(R.id.edit_user_qq_item).performClick();
        input("123456");
        e.findViewById(R.id.edit_user_sex_item).performClick();
        ListView sexes = dialog().getListView();
        // Builds the row view for position 1 from the adapter and clicks it with position 1 and id
        // 1, which picks the second entry of the sex list.
        sexes.performItemClick(sexes.getAdapter().getView(1, null, sexes), 1, 1);
        saved();
        e.findViewById(R.id.edit_user_birthday_item).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so month 2 is March and the picker stands at 21 March
        // 1990, which the screen shows as 1990-03-21.
        date.updateDate(1990, 2, 21);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        saved();
        e.findViewById(R.id.edit_user_address_item).performClick();
        // Confirming without choosing keeps the dialog's starting selection, and the address
        // assertion below expects exactly that value.
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        saved();

        // A single profile read after all five saves shows that each save kept the fields sent
        // before it.
        JsonObject p = profile();
        assertEquals("Meimei", p.get("nickname").getAsString());
        assertEquals("123456", p.get("qq").getAsString());
        assertEquals("女", p.get("sex").getAsString());
        // The constellation is never entered; it is checked as the value stored for the chosen
        // birthday.
        assertEquals("白羊座", p.get("constellation").getAsString());
        assertEquals("1990-03-21", text(e, R.id.edit_user_birthday));
        assertEquals("广东省 广州市 天河区", p.get("address").getAsString());
        // The in-app user info must follow the edits as well, not only the stored profile.
        assertEquals("Meimei", AppContext.getUserInfo().getNickname());
    }

    @Test
    public void userNameIsSetOnceAndATakenOneIsRefused() throws Exception {
        // A second user, with their own token, claims "takenname" first, so the editor's attempt
        // collides with it.
        long other = server.addUser("13800000002", "secret1", "Bo");
        api(server.tokenFor(other), "2003", "username", "takenname");
        EditUserInfoActivity e = editor();
        e.findViewById(R.id.edit_user_name_item).performClick();
        input("takenname");
        assertEquals("This user name is taken", ShadowToast.getTextOfLatestToast());
        // After a refusal the arrows stay visible, so the name can still be edited.
        assertEquals(View.VISIBLE, e.findViewById(R.id.edit_user_name_arrows).getVisibility());
        e.findViewById(R.id.edit_user_name_item).performClick();
        input("meiname");
        assertEquals("meiname", profile().get("username").getAsString());
        // Once a name is accepted, the arrows hide and the row stops taking clicks, so a user name
        // is set only once.
        assertEquals(View.INVISIBLE, e.findViewById(R.id.edit_user_name_arrows).getVisibility());
        assertFalse(e.findViewById(R.id.edit_user_name_item).isClickable());
    }

    @Test
    public void changedMobileShowsAndPasswordAndRoleEditorsOpen() throws Exception {
        EditUserInfoActivity e = editor();
        RegisterActivity reg = open(e.findViewById(R.id.edit_user_phone_item), RegisterActivity.class);
        type(reg, R.id.reg_user_name, "13800000099");
        reg.findViewById(R.id.reg_verify_btn).performClick();
        // The server records the SMS code it sends for the new number, and the test types that
        // same code back.
        Host.waitFor(() -> server.lastSmsCode("13800000099") != null);
        type(reg, R.id.reg_verify, server.lastSmsCode("13800000099"));
        reg.findViewById(R.id.reg_submit).performClick();
        Host.waitFor(reg::isFinishing);
        assertTrue(reg.isFinishing());
        ShadowActivity.IntentForResult sent = shadowOf(e).getNextStartedActivityForResult();
        // Relays the register screen's own result code and intent to the editor's queued launch;
        // the phone field updates only after this hand-back.
        shadowOf(e).receiveResult(sent.intent, shadowOf(reg).getResultCode(), shadowOf(reg).getResultIntent());
        Host.waitFor(() -> text(e, R.id.edit_user_phone).equals("13800000099"));
        assertEquals("13800000099", text(e, R.id.edit_user_phone));
        e.findViewById(R.id.edit_user_password_item).performClick();
        // The password row reuses RegisterActivity, and the FIX_PW value in "extra_flag" selects
        // its mode.
        assertEquals(RegisterActivity.RegType.FIX_PW, shadowOf(e).getNextStartedActivityForResult().intent.getSerializableExtra("extra_flag"));
        e.findViewById(R.id.edit_user_role_item).performClick();
        // The role screen is started without asking for a result, so it is read from the plain
        // started-activity queue.
        assertEquals(SelectRoleActivity.class.getName(), shadowOf(e).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void favouriteDishesAreSavedAndShown() throws Exception {
        EditUserInfoActivity e = editor();
        EditEatInfoActivity eat = open(e.findViewById(R.id.edit_user_eat_item), EditEatInfoActivity.class);
        type(eat, R.id.edit_eat_one, "Dumplings");
        type(eat, R.id.edit_eat_two, "Hot pot");
        type(eat, R.id.edit_eat_three, "Noodles");
        // The confirm button lives in the action bar's custom view, not in the activity layout.
        eat.getActionBar().getCustomView().findViewById(R.id.ok).performClick();
        Host.waitFor(eat::isFinishing);
        assertTrue(eat.isFinishing());
        // The three dishes are stored as one comma-joined string, in field order.
        assertEquals("Dumplings,Hot pot,Noodles", profile().get("eat").getAsString());
        // The editor shows the new dishes only after it gets the result and reloads.
        back(e);
        Host.waitFor(() -> text(e, R.id.edit_user_eat).equals("Dumplings,Hot pot,Noodles"));
        assertEquals("Dumplings,Hot pot,Noodles", text(e, R.id.edit_user_eat));
    }

    @Test
    public void hobbiesAreToggledAndSaved() throws Exception {
        EditUserInfoActivity e = editor();
        // Seeds the stored hobby string with "1" before the hobby screen opens, so its own grid
        // starts with exactly one entry.
        api(null, "2054", "hobbyString", "1");
        EditHobbyActivity h = open(e.findViewById(R.id.edit_user_hobby_item), EditHobbyActivity.class);
        GridView mine = h.findViewById(R.id.edit_hobby_mine);
        GridView all = h.findViewById(R.id.edit_hobby_all);
        // Both grids fill asynchronously. The full grid must hold more than two entries because
        // the clicks below use positions 0 and 2.
        Host.waitFor(() -> mine.getCount() == 1 && all.getCount() > 2);
        assertEquals(1, mine.getAdapter().getCount());
        // getView builds a fresh item view from the adapter, so clicking its button acts on the
        // adapter's data rather than on a view on screen.
        all.getAdapter().getView(0, null, all).findViewById(R.id.edit_hobby_btn).performClick();
        all.getAdapter().getView(2, null, all).findViewById(R.id.edit_hobby_btn).performClick();
        // After the two toggles, the own grid still holds exactly one entry.
        assertEquals(1, mine.getAdapter().getCount());
        h.findViewById(R.id.edit_hobby_save).performClick();
        Host.waitFor(h::isFinishing);
        assertTrue(h.isFinishing());
        back(e);
        Host.waitFor(() -> text(e, R.id.edit_user_hobby).equals("Hot pot"));
        assertEquals("Hot pot", text(e, R.id.edit_user_hobby));
    }

    @Test
    public void aRefusedHobbySaveKeepsTheScreenOpenAndSaysWhy() throws Exception {
        EditUserInfoActivity e = editor();
        api(null, "2054", "hobbyString", "1");
        EditHobbyActivity h = open(e.findViewById(R.id.edit_user_hobby_item), EditHobbyActivity.class);
        GridView mine = h.findViewById(R.id.edit_hobby_mine);
        Host.waitFor(() -> mine.getCount() == 1);
        // Ends the session outside the app, so the next save is refused by the server.
        api(null, "2026"); // the session ends elsewhere (logged out)
        h.findViewById(R.id.edit_hobby_save).performClick();
        Host.waitFor(() -> "Please log in first".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Please log in first", ShadowToast.getTextOfLatestToast());
        // A refused save keeps the hobby screen open, and the toast carries the server's message.
        assertFalse(h.isFinishing());
    }

    @Test
    public void workEntriesAreAddedEditedAndDeleted() throws Exception {
        EditUserInfoActivity e = editor();
        EditWorkActivity w = open(e.findViewById(R.id.edit_user_add_work), EditWorkActivity.class);
        type(w, R.id.edit_user_company_name, "Cate Inc");
        type(w, R.id.edit_user_work_post, "Cook");
        w.findViewById(R.id.edit_user_work_time_item).performClick();
        // Confirming the time dialog untouched takes its starting values, and the year assertion
        // below depends on them.
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        w.findViewById(R.id.edit_user_work_place_item).performClick();
        // The place dialog is not read as a MaterialDialog, so its confirm button is found by id
        // on the latest dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_right).performClick();
        w.findViewById(R.id.edit_user_work_save).performClick();
        Host.waitFor(w::isFinishing);
        assertTrue(w.isFinishing());
        back(e);
        LinearLayout works = e.findViewById(R.id.edit_user_work);
        Host.waitFor(() -> works.getChildCount() == 1);
        assertEquals(1, works.getChildCount());
        // The year is read at run time because the untouched time dialog starts in the current
        // year, so the row shows the same year on both sides of the dash.
        String year = "" + Calendar.getInstance().get(Calendar.YEAR);
        assertEquals(year + "-" + year, text(e, R.id.edit_user_work_time));
        assertEquals("广东省 广州市 天河区", text(e, R.id.edit_user_work_address));

        // The first row of the work list reopens the same editor for that entry, which is then
        // saved with the change button.
        w = open(works.getChildAt(0).findViewById(R.id.edit_user_company_item), EditWorkActivity.class);
        w.findViewById(R.id.edit_user_work_place_item).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_right).performClick();
        type(w, R.id.edit_user_company_name, "Cate Ltd");
        w.findViewById(R.id.edit_user_work_change).performClick();
        Host.waitFor(w::isFinishing);
        // Reads the user's work entries from the server to check that the change landed on the
        // first entry.
        JsonArray list = api(null, "2031").getAsJsonObject("data").getAsJsonArray("workinfoitem");
        assertEquals("Cate Ltd", list.get(0).getAsJsonObject().get("company").getAsString());

        // The previous screen has finished, so a new one is built from the same intent and used to
        // delete that entry.
        w = Robolectric.buildActivity(EditWorkActivity.class, w.getIntent()).setup().get();
        w.findViewById(R.id.edit_user_work_delete).performClick();
        Host.waitFor(w::isFinishing);
        assertEquals(0, api(null, "2031").getAsJsonObject("data").getAsJsonArray("workinfoitem").size());
    }
}
