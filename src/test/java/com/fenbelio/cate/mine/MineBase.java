package com.fenbelio.cate.mine;

import android.view.View;

import com.fenbelio.cate.AppContext;
import com.fenbelio.cate.Host;
import com.fenbelio.cate.ui.activity.IndexActivity;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import backend.CateServer;


/** Shared setup of the me-side tests: the server, the me tab, and requests as another user. */
abstract class MineBase {

    CateServer server;
    /** The home screen of the last meTab(), to pause and resume it as the user leaves and returns. */
    ActivityController<IndexActivity> home;

    @Before
    public void startServer() throws Exception {
        server = Host.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Opens the home screen, switches to the me tab and waits for its profile load. */
    IndexActivity meTab() throws Exception {
        home = Host.meTab();
        return home.get();
    }

    /** Clicks a view and returns the activity of the given class that the click started. */
    static <T extends android.app.Activity> T open(View v, Class<T> cls) throws Exception {
        v.performClick();
        Host.waitFor(Host::started);
        return Host.follow(cls);
    }

    /** A request as the user holding the token (null: as the logged-in app user), e.g. a fan's follow. */
    JsonObject api(String token, String code, String... kv) throws Exception {
        return Host.call(server, code, token == null ? AppContext.getInstance().getToken() : token, null, kv);
    }

    /** The logged-in user's profile as the server holds it. */
    JsonObject profile() throws Exception {
        return api(null, "2002").getAsJsonObject("data");
    }

    /** A new user who follows the given one; answers the new user's id. */
    long fan(String phone, String nick, long followee) throws Exception {
        long id = server.addUser(phone, "secret1", nick);
        api(server.tokenFor(id), "2044", "userid", "" + followee);
        return id;
    }

    static android.app.Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static String text(View root, int id) {
        return ((android.widget.TextView) root.findViewById(id)).getText().toString();
    }

    static String text(android.app.Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /** A list's row as the list draws it. */
    static View row(android.widget.ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }
}
