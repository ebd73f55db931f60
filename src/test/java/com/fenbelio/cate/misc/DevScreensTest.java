/*
 * Covers the developers' launcher and the screens reached only from it, together with the
 * watermark view, ImageFragment and the collection database. Each test gets a fresh CateServer
 * from Host.startServer and stops it afterwards, and anything that arrives in the background is
 * awaited with Host.waitFor. Launches are read from Robolectric's queue of started intents,
 * results are handed back with receiveResult, and the pages' JavaScript bridge is called through
 * page(). The watermark gestures are built by touch() from single MotionEvents, so each test
 * spells out the exact pointer path.
 */
package com.fenbelio.cate.misc;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import com.fenbelio.cate.Host;
import com.fenbelio.cate.R;
import com.fenbelio.cate.build.BuildPartyTest;
import com.fenbelio.cate.db.DBFactory;
import com.fenbelio.cate.db.collect.CollCateGuideDBField;
import com.fenbelio.cate.db.collect.CollectDBHelper;
import com.fenbelio.cate.ui.activity.BuildCatePartyActivity;
import com.fenbelio.cate.ui.activity.BuildFoodRaiderActivity;
import com.fenbelio.cate.ui.activity.BuildWaterMarkV2;
import com.fenbelio.cate.ui.activity.IndexActivity;
import com.fenbelio.cate.ui.activity.RegisterActivity;
import com.fenbelio.cate.ui.activity.TestActivity;
import com.fenbelio.cate.ui.activity.WebViewCreateActivity;
import com.fenbelio.cate.ui.activity.XCLChartActivity;
import com.fenbelio.cate.ui.fragment.ImageFragment;
import com.fenbelio.cate.ui.view.RadarChartView;
import com.fenbelio.cate.ui.view.WaterMarkView;
import com.j256.ormlite.table.TableUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.xclcharts.chart.RadarChart;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.List;
import java.util.Scanner;

import backend.CateServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The developers' launcher and the screens nothing else opens. */
@RunWith(RobolectricTestRunner.class)
public class DevScreensTest {

    /**
     * Set per test in setUp and stopped in tearDown, so users and uploads do not carry over
     * between tests.
     */
    private CateServer server;

