package com.fenbelio.cate;

import com.fenbelio.cate.ui.activity.IndexActivity;
import com.fenbelio.cate.ui.activity.LauncherActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import backend.CateServer;

import static org.junit.Assert.assertNotNull;

/**
 * The app's start (mvn -B test -Dtest=Start): the host launches LauncherActivity against the
 * backend replacement, lets it count down to the home screen and saves a picture of it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        CateServer server = Host.startServer();
        try {
            // A later start (the first start's intro pages wait for the user's swipes).
            AppContext.getInstance().getSettingSharedPreferences().edit().putBoolean("appFirstStart", false).commit();
            System.out.println("started: " + Robolectric.buildActivity(LauncherActivity.class).setup().get().getClass().getName());
            Host.advance(7000);
            IndexActivity index = Host.follow(IndexActivity.class);
            assertNotNull(index);
            Host.waitFor(() -> ((android.widget.ListView) index.findViewById(R.id.list)).getAdapter().getCount() > 1);
            System.out.println("screen saved: " + Host.screenshot(index, "start").getAbsolutePath());
        } finally {
            server.stop();
        }
    }
}
