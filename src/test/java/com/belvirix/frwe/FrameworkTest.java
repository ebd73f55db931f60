/*
 * Checks the framework helpers that the app's screens rely on, one rule per test under
 * Robolectric: stored user info, date conversion, bean copying, async progress delivery, GET
 * parameter encoding, mobile-number checks, the activity stack, and the routing of camera and crop
 * results. The GET test starts the local CateServer through Host and stops it in a finally. Tests
 * that wait on background work pump the main looper with Host.waitFor. That call gives up after 10
 * s without failing, so the assertion after it is what reports a timeout.
 */
package com.belvirix.frwe;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.belvirix.frwe.utils.BeanUtils;
import com.belvirix.frwe.utils.GsonUtils;
import com.belvirix.frwe.utils.InputCheckUtils;
import com.belvirix.frwe.utils.To;
import com.belvirix.frwe.utils.async.AsyncTaskCallable;
import com.belvirix.frwe.utils.async.AsyncTaskUtils;
import com.belvirix.frwe.utils.async.IProgressListener;
import com.belvirix.frwe.utils.net.NetUtils;
import com.fenbelio.cate.AppContext;
import com.fenbelio.cate.Host;
import com.fenbelio.cate.bean.BaseField;
import com.fenbelio.cate.bean.item.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import backend.CateServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The framework rules that the jobs rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class FrameworkTest {

    @Test
    public void userInfoIsStoredEncryptedAndReadBack() {
        UserInfo info = new UserInfo();
        info.setIdx(7L);
        info.setNickname("老王");
        // The raw preference value must not contain the nickname, so setUserInfo stores a
        // transformed form, and getUserInfoString reads it back decoded.
        AppContext.setUserInfo(info);
        String stored = AppContext.getInstance().getUserInfoSharePreferences().getString(CommonData.CONFIG.USER_INFO, "");
        assertFalse(stored.contains("老王"));
        assertTrue(AppContext.getInstance().getUserInfoString(CommonData.CONFIG.USER_INFO).contains("老王"));
        // The "user_id" key answers the idx as a decimal string: 7L gives "7".
        assertEquals("7", AppContext.getInstance().getUserInfoString("user_id"));
    }

    @Test
    public void datesConvertBothWays() {
        // Parsing and the two formatters must use the same zone for this round trip to give back
        // the same text.
        long time = To.string2Long("2015-06-01 12:30", "yyyy-MM-dd HH:mm");
        assertEquals("2015-06-01 12:30", To.long2YMDHM(time));
        assertEquals("2015-06-01", To.long2YMD(time));
        // Unparseable input is expected to give 0 rather than throw.
        assertEquals(0, To.string2Long("not a date", "yyyy-MM-dd HH:mm"));
    }

    @Test
    public void beansWithASerialVersionAreCopied() throws Exception {
        BaseField source = new BaseField(), target = new BaseField();
        source.recode = 3;
        source.msg = "ok";
        // With an empty HashSet as the third argument, both recode and msg are expected to reach
        // target.
        BeanUtils.copy(source, target, new HashSet<String>());
        assertEquals(3, target.recode);
        assertEquals("ok", target.msg);
    }

    @Test
    public void progressIsReportedOnTheMainThread() throws Exception {
        final List<Boolean> onMain = new ArrayList<>();
        // Held in a one-element array so the anonymous class can set it; captured locals must be
        // effectively final.
        final boolean[] done = {false};
        AsyncTaskUtils.doAsync(new AsyncTaskCallable<Void>() {
            public Void onAsync(IProgressListener progress) {
                // onAsync runs off the main thread, yet this report must reach the second
                // argument's listener on the main looper.
                progress.onProgressChanged(50);
                return null;
            }

            public void onPost(Void data) {
                done[0] = true;
            }
        }, progress -> onMain.add(Looper.myLooper() == Looper.getMainLooper()), null);
        // waitFor pumps the main looper, which is what delivers both the posted progress and
        // onPost.
        Host.waitFor(() -> done[0]);
        // Exactly one report, made on the main thread: a call from a worker would give [false],
        // and a missing call would give [].
        assertEquals(Arrays.asList(true), onMain);
    }

    @Test
    public void getParametersArriveWithTheirAmpersandsEqualsAndHashes() throws Exception {
        // startServer sets the http proxy properties to the local port, so this example host is
        // answered by the local server.
        CateServer server = Host.startServer();
        try {
            Map<String, String> params = new LinkedHashMap<>();
            params.put("feedbacktype", "bug");
            // The value holds &, = and #, which would split the query string or cut it off at a
            // fragment unless they are encoded.
            params.put("content", "fish & chips = 5#");
            GsonUtils.fromJson(NetUtils.executeGet("http://api.foodshare.example/v1/2023", params), BaseField.class);
            // The three-argument form with false must deliver the same content as the two-argument
            // form.
            GsonUtils.fromJson(NetUtils.executeGet("http://api.foodshare.example/v1/2023", params, false), BaseField.class);
            // One feedback entry is expected per request, in order, as type, colon, content.
            assertEquals(Arrays.asList("bug: fish & chips = 5#", "bug: fish & chips = 5#"), server.feedback());
        } finally {
            // Stopped in finally, so a failed assertion does not leave the server running.
            server.stop();
        }
    }

    @Test
    public void mobileNumbersAreChecked() {
        // Eleven digits with a leading 1 pass; the next two cases fail, on ten digits and on a
        // leading 2.
        assertTrue(InputCheckUtils.isValidMobile("13800138000"));
        assertFalse(InputCheckUtils.isValidMobile("1380013800"));
        assertFalse(InputCheckUtils.isValidMobile("23800138000"));
    }

    @Test
    public void appManagerFinishesTheTopActivity() {
        // Built in order, so second is the most recent activity that AppManager knows of.
        Activity first = Robolectric.buildActivity(MActivity.class).setup().get();
        Activity second = Robolectric.buildActivity(MActivity.class).setup().get();
        // The no-argument finishActivity finishes only that most recent one.
        AppManager.getAppManager().finishActivity();
        assertTrue(second.isFinishing());
        assertFalse(first.isFinishing());
        // AppExit then finishes the remaining first as well.
        AppManager.getAppManager().AppExit(first);
        assertTrue(first.isFinishing());
    }

    @Test
    public void cameraAndCropResultsReachTheListenerAlsoOnARebuiltScreen() {
        // Only the Uri values matter here; no file needs to exist.
        Uri photo = Uri.fromFile(new File("/sdcard/photo.jpg")), crop = Uri.fromFile(new File("/sdcard/crop.jpg"));
        final List<Uri> got = new ArrayList<>();
        MActivity.OnImageHandelListener listener = new MActivity.OnImageHandelListener() {
            public boolean onSelectImage(Uri uri) {
                return got.add(uri);
            }

            public boolean onTackPhoto(Uri uri) {
                return got.add(uri);
            }

            public boolean onCropImage(Uri uri) {
                return got.add(uri);
            }
        };
        ActivityController<MActivity> first = Robolectric.buildActivity(MActivity.class).setup();
        first.get().doTackPhoto(photo, listener);
        // Request code 1 with an Intent that has no data: the photo Uri handed to doTackPhoto must
        // come from the activity's own state.
        first.get().onActivityResult(1, Activity.RESULT_OK, new Intent()); // a camera answering without extras
        first.get().doCropImage(photo, crop, 1, 1, listener);
        Bundle state = new Bundle();
        first.saveInstanceState(state);
        // The crop is requested, state is saved, and a new instance is built from it, so the
        // pending crop Uri must travel in the Bundle. The listener lives in a static field.
        MActivity rebuilt = Robolectric.buildActivity(MActivity.class).setup(state).get();
        // Request code 2 with null data must still report the crop Uri, giving the order [photo,
        // crop].
        rebuilt.onActivityResult(2, Activity.RESULT_OK, null);
        assertEquals(Arrays.asList(photo, crop), got);
        // the process was killed meanwhile: the listener is gone, and the result is dropped
        ReflectionHelpers.setStaticField(MActivity.class, "onImageHandelListener", null);
        // With the static listener null, the result must be dropped without an exception.
        rebuilt.onActivityResult(2, Activity.RESULT_OK, null);
        assertEquals(2, got.size());
    }
}
