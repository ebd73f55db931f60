/*
 * Drives the settings, about and feedback screens under Robolectric against a CateServer that Host
 * starts before each test and that tearDown stops after it. Each test builds its activity and
 * clicks its views, then checks what the app left behind: the stored preference and JPush state,
 * the cache directory and its size label, the DownloadManager request and the install intent,
 * toasts and dialogs, and the feedback the server received. Server replies arrive asynchronously,
 * so checks that depend on them first wait through Host.waitFor or waitForDialog.
 */
package com.fenbelio.cate.misc;

import android.app.DownloadManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.belvirix.frwe.CommonData;
import com.belvirix.frwe.db.CacheDBUtils;
import com.belvirix.frwe.utils.GsonUtils;
import com.fenbelio.cate.bean.DownloadCacheBean;
import com.fenbelio.cate.AppContext;
import com.fenbelio.cate.Host;
import com.fenbelio.cate.R;
import com.fenbelio.cate.ui.activity.AboutActivity;
import com.fenbelio.cate.ui.activity.FeedbackActicity;
import com.fenbelio.cate.ui.activity.SettingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

import backend.CateServer;
import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings (push, cache, update), about and feedback. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * A new instance comes from Host.startServer in each setUp, and tearDown stops it.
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

    /**
     * Robolectric's setup() runs the activity through create, start and resume, so the returned
     * screen has its views bound; each call builds a new activity.
     */
    private static SettingActivity openSettings() {
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    @Test
    public void pushSwitchIsStoredAndApplied() throws Exception {
        SettingActivity settings = openSettings();
        Switch push = settings.findViewById(R.id.setting_push_switch);
        assertTrue(push.isChecked());
        // The first click turns push off. Reading is_push with a default of true proves that false
        // was really written, because a missing key would read as true.
        push.performClick();
        assertFalse(AppContext.getInstance().getSettingSharedPreferences().getBoolean("is_push", true));
        assertTrue(JPushInterface.isPushStopped(settings));
        // The second click turns push back on. The default of false here likewise proves that true
        // is stored, and JPush must be running again.
        push.performClick();
        assertTrue(AppContext.getInstance().getSettingSharedPreferences().getBoolean("is_push", false));
        assertFalse(JPushInterface.isPushStopped(settings));
    }

    @Test
    public void clearCacheShowsTheSizeAndClearsItToZero() throws Exception {
        // A 3072-byte file, which is 3 KB, makes the cache non-empty, so the size label is
        // expected to end in KB.
        File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "img.tmp");
        Files.write(cached.toPath(), new byte[3072]);
        SettingActivity settings = openSettings();
        TextView size = settings.findViewById(R.id.setting_cache_size);
        // The label has no text right after setup, so the test waits for any text before it reads
        // the size.
        Host.waitFor(() -> size.getText().length() > 0);
        String before = size.getText().toString();
        assertTrue(before, before.endsWith("KB"));
        settings.findViewById(R.id.setting_clear_cache).performClick();
        // Waiting for the text to differ from the old label, rather than for a fixed value, stops
        // the wait from passing early. Once the label changes it must read 0B, and the file must
        // be gone.
        Host.waitFor(() -> !size.getText().toString().equals(before));
        assertEquals("0B", size.getText().toString());
        assertFalse(cached.exists());
    }

    @Test
    public void updateDownloadsTheNewVersionAndInstallsIt() throws Exception {
        SettingActivity settings = openSettings();
        // The update tap asks the server for the newest version. The dialog that offers it appears
        // on the reply, and its positive button starts the download.
        settings.findViewById(R.id.setting_update).performClick();
        MaterialDialog dialog = waitForDialog(MaterialDialog.class);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();

        // the download id is kept for the receiver, with the file the download goes to
        DownloadCacheBean kept = GsonUtils.fromJson(CacheDBUtils.selectForString(CommonData.CONFIG.DOWNLOAD_ID), DownloadCacheBean.class);
        // Robolectric's shadow DownloadManager is asked for a request under the stored id, which
        // shows that the app enqueued the download under the id it saved.
        DownloadManager dm = (DownloadManager) settings.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = shadowOf(dm).getRequest(kept.downloadId);
        Uri source = shadowOf(request).getUri();
        // The destination must be the apkName saved with the id, because the install intent later
        // points at that same path.
        assertEquals(kept.apkName, shadowOf(request).getDestination().getPath());

        // the download manager's part: fetch the file (through the proxy setting) and announce it
        try (InputStream in = new URL(source.toString()).openStream()) {
            // The shadow never fetches anything, so the test writes the source URL's body to the
            // destination file itself.
            Files.copy(in, new File(kept.apkName).toPath());
        }
        // The downloaded text must contain 1.1, which ties the file to the newer version the
        // server offered.
        assertTrue(new String(Files.readAllBytes(new File(kept.apkName).toPath()), "UTF-8").contains("1.1"));
        // This broadcast plays the system's completion notice with the saved id. The test then
        // waits until an activity has been started in response.
        settings.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, kept.downloadId));
        Host.waitFor(Host::started);
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The installer is started as a VIEW of the downloaded file, with the Android
        // package-archive MIME type.
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(kept.apkName, install.getData().getPath());
    }

    @Test
    public void onTheNewestVersionTheServersMessageShows() throws Exception {
        PackageInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
        // Robolectric's package manager now reports versionCode 2 for the app before the screen
        // opens. The update check therefore finds nothing newer and shows the server's message
        // instead of a download dialog.
        info.versionCode = 2;
        SettingActivity settings = openSettings();
        settings.findViewById(R.id.setting_update).performClick();
        Host.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("You are using the latest version", ShadowToast.getTextOfLatestToast());
        // A dialog was shown while checking; getLatestDialog would be null otherwise. That dialog
        // must be closed once the answer has arrived.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void updateCheckWithoutNetworkClosesItsDialogAndSaysSo() throws Exception {
        SettingActivity settings = openSettings();
        System.setProperty("http.proxyPort", "1"); // nothing answers there: no network
        settings.findViewById(R.id.setting_update).performClick();
        Host.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // The expected text comes from the msg_error_net resource through the activity, not from a
        // literal.
        assertEquals(settings.getString(R.string.msg_error_net), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aboutShowsTheVersionName() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // The expected label is a fixed prefix followed by the app's version name, 1.0.
        assertEquals("版本号：1.0", ((TextView) about.findViewById(R.id.version)).getText().toString());
    }

    @Test
    public void feedbackIsSentWithItsTypeAndThanked() throws Exception {
        Host.loginAs(server, "13800000001", "Ann");
        FeedbackActicity feedback = Robolectric.buildActivity(FeedbackActicity.class).setup().get();
        ((Spinner) feedback.findViewById(R.id.feedback_type)).setSelection(1);
        ((EditText) feedback.findViewById(R.id.input)).setText("The map is slow");
        // Spinner position 1 and the typed text are both sent on submit. The server records one
        // entry: the type's label, a colon and a space, then the text.
        feedback.findViewById(R.id.submit).performClick();
        MaterialDialog thanks = waitForDialog(MaterialDialog.class);
        assertEquals(Arrays.asList("程序错误: The map is slow"), server.feedback());
        // Confirming the thanks dialog finishes the feedback screen.
        thanks.getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void emptyFeedbackIsRefused() throws Exception {
        FeedbackActicity feedback = Robolectric.buildActivity(FeedbackActicity.class).setup().get();
        // With nothing typed, submitting shows a toast and sends nothing, so the server's feedback
        // list stays empty.
        feedback.findViewById(R.id.submit).performClick();
        Host.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("请填写反馈内容", ShadowToast.getTextOfLatestToast());
        assertTrue(server.feedback().isEmpty());
    }

    /** Waits for the server's answer to bring up a dialog of the given type. */
    static <T extends Dialog> T waitForDialog(Class<T> type) throws InterruptedException {
        // Polls until Robolectric's latest dialog has the given type. isInstance is false for
        // null, so the wait also holds while no dialog exists yet.
        Host.waitFor(() -> type.isInstance(ShadowDialog.getLatestDialog()));
        return type.cast(ShadowDialog.getLatestDialog());
    }
}
