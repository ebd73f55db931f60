/*
 * Drives the party-creation form end to end under Robolectric against a server started for each
 * test, with a logged-in user whose profile already holds a signature and dishes. Helpers act for
 * the user and for other apps. input and choose answer the form's MaterialDialog rows, and pickDay
 * and pickTime go through the calendar screen and its time dialog. place runs the hotel search,
 * and photoToEditor plays the gallery or camera and then the crop app before the watermark editor
 * opens. Results travel back through answer or shadowOf(...).receiveResult, and tests then read
 * the form's views, toasts, the stored draft, or lists on other screens.
 */
package com.fenbelio.cate.build;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CalendarView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.amap.api.location.LocationManagerProxy;
import com.belvirix.frwe.ui.view.citypicker.CityPicker;
import com.belvirix.frwe.utils.GsonUtils;
import com.fenbelio.cate.AppContext;
import com.fenbelio.cate.Host;
import com.fenbelio.cate.R;
import com.fenbelio.cate.bean.BaseField;
import com.fenbelio.cate.bean.drafts.CatePartyDraftsBean;
import com.fenbelio.cate.bean.item.CatePartyLittleInfo;
import com.fenbelio.cate.bean.item.UserInfo;
import com.fenbelio.cate.db.DBFactory;
import com.fenbelio.cate.db.drafts.DraftsDBField;
import com.fenbelio.cate.module.AsyncHttpHelper;
import com.fenbelio.cate.ui.activity.BuildCatePartyActivity;
import com.fenbelio.cate.ui.activity.BuildWarterMarkActivity;
import com.fenbelio.cate.ui.activity.DraftsActivity;
import com.fenbelio.cate.ui.activity.IndexActivity;
import com.fenbelio.cate.ui.activity.SelectCalendarActivity;
import com.fenbelio.cate.ui.activity.SelectCityActivity;
import com.fenbelio.cate.ui.activity.TestActivity;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import org.apache.http.Header;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import backend.CateServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Creating a party: the form, its dates, place, cover photo and watermark, and its drafts. */
@RunWith(RobolectricTestRunner.class)
public class BuildPartyTest {

    private CateServer server;