    @Before
    public void setUp() throws Exception {
        server = Host.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static Intent nextStarted() {
        // Reads the application-wide queue of started intents, so it finds a launch whichever
        // activity made it, and it removes the entry it returns.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void launcherButtonsOpenTheirScreens() {
        TestActivity test = Robolectric.buildActivity(TestActivity.class).setup().get();
        // The two arrays pair by index: the button at i must launch the screen at i.
        int[] buttons = {R.id.index_btn, R.id.foot_article, R.id.register, R.id.build_cate_party, R.id.build_radar_chart};
        Class<?>[] screens = {IndexActivity.class, WebViewCreateActivity.class, RegisterActivity.class,
                BuildCatePartyActivity.class, XCLChartActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            test.findViewById(buttons[i]).performClick();
            // Each check consumes its intent, so the next click is compared with its own launch.
            assertEquals(screens[i].getName(), nextStarted().getComponent().getClassName());
        }
    }

    @Test
    public void launcherUploadsAPickedPhoto() throws Exception {
        Host.loginAs(server, "13800000002", "Bob");
        TestActivity test = Robolectric.buildActivity(TestActivity.class).setup().get();
        test.findViewById(R.id.upload_loacl_btn).performClick();
        Intent pick = nextStarted();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File photo = new File(test.getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A real 900x600 JPEG is written so the upload has image bytes that can be decoded.
            Bitmap.createBitmap(900, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(test).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // the upload runs in the background; the show list (2005) then holds Bob's photo
        String[] shows = {""};
        Host.waitFor(() -> (shows[0] = get("http://server.example/cate/2005")).contains("Bob"));
        // "totalcount":1 means the list holds exactly one show, and it must be Bob's.
        assertTrue(shows[0], shows[0].contains("\"totalcount\":1") && shows[0].contains("Bob"));
    }

    @Test
    public void launcherUploadsAPhotoTakenWhileItWasRecreated() throws Exception {
        Host.loginAs(server, "13800000002", "Bob");
        // Registers BuildPartyTest.MediaStoreStandIn under the MediaStore authority, so the
        // take-photo flow resolves against it.
        Robolectric.setupContentProvider(BuildPartyTest.MediaStoreStandIn.class, MediaStore.AUTHORITY);
        ActivityController<TestActivity> test = Robolectric.buildActivity(TestActivity.class).setup();
        test.get().findViewById(R.id.upload_take_btn).performClick();
        Intent take = nextStarted();
        // Its static "scanned" field names the path where the photo is expected, and the test
        // writes the JPEG there.
        String shot = ReflectionHelpers.getStaticField(BuildPartyTest.MediaStoreStandIn.class, "scanned");
        try (FileOutputStream out = new FileOutputStream(shot)) {
            Bitmap.createBitmap(900, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // the camera app covers the screen, which is recreated; the camera hands back no data
        test.recreate();
        // The result reaches the new instance with an empty intent, so the test passes only if
        // that instance still finds the photo written above.
        shadowOf(test.get()).receiveResult(take, Activity.RESULT_OK, new Intent());
        Host.waitFor(() -> get("http://server.example/cate/2005").contains("Bob"));
        assertTrue(get("http://server.example/cate/2005").contains("Bob"));
    }

    @Test
    public void radarChartOpensWithItsFiveScores() {
        TestActivity test = Robolectric.buildActivity(TestActivity.class).setup().get();
        test.findViewById(R.id.build_radar_chart).performClick();
        XCLChartActivity screen = Host.follow(XCLChartActivity.class);
        RadarChartView view = screen.findViewById(R.id.radar_chart);
        // The chart is read from the view's private "chart" field.
        RadarChart chart = ReflectionHelpers.getField(view, "chart");
        assertEquals(5, chart.getCategories().size());
        List<Double> scores = chart.getDataSource().get(0).getLinePoint();
        assertEquals(5, scores.size());
        // Each of the five scores must lie in [0, 90).
        for (double v : scores) assertTrue(v >= 0 && v < 90);
    }

    @Test
    public void articleEditorOpensWithThemesAndRunsItsBridge() throws Exception {
        TestActivity test = Robolectric.buildActivity(TestActivity.class).setup().get();
        test.findViewById(R.id.foot_article).performClick();
        WebViewCreateActivity editor = Host.follow(WebViewCreateActivity.class);
        WebView web = editor.findViewById(R.id.webview);
        assertEquals("http://server.example/cate/page/app/createFoodArticle/createFoodArticle.html", shadowOf(web).getLastLoadedUrl());
        Dialog themes = ShadowDialog.getLatestDialog();
        // A theme dialog opens with the page and lists five themes; btn_sure must close it.
        assertEquals(5, ((ListView) themes.findViewById(R.id.theme_list)).getAdapter().getCount());
        themes.findViewById(R.id.btn_sure).performClick();
        assertFalse(themes.isShowing());

        // Calls the bridge as the page would. The toolbar swap takes effect asynchronously, hence
        // the wait.
        page(web, "showTextTools");
        Host.waitFor(() -> editor.findViewById(R.id.tools_text).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.tools_text).getVisibility());
        assertEquals(View.INVISIBLE, editor.findViewById(R.id.tools_normal).getVisibility());
        page(web, "getImage");
        // getImage starts the picker asynchronously, so Host.started is polled until a launch is
        // recorded.
        Host.waitFor(Host::started);
        Intent pick = nextStarted();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///sdcard/a.jpg")));
        // Whatever file was picked, the page is then given the asset icon path through setImage.
        assertEquals("javascript:setImage('file:///android_asset/icon.jpg')", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void foodRaiderPageRefreshesAndToastsForThePage() throws Exception {
        BuildFoodRaiderActivity raider = Robolectric.buildActivity(BuildFoodRaiderActivity.class).setup().get();
        WebView web = raider.findViewById(R.id.webview);
        // Robolectric's WebView fetches nothing, so no run reaches the LAN address named here
        assertEquals("http://192.168.253.1:8080/Web/page/app/foodring_raiders/raider.html", shadowOf(web).getLastLoadedUrl());
        SwipeRefreshLayout refresh = raider.findViewById(R.id.refresh_view);
        // Snapshot of the last loadDataWithBaseURL call, so a later call can be told apart from it
        // by identity.
        Object blank = shadowOf(web).getLastLoadDataWithBaseURL();
        // pull to refresh: the page is blanked and loaded again, then called
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(refresh, "mListener").onRefresh();
        assertNotSame(blank, shadowOf(web).getLastLoadDataWithBaseURL());
        assertEquals("javascript:mAlert('我是从android发来的数据')", shadowOf(web).getLastLoadedUrl());
        // When the page asks for a toast, the toast must show exactly the text it passed.
        page(web, "toastMsg", "saved");
        Host.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void waterMarkImagesAreDraggedAndScaled() {
        BuildWaterMarkV2 screen = Robolectric.buildActivity(BuildWaterMarkV2.class).setup().get();
        WaterMarkView view = screen.findViewById(R.id.wm);
        List<WaterMarkView.WaterMark> marks = ReflectionHelpers.getField(view, "wmlist");
        // The view starts with two watermarks, and the drags below depend on their order in
        // wmlist.
        assertEquals(2, marks.size());
        WaterMarkView.WaterMark first = marks.get(0);
        int size = first.getHeight();
        // drag the body by (40, 30)
        touch(view, MotionEvent.ACTION_DOWN, 110, 110);
        // The moves arrive in two steps of (20, 15). The asserted end (140, 130) means the mark
        // began at (100, 100) and moved by the sum of the steps.
        touch(view, MotionEvent.ACTION_MOVE, 130, 125);
        touch(view, MotionEvent.ACTION_MOVE, 150, 140);
        touch(view, MotionEvent.ACTION_UP, 150, 140);
        assertEquals(140, first.getX());
        assertEquals(130, first.getY());
        // drag the scale handle down in steps, twice: the image grows with its frame
        for (int g = 1; g <= 2; g++) {
            // The handle sits 10 px beyond the frame's bottom-right corner. It is recomputed on
            // each pass because the frame grew on the previous one.
            float hx = first.getX() + first.getWidth() + 10, hy = first.getY() + first.getHeight() + 10;
            touch(view, MotionEvent.ACTION_DOWN, hx, hy);
            // Four moves of 5 px add up to 20 px, so after g gestures the height is size + 20·g
            // (size + 40 after the second), and the drawn image must grow by the same amount.
            for (int d = 5; d <= 20; d += 5) touch(view, MotionEvent.ACTION_MOVE, hx, hy + d);
            touch(view, MotionEvent.ACTION_UP, hx, hy + 20);
            assertEquals(size + 20 * g, first.getHeight());
            assertEquals(size + 20 * g, first.getWm_img().getHeight());
        }
    }

    @Test
    public void waterMarkScalesDiagonallyDragsTextAndLetsGoOnCancel() {
        BuildWaterMarkV2 screen = Robolectric.buildActivity(BuildWaterMarkV2.class).setup().get();
        WaterMarkView view = screen.findViewById(R.id.wm);
        List<WaterMarkView.WaterMark> marks = ReflectionHelpers.getField(view, "wmlist");
        WaterMarkView.WaterMark first = marks.get(0), second = marks.get(1);
        // the scale handle dragged right and down: the frame is the drawn image's
        float hx = first.getX() + first.getWidth() + 10, hy = first.getY() + first.getHeight() + 10;
        touch(view, MotionEvent.ACTION_DOWN, hx, hy);
        // A single move of (60, 20) on both axes; afterwards the frame must match the drawn
        // image's size in width and height.
        touch(view, MotionEvent.ACTION_MOVE, hx + 60, hy + 20);
        touch(view, MotionEvent.ACTION_UP, hx + 60, hy + 20);
        assertEquals(first.getWm_img().getWidth(), first.getWidth());
        assertEquals(first.getWm_img().getHeight(), first.getHeight());
        // a drag from a text watermark's corner zone (the text measures 0x0 here)
        view.addText("Cate", 20, 1500);
        // With a 0x0 text, the touch at (50, 1530) lies 30 px right of and below the text's anchor
        // at (20, 1500).
        touch(view, MotionEvent.ACTION_DOWN, 50, 1530);
        touch(view, MotionEvent.ACTION_MOVE, 60, 1540);
        touch(view, MotionEvent.ACTION_UP, 60, 1540);
        // The text's x stays at 20 after the 10 px move.
        assertEquals(20, marks.get(2).getX());
        // a gesture on the first image ends in a cancel; then the second image is dragged
        touch(view, MotionEvent.ACTION_DOWN, first.getX() + 5, first.getY() + 5);
        // The cancel must release the first image, or the drag that follows would still act on it.
        touch(view, MotionEvent.ACTION_CANCEL, first.getX() + 5, first.getY() + 5);
        touch(view, MotionEvent.ACTION_DOWN, 310, 310);
        touch(view, MotionEvent.ACTION_MOVE, 330, 310);
        touch(view, MotionEvent.ACTION_UP, 330, 310);
        // The 20 px drag from (310, 310) leaves the second image at x 320, so it began at 300.
        assertEquals(320, second.getX());
    }

    @Test
    public void imageFragmentShowsItsImage() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        File file = new File(host.getCacheDir(), "dish.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // One fragment is built from a drawable resource id and one from a file URI string.
        // commitNow adds both before their views are read.
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new ImageFragment(R.drawable.cate_show_default), "res")
                .add(android.R.id.content, new ImageFragment(Uri.fromFile(file).toString()), "path").commitNow();
        ImageView fromRes = (ImageView) host.getSupportFragmentManager().findFragmentByTag("res").getView();
        // The resource image is set at once and is checked through the drawable's recorded source
        // id.
        assertEquals(R.drawable.cate_show_default, shadowOf(fromRes.getDrawable()).getCreatedFromResId());
        ImageView fromPath = (ImageView) host.getSupportFragmentManager().findFragmentByTag("path").getView();
        // The file image loads asynchronously. A 60 px width confirms the bitmap came from
        // dish.png.
        Host.waitFor(() -> fromPath.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) fromPath.getDrawable()).getBitmap().getWidth() == 60);
        assertEquals(60, ((BitmapDrawable) fromPath.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void imageFragmentKeepsItsImageWhenMadeAgain() {
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        host.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new ImageFragment(R.drawable.cate_show_default), "res").commitNow();
        host.recreate(); // as on rotation: the system makes the fragment through its empty constructor
        ImageView fromRes = (ImageView) host.get().getSupportFragmentManager().findFragmentByTag("res").getView();
        // After recreation the fragment still shows the same resource.
        assertEquals(R.drawable.cate_show_default, shadowOf(fromRes.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void collectedPartiesAreTheCurrentUsersOnly() throws Exception {
        Host.loginAs(server, "13800000003", "Cid");
        assertFalse(DBFactory.getCollCateParty().hadCollect(7));
        DBFactory.getCollCateParty().createOrUpdate(7, "{}");
        assertTrue(DBFactory.getCollCateParty().hadCollect(7));
        Host.loginAs(server, "13800000004", "Dee");
        // After logging in as Dee, the same party counts as not collected, so collections are kept
        // per user.
        assertFalse(DBFactory.getCollCateParty().hadCollect(7));
    }

    @Test
    public void guideCollectionsHaveTheirTableAfterAFreshInstallAndAnUpgrade() throws Exception {
        CollectDBHelper helper = new CollectDBHelper(RuntimeEnvironment.getApplication());
        // A fresh helper creates the guide table, so counting works and finds no rows.
        assertEquals(0, helper.getCollCateGuideDao().countOf());
        // The table is dropped and the schema version set to 1 before closing, so the next helper
        // opens an old database and must run its upgrade.
        TableUtils.dropTable(helper.getConnectionSource(), CollCateGuideDBField.class, false);
        helper.getWritableDatabase().setVersion(1); // as the first version left it
        helper.close();
        // countOf on the reopened helper succeeds only if the upgrade created the table again.
        assertEquals(0, new CollectDBHelper(RuntimeEnvironment.getApplication()).getCollCateGuideDao().countOf());
    }

    /** The page calls a method of the screen's JS bridge "fn". */
    private static void page(WebView web, String method, Object... args) throws Exception {
        // The bridge object is found under the name "fn" it was registered with.
        Object fn = shadowOf(web).getJavascriptInterface("fn");
        // Every declared method with that name is invoked, so overloads all get the same
        // arguments, and a count or type mismatch makes invoke throw. setAccessible also reaches
        // methods that are not public.
        for (Method m : fn.getClass().getDeclaredMethods()) {
            if (m.getName().equals(method)) {
                m.setAccessible(true);
                m.invoke(fn, args);
            }
        }
    }

    private static void touch(View view, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // Down time and event time are both the current uptime and the meta state is 0; only the
        // action and the position vary between calls.
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        view.dispatchTouchEvent(e);
        // Returns the event to the MotionEvent pool once the view has handled it.
        e.recycle();
    }

    /** A plain GET through the proxy setting. */
    private static String get(String url) {
        try (InputStream in = new URL(url).openStream(); Scanner s = new Scanner(in, "UTF-8")) {
            // The \A delimiter makes next() return the whole body, and an empty body gives "".
            return s.useDelimiter("\\A").hasNext() ? s.next() : "";
        } catch (Exception e) {
            // Any failure reads as an empty body, so Host.waitFor polls simply retry.
            return "";
        }
    }
}
