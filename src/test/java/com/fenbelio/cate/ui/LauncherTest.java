/*
 * Checks the launch screen's two start paths. On a first start a three-page intro pager shows, and
 * swiping past its last page opens the home screen. Later starts show the launch image and open
 * home after a countdown driven by Host.advance. One test runs a server so the saved account is
 * logged in again on the next start, and another checks that leaving early opens nothing.
 */
package com.fenbelio.cate.ui;

import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;

import com.fenbelio.cate.AppContext;
import com.fenbelio.cate.Host;
import com.fenbelio.cate.R;
import com.fenbelio.cate.ui.activity.IndexActivity;
import com.fenbelio.cate.ui.activity.LauncherActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import backend.CateServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void firstStartShowsTheIntroThenLeavingFromHomeMakesTheNextStartLogTheSavedAccountIn() throws Exception {
        CateServer server = Host.startServer();
        try {
            // Logs in once so a token is saved; firstToken lets the second start prove that a new
            // login happened.
            Host.loginAs(server, "13600000001", "Mei"); // the saved account
            String firstToken = AppContext.getInstance().getToken();
            LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
            // On a first start the launch image is hidden and the intro pager shows instead.
            assertEquals(View.GONE, launcher.findViewById(R.id.launch_image).getVisibility());
            ViewPager pager = launcher.findViewById(R.id.select_img_pager);
            assertEquals(3, pager.getAdapter().getCount());
            // Paging to the last intro page must not, on its own, open home.
            pager.setCurrentItem(1, false);
            pager.setCurrentItem(2, false);
            assertNull(Host.follow(IndexActivity.class));
            // one more swipe past the last page
            pager.beginFakeDrag();
            // A negative drag moves the content left, toward a page after the last one.
            pager.fakeDragBy(-200);
            pager.endFakeDrag();
            // Home opens only after the simulated clock moves on.
            Host.advance(1000);
            IndexActivity index = Host.follow(IndexActivity.class);
            assertNotNull(index);

            // The first back press only shows the exit toast; a second press finishes home.
            index.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            assertEquals(index.getString(R.string.EXIT), ShadowToast.getTextOfLatestToast());
            assertFalse(index.isFinishing());
            index.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            assertTrue(index.isFinishing());

            // The second start shows the launch image and logs the saved account in again, which
            // the test sees as a changed token.
            launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
            assertEquals(View.VISIBLE, launcher.findViewById(R.id.launch_image).getVisibility());
            Host.waitFor(() -> !firstToken.equals(AppContext.getInstance().getToken()));
            assertTrue(AppContext.isLogin());
            assertNotEquals(firstToken, AppContext.getInstance().getToken());
            // Home follows once the countdown has run.
            Host.advance(3000);
            assertNotNull(Host.follow(IndexActivity.class));
        } finally {
            server.stop();
        }
    }

    @Test
    public void draggingTheLastIntroPageOpensHomeOnceAndClosesTheIntro() {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        ViewPager pager = launcher.findViewById(R.id.select_img_pager);
        pager.setCurrentItem(2, false);
        for (int i = 0; i < 2; i++) { // two swipes past the last page
            pager.beginFakeDrag();
            pager.fakeDragBy(-200);
            pager.endFakeDrag();
            Host.advance(1000);
        }
        // The first follow finds home and a second finds none, so the extra swipe did not open it
        // again.
        assertNotNull(Host.follow(IndexActivity.class));
        assertNull(Host.follow(IndexActivity.class));
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void laterStartCountsDownToIndex() {
        // Clearing the first-start flag makes this start skip the intro.
        AppContext.getInstance().getSettingSharedPreferences().edit().putBoolean("appFirstStart", false).commit();
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        assertEquals(View.VISIBLE, launcher.findViewById(R.id.launch_image).getVisibility());
        // Home is not open after one second, but it is after six seconds in total.
        Host.advance(1000);
        assertNull(Host.follow(IndexActivity.class));
        Host.advance(5000);
        assertNotNull(Host.follow(IndexActivity.class));
    }

    @Test
    public void leavingWithBackBeforeTheCountdownEndsOpensNothing() {
        AppContext.getInstance().getSettingSharedPreferences().edit().putBoolean("appFirstStart", false).commit();
        ActivityController<LauncherActivity> launcher = Robolectric.buildActivity(LauncherActivity.class).setup();
        Host.advance(1000);
        // Back and destroy come one second in, and six more seconds then pass with no home
        // started, so the countdown does not outlive the launcher.
        launcher.get().onBackPressed();
        launcher.pause().stop().destroy();
        Host.advance(6000);
        assertNull(Host.follow(IndexActivity.class));
    }
}