    @Before
    public void setUp() throws Exception {
        // Each test gets a fresh server, and Mei is logged in before the form is ever opened.
        server = Host.startServer();
        Host.loginAs(server, "13800000011", "Mei");
        // the form asks for a full profile: signature and dishes, saved as EditUserInfoActivity does
        AsyncHttpHelper.post("http://api.example/cate/2003", AsyncHttpHelper.buildKeyValueParams(
                "signature", "Loves dumplings", "eat", "dumplings,noodles,tofu"), new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // The server's answer carries the updated user in data, and storing it in
                // AppContext is what the wait below looks for.
                BaseField result = GsonUtils.fromJson(response.toString(), BaseField.class);
                AppContext.setUserInfo(GsonUtils.fromJson(result.data.toString(), UserInfo.class));
            }
        });
        // Blocks until the profile copy in AppContext holds the new signature, since the tests
        // open a form that needs it.
        Host.waitFor(() -> "Loves dumplings".equals(AppContext.getUserInfo().getSignature()));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static Intent nextStarted() {
        // Takes the oldest intent not yet read from Robolectric's queue of started activities.
        // Each call consumes one, so calls must follow the order the app started them.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Activity> T open(Intent started) throws Exception {
        // Loads the class named in the intent's component and builds it from that same intent, so
        // the callee gets the caller's extras. The cast is unchecked, so T must match the started
        // class.
        Class<T> cls = (Class<T>) Class.forName(started.getComponent().getClassName());
        return Robolectric.buildActivity(cls, started).setup().get();
    }

    /** Hands the result the callee finished with back to the caller. */
    private static void answer(Activity caller, Intent started, Activity callee) {
        // Only a finished callee has a final result to hand back, so the test fails if it is still
        // running.
        assertTrue(callee.isFinishing());
        // Delivers the callee's result code and intent to the caller's onActivityResult, matched
        // to the intent that started it.
        shadowOf(caller).receiveResult(started, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
    }

    /**
     * The device's media store, as far as a camera intent needs it: Android hands a target-22 app's
     * file Uri to it and sends the camera the content Uri it answers.
     */
    public static class MediaStoreStandIn extends ContentProvider {
        /**
         * The arg of the last call, a file path; photoToEditor writes the camera shot there.
         */
        static String scanned;

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            scanned = arg;
            Bundle out = new Bundle();
            // Every call answers with the same content Uri, whatever it was asked.
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
            return out;
        }

        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    private static BuildCatePartyActivity openForm() throws Exception {
        // Registers the provider under the media store authority before the form exists, so the
        // camera path can reach it.
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        TestActivity test = Robolectric.buildActivity(TestActivity.class).setup().get();
        // The form is opened through TestActivity's build button rather than directly.
        test.findViewById(R.id.build_cate_party).performClick();
        return Host.follow(BuildCatePartyActivity.class);
    }

    private static MaterialDialog dialog() {
        // The newest dialog shown. The helpers assume it is the one the row they just tapped
        // opened.
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    private static void input(Activity form, int row, String text) {
        // Tap, type, confirm: any validation toast from the form appears after the positive click.
        form.findViewById(row).performClick();
        dialog().getInputEditText().setText(text);
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
    }

    private static void choose(Activity form, int row, int item) {
        form.findViewById(row).performClick();
        ListView list = dialog().getListView();
        // Takes the row view from the adapter so the click carries a real view, with item used as
        // both position and id.
        list.performItemClick(list.getAdapter().getView(item, null, list), item, item);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static Calendar daysAhead(int days, int hour) {
        // Returns a time the given number of days from now, at the given hour and minute 30, with
        // seconds left as they are. For example, daysAhead(3, 19) is three days on at 19:30.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, 30);
        return c;
    }

    private static String ymdhm(Calendar c) {
        // The < flag reuses the single Calendar argument, giving yyyy-MM-dd HH:mm in 24-hour time,
        // the text layout the form's time rows use.
        return String.format("%tY-%<tm-%<td %<tH:%<tM", c);
    }

    /** A day on the calendar, then a time in the time dialog that follows. */
    private static SelectCalendarActivity pickDay(Activity form, int row, Calendar when) throws Exception {
        form.findViewById(row).performClick();
        SelectCalendarActivity screen = open(nextStarted());
        MaterialCalendarView calendar = screen.findViewById(R.id.calendarCard);
        // Calls the day-change callback directly with Calendar's 0-based month. This tap is what
        // opens the time dialog that pickTime then reads.
        calendar.onSelectedDayChange((CalendarView) calendar.getChildAt(0), when.get(Calendar.YEAR),
                when.get(Calendar.MONTH), when.get(Calendar.DAY_OF_MONTH));
        return screen;
    }

    private static void pickTime(Activity form, int row, Calendar when) throws Exception {
        SelectCalendarActivity screen = pickDay(form, row, when);
        // The newest dialog is the time dialog the day tap just opened.
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(when.get(Calendar.HOUR_OF_DAY), when.get(Calendar.MINUTE));
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // OK in the time dialog finishes the calendar screen, and its result goes back to the
        // form.
        answer(form, screen.getIntent(), screen);
    }

    private static File picture(String name, int w, int h) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Writes a blank w by h JPEG into the cache folder. Only its size and the file being
            // non-empty matter to the checks.
            Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /**
     * Cover photo: the gallery answers with a picture (or the camera writes one where it is told),
     * the crop app writes its 3:4 cut; the editor opens.
     */
    private static BuildWarterMarkActivity photoToEditor(BuildCatePartyActivity form, boolean camera) throws Exception {
        // Item 0 of the photo menu starts the camera and item 1 the gallery.
        choose(form, R.id.cate_party_build_add_pic, camera ? 0 : 1);
        Intent device = nextStarted();
        if (camera) {
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, device.getAction());
            // Moves a picture to the path the media store call received, as a camera would write
            // its shot there.
            picture("shot.jpg", 800, 600).renameTo(new File(MediaStoreStandIn.scanned));
            // The camera answers with no data intent, so the form has to read the file it named
            // itself.
            shadowOf(form).receiveResult(device, Activity.RESULT_OK, null);
        } else {
            assertEquals(Intent.ACTION_PICK, device.getAction());
            // The gallery answers with a file Uri for the picked picture.
            shadowOf(form).receiveResult(device, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture("dish.jpg", 800, 600))));
        }
        Intent crop = nextStarted();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop must ask for a width ratio of 3 and read from a non-empty source file.
        assertEquals(3, crop.getIntExtra("aspectX", 0));
        assertTrue(new File(crop.getData().getPath()).length() > 0);
        Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Writes a 300 by 400 cut, 3 wide to 4 high, where the crop asked for output. Receiving
        // this result is what makes the form open the watermark editor.
        picture("crop.jpg", 300, 400).renameTo(new File(out.getPath()));
        shadowOf(form).receiveResult(crop, Activity.RESULT_OK, null);
        return Host.follow(BuildWarterMarkActivity.class);
    }

    /** The place row: the hotel search lists the form's hotel; its address and coordinates come back. */
    private static SelectCityActivity place(BuildCatePartyActivity form) throws Exception {
        form.findViewById(R.id.cate_party_build_place_item).performClick();
        SelectCityActivity city = open(nextStarted());
        // The hotel list fills asynchronously, so the test waits for a first row.
        Host.waitFor(() -> ((ListView) city.findViewById(R.id.city_list)).getCount() > 0);
        ListView hotels = city.findViewById(R.id.city_list);
        // Row 0 shows the hotel name typed on the form, then the JADE address in brackets on a new
        // line.
        assertEquals("Jade Garden Restaurant\n(" + JADE + ")", hotels.getAdapter().getItem(0));
        hotels.performItemClick(null, 0, 0);
        // OK in the action bar finishes the search screen with the picked hotel's address and
        // coordinates.
        city.getActionBar().getCustomView().findViewById(R.id.ok).performClick();
        answer(form, city.getIntent(), city);
        return city;
    }

    /**
     * The address the hotel search shows for the form's hotel; the place test also finds it at the
     * end of the form's place text.
     */
    private static final String JADE = "Beijing Dongcheng District, 18 Wangfujing Street";

    private static CatePartyDraftsBean draft() throws Exception {
        List<DraftsDBField> drafts = DBFactory.getDrafts().selectAll();
        // Exactly one draft must exist; its stored JSON is read back as a CatePartyDraftsBean.
        assertEquals(1, drafts.size());
        return GsonUtils.fromJson(drafts.get(0).draftsContent, CatePartyDraftsBean.class);
    }

    @Test
    public void filledFormIsPostedAndThePartyIsListed() throws Exception {
        BuildCatePartyActivity form = openForm();
        input(form, R.id.cate_party_build_title_item, "Dumplings");
        input(form, R.id.cate_party_build_hotel_item, "Jade Garden Restaurant");
        input(form, R.id.cate_party_build_cost_item, "120");
        choose(form, R.id.cate_party_build_enroll_item, 1);
        ((EditText) form.findViewById(R.id.cate_party_build_desc)).setText("Hand-made dumplings for six");
        // The party starts three days on at 19:30 and enrolment closes two days on at 12:30, which
        // is 31 hours earlier and far enough apart to pass.
        pickTime(form, R.id.cate_party_build_start_time_item, daysAhead(3, 19));
        pickTime(form, R.id.cate_party_build_stop_time_item, daysAhead(2, 12));
        place(form);
        BuildWarterMarkActivity editor = photoToEditor(form, false);
        // Next finishes the editor, and its result hands the cover back to the form.
        editor.findViewById(R.id.next).performClick();
        answer(form, editor.getIntent(), editor);

        form.findViewById(R.id.cate_party_build_submit).performClick();
        // Confirms the submit dialog. Publishing is asynchronous, so the test waits for the form
        // to finish.
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        Host.waitFor(form::isFinishing);
        assertEquals("Your party has been published", ShadowToast.getTextOfLatestToast());
        assertTrue(form.isFinishing());
        // A published party leaves no draft behind.
        assertTrue(DBFactory.getDrafts().selectAll().isEmpty());
        // the parties tab lists it, with its cover
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        Host.waitFor(() -> ((ListView) index.findViewById(R.id.list)).getAdapter() != null);
        ListView list = index.findViewById(R.id.list);
        // Skips the list's header views to reach the first party row.
        CatePartyLittleInfo first = (CatePartyLittleInfo) list.getAdapter().getItem(list.getHeaderViewsCount());
        assertEquals("Dumplings", first.getTitle());
        // The cover comes back as an http URL, not the local file the form started from.
        assertTrue(first.getPhoto().startsWith("http"));
    }

    @Test
    public void placeComesFromTheLocationAndTheHotelSearch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Address address = new Address(Locale.CHINA);
        address.setAdminArea("北京市");
        address.setSubLocality("东城区");
        // Every reverse lookup from the geocoder answers this admin area and sub-locality, which
        // the city picker joins in that order.
        shadowOf(LocationManagerProxy.getInstance(app).getGeocoder()).setFromLocation(Collections.singletonList(address));
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(39.91);
        fix.setLongitude(116.41);
        fix.setTime(System.currentTimeMillis());
        // The fix at latitude 39.91, longitude 116.41 is delivered before the form opens.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);

        BuildCatePartyActivity form = openForm();
        input(form, R.id.cate_party_build_hotel_item, "Jade Garden Restaurant");
        SelectCityActivity city = place(form);
        assertEquals("北京市东城区", ((CityPicker) city.findViewById(R.id.city_picker)).getCityString());
        assertEquals("北京市东城区" + JADE, text(form, R.id.cate_party_build_place));
        CatePartyDraftsBean draft = draft();
        // The draft keeps the hotel's coordinates from the search (116.4109, 39.9139), not the
        // device fix (116.41, 39.91).
        assertEquals("116.4109", draft.lng);
        assertEquals("39.9139", draft.lat);
    }

    @Test
    public void coverPhotoIsCroppedWatermarkedAndBecomesTheCover() throws Exception {
        BuildCatePartyActivity form = openForm();
        BuildWarterMarkActivity editor = photoToEditor(form, true);
        // The 3:4 crop opens the editor with SCALE_3_4.
        assertEquals(BuildWarterMarkActivity.Scale.SCALE_3_4, editor.getIntent().getSerializableExtra("scale"));
        String path = editor.getIntent().getStringExtra("imgPath");
        editor.findViewById(R.id.next).performClick();
        answer(form, editor.getIntent(), editor);
        // the editor wrote the composed picture over the cut, 720 wide
        BitmapFactory.Options size = new BitmapFactory.Options();
        // Fills only outWidth and outHeight, without decoding any pixels.
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, size);
        assertEquals(720, size.outWidth);
        assertTrue(((ImageView) form.findViewById(R.id.build_cate_party_check_image)).getDrawable() instanceof BitmapDrawable);
        // The draft records the cover as a local file.
        assertEquals("file", draft().fileDesc.fileParam);
    }

    @Test
    public void watermarkEditorAddsStickersAndTextRotatesAndDeletes() throws Exception {
        BuildWarterMarkActivity editor = photoToEditor(openForm(), false);
        WebView web = editor.findViewById(R.id.wm);
        assertEquals("file:///android_asset/wm/wm.html", shadowOf(web).getLastLoadedUrl());
        // Page-finished is called by hand, and the editor answers by sending the container size to
        // the page as JSON.
        shadowOf(web).getWebViewClient().onPageFinished(web, "file:///android_asset/wm/wm.html");
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("javascript:setContainerSize('{"));

        ViewGroup strip = (ViewGroup) ((ViewGroup) editor.findViewById(R.id.wmlist)).getChildAt(0);
        // The strip holds five stickers, and tapping the second asks the page to add
        // sticker_02.png.
        assertEquals(5, strip.getChildCount());
        strip.getChildAt(1).performClick();
        assertEquals("javascript:addImg('{\"filepath\":\"sticker_02.png\"}')", shadowOf(web).getLastLoadedUrl());

        editor.findViewById(R.id.icon_text).performClick();
        ((EditText) editor.findViewById(R.id.wm_text_input)).setText("Tasty");
        editor.findViewById(R.id.wm_text_add).performClick();
        assertEquals("javascript:addText('{\"text\":\"Tasty\"}')", shadowOf(web).getLastLoadedUrl());

        editor.findViewById(R.id.icon_rotate).performClick();
        // Rotate turns the picture view from 0 to 90 degrees.
        assertEquals(90f, editor.findViewById(R.id.wmimg).getRotation(), 0f);

        // the page reports a tap on mark 2: the editor asks, then has the page delete it
        Object bridge = shadowOf(web).getJavascriptInterface("wm");
        // Reaches the bridge method by reflection and calls it the way the page's script would,
        // with mark id 2.
        Method wmclick = bridge.getClass().getDeclaredMethod("wmclick", String.class);
        wmclick.setAccessible(true);
        wmclick.invoke(bridge, "2");
        Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The delete is sent only after the confirm and may land on a later loop, so the test
        // waits for it.
        Host.waitFor(() -> shadowOf(web).getLastLoadedUrl().contains("deleteWm"));
        assertEquals("javascript:deleteWm('{\"id\":\"2\"}')", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void draftIsListedInDraftsAndReopensTheForm() throws Exception {
        BuildCatePartyActivity form = openForm();
        input(form, R.id.cate_party_build_title_item, "Hot pot");
        input(form, R.id.cate_party_build_cost_item, "80");
        choose(form, R.id.cate_party_build_enroll_item, 0);
        // Back asks whether to keep a draft, and the positive button saves it and finishes the
        // form.
        form.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(form.isFinishing());

        // Drafts are opened from the me tab, and tapping the one row reopens the form from it.
        Host.meTab().get().findViewById(R.id.mine_draft).performClick();
        DraftsActivity drafts = Host.follow(DraftsActivity.class);
        ListView list = drafts.findViewById(R.id.drafts_list);
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        BuildCatePartyActivity again = Host.follow(BuildCatePartyActivity.class);
        assertEquals("Hot pot", text(again, R.id.cate_party_build_title));
        assertEquals("80", text(again, R.id.cate_party_build_cost));
        // The enrolment choice comes back as the menu text of item 0.
        assertEquals("发起人审核", text(again, R.id.cate_party_build_enroll));
    }

    @Test
    public void formRefusesACostOverTheLimitAStopTooCloseAndNoPhoto() throws Exception {
        BuildCatePartyActivity form = openForm();
        // 3500 is over the cost limit. A toast shows, the cost stays empty and the input dialog
        // stays open.
        input(form, R.id.cate_party_build_cost_item, "3500");
        assertEquals(form.getString(R.string.msg_cate_party_cost_max), ShadowToast.getTextOfLatestToast());
        assertEquals("", text(form, R.id.cate_party_build_cost));
        assertTrue(dialog().isShowing());
        dialog().dismiss();
        int[] rows = {R.id.cate_party_build_title, R.id.cate_party_build_desc, R.id.cate_party_build_place,
                R.id.cate_party_build_enroll, R.id.cate_party_build_cost, R.id.cate_party_build_start_time};
        String[] values = {"Dumplings", "Hand-made", "Beijing", "先到先得", "120", ymdhm(daysAhead(3, 19))};
        // Fills the other rows directly, so only the stop time and the photo decide what the
        // submit says.
        for (int i = 0; i < rows.length; i++) ((TextView) form.findViewById(rows[i])).setText(values[i]);
        // enrolment closing three hours before the start is too close
        ((TextView) form.findViewById(R.id.cate_party_build_stop_time)).setText(ymdhm(daysAhead(3, 16)));
        form.findViewById(R.id.cate_party_build_submit).performClick();
        assertEquals(form.getString(R.string.msg_cate_party_stop_time_short), ShadowToast.getTextOfLatestToast());
        ((TextView) form.findViewById(R.id.cate_party_build_stop_time)).setText(ymdhm(daysAhead(2, 12)));
        // With 31 hours between stop and start the time check passes, and the missing photo is
        // what fails next.
        form.findViewById(R.id.cate_party_build_submit).performClick();
        assertEquals(form.getString(R.string.msg_cate_party_photo_null), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void costTakesDecimalNumbersAndRefusesEmptyText() throws Exception {
        BuildCatePartyActivity form = openForm();
        // Empty text is refused with its own toast.
        input(form, R.id.cate_party_build_cost_item, "");
        assertEquals(form.getString(R.string.msg_cate_party_cost_null), ShadowToast.getTextOfLatestToast());
        // The class mask drops the flag bits, so this checks only that the input is numeric.
        assertEquals(InputType.TYPE_CLASS_NUMBER, dialog().getInputEditText().getInputType() & InputType.TYPE_MASK_CLASS);
        dialog().dismiss();
        // 12.5 is accepted, so the submit below fails only on the missing photo.
        input(form, R.id.cate_party_build_cost_item, "12.5");
        int[] rows = {R.id.cate_party_build_title, R.id.cate_party_build_desc, R.id.cate_party_build_place,
                R.id.cate_party_build_enroll, R.id.cate_party_build_start_time, R.id.cate_party_build_stop_time};
        String[] values = {"Dumplings", "Hand-made", "Beijing", "先到先得", ymdhm(daysAhead(3, 19)), ymdhm(daysAhead(2, 12))};
        for (int i = 0; i < rows.length; i++) ((TextView) form.findViewById(rows[i])).setText(values[i]);
        form.findViewById(R.id.cate_party_build_submit).performClick();
        assertEquals(form.getString(R.string.msg_cate_party_photo_null), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void formOpensWithNoUserSavedAndAsksToLogIn() throws Exception {
        // Clears the token, the stored user and the static userInfo field, so the form finds no
        // user anywhere.
        AppContext.getInstance().setToken("");
        AppContext.getInstance().clearUserInfo();
        ReflectionHelpers.setStaticField(AppContext.class, "userInfo", null);
        BuildCatePartyActivity form = openForm();
        assertEquals(form.getString(R.string.msg_login_null), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void calendarGivesADayAndATimeTheFormReads() throws Exception {
        BuildCatePartyActivity form = openForm();
        Calendar start = daysAhead(3, 19);
        pickTime(form, R.id.cate_party_build_start_time_item, start);
        assertEquals(ymdhm(start), text(form, R.id.cate_party_build_start_time));
        // a time already gone is refused and the screen stays
        SelectCalendarActivity screen = pickDay(form, R.id.cate_party_build_stop_time_item, daysAhead(-1, 9));
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The day is yesterday at 09:30, so the time dialog refuses it and the calendar screen
        // stays open.
        assertEquals("选择的时间已过去", ShadowToast.getTextOfLatestToast());
        assertTrue(!screen.isFinishing());
        // a day alone is not accepted by OK; a held day and time is
        screen = pickDay(form, R.id.cate_party_build_stop_time_item, daysAhead(2, 12));
        // Cancelling the time dialog leaves a day held but no time.
        ShadowDialog.getLatestDialog().cancel();
        View ok = screen.getActionBar().getCustomView().findViewById(R.id.ok);
        ok.performClick();
        assertEquals(screen.getString(R.string.msg_select_calendar), ShadowToast.getTextOfLatestToast());
        // no tap leaves a coming day and time held here (the time dialog closes the screen then),
        // so the test puts it as the time dialog writes it
        String held = ReflectionHelpers.getField(screen, "time") + " 12:30";
        ReflectionHelpers.setField(screen, "time", held);
        ok.performClick();
        answer(form, screen.getIntent(), screen);
        // The form shows the returned time in the same yyyy-MM-dd HH:mm layout.
        assertEquals(ymdhm(daysAhead(2, 12)), text(form, R.id.cate_party_build_stop_time));
    }
}
