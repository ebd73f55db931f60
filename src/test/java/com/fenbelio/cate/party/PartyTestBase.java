package com.fenbelio.cate.party;

import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenbelio.cate.Host;
import com.fenbelio.cate.R;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import backend.CateServer;

/** What the party tests share: the server, other users' requests, and the touches a user makes. */
abstract class PartyTestBase {

    static final long HOUR = 3600_000L;
    static final byte[] PNG = java.util.Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==");

    CateServer server;

    @Before
    public void startServer() throws Exception {
        server = Host.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Logs the app in as a new user Vic; answers his token. */
    String login(String phone) throws Exception {
        return server.tokenFor(Host.loginAs(server, phone, "Vic"));
    }

    /** A new user; answers the user's token. */
    String user(String phone, String nickname) {
        return server.tokenFor(server.addUser(phone, "secret1", nickname));
    }

    /** A request of another user (token, or null). */
    JsonObject call(String token, String code, String... nameValue) throws Exception {
        return Host.call(server, code, token, null, nameValue);
    }

    /** A party with a cover published by the token's user: enrolment closes in a day, it begins a day later. */
    long party(String token, String title) throws Exception {
        long now = System.currentTimeMillis();
        return Host.call(server, "3010", token, PNG, "title", title, "name", "", "phone", "13800000000",
                "btime", "" + (now + 48 * HOUR), "deadline", "" + (now + 24 * HOUR), "content", "Dinner",
                "place", "Wangfujing 18", "enroll", "All", "cost", "80", "hotelname", "Jade Garden Restaurant",
                "lng", "116.41", "lat", "39.91").getAsJsonObject("data").get("idx").getAsLong();
    }

    /** The parties published so far have been reviewed (ten minutes later). */
    void reviewed() {
        server.advanceClock(10 * 60_000L);
    }

    JsonObject apply(String token, long id) throws Exception {
        return call(token, "3011", "catepartyid", "" + id);
    }

    /** The organiser takes in the first pending applicant. */
    void admit(String organiser, long id) throws Exception {
        JsonObject d = call(organiser, "3003", "catepartyid", "" + id).getAsJsonObject("data");
        String apply = d.getAsJsonArray("catepartyapplylist").get(0).getAsJsonObject().get("idx").getAsString();
        call(organiser, "3012", "catepartyapplyid", apply);
    }

    /** The party as the token's user sees it. */
    JsonObject info(String token, long id) throws Exception {
        return call(token, "3024", "catepartyid", "" + id).getAsJsonObject("data");
    }

    /** The list of page i of the parties tab. */
    static ListView list(FragmentActivity index, int i) {
        return index.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.cate_party_viewpager + ":" + i)
                .getView().findViewById(R.id.list);
    }

    /** Scrolls a list to its last row and lets it come to rest there. */
    static void settleAtEnd(AbsListView list) {
        for (int i = 0; i < 2; i++) {
            if (i == 1) list.setSelection(list.getCount() - 1);
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 800);
        }
        AbsListView.OnScrollListener l = ReflectionHelpers.getField(list, "mOnScrollListener");
        l.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** The user pulls the list down to refresh it. */
    static void pullToRefresh(View inside) {
        ViewParent p = inside.getParent();
        while (!(p instanceof SwipeRefreshLayout)) p = p.getParent();
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(p, "mListener").onRefresh();
    }

    /** Clicks the shown view with the text, or its nearest clickable parent. */
    static boolean clickText(View root, String text) {
        View v = find(root, text);
        while (v != null && !v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        return v != null && v.performClick();
    }

    private static View find(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText()) && root.isShown()) return root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View v = find(((ViewGroup) root).getChildAt(i), text);
            if (v != null) return v;
        }
        return null;
    }

    static <T extends View> T first(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T w = first(((ViewGroup) v).getChildAt(i), type);
            if (w != null) return w;
        }
        return null;
    }

    /** The latest dialog's window. */
    static View dialog() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** What a list's rows of a type show. */
    static <T> List<String> rows(ListView lv, Class<T> type, Function<T, String> what) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            if (type.isInstance(lv.getAdapter().getItem(i))) out.add(what.apply(type.cast(lv.getAdapter().getItem(i))));
        }
        return out;
    }

    static String text(View v) {
        return ((TextView) v).getText().toString();
    }
}
