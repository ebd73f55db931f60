package com.fenbelio.cate.party;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenbelio.cate.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import backend.CateServer;

/** What the party tests share: requests of other users, and the touches a user makes. */
final class Parties {

    static final long HOUR = 3600_000L;

    private Parties() {
    }

    /** A tiny PNG picture. */
    static final byte[] PNG = java.util.Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==");

    /** A request of another user (token, or null) to an endpoint; answers the whole envelope. */
    static JsonObject call(CateServer server, String token, String code, String... nameValue) throws Exception {
        return post(server, token, code, null, nameValue);
    }

    /** The same as a multipart request, with a picture as the part "file" when given. */
    static JsonObject post(CateServer server, String token, String code, byte[] file, String... nameValue) throws Exception {
        java.io.ByteArrayOutputStream body = new java.io.ByteArrayOutputStream();
        String b = "----party";
        StringBuilder text = new StringBuilder();
        text.append("--" + b + "\r\nContent-Disposition: form-data; name=\"usertoken\"\r\n\r\n" + (token == null ? "" : token) + "\r\n");
        for (int i = 0; i < nameValue.length; i += 2) {
            text.append("--" + b + "\r\nContent-Disposition: form-data; name=\"" + nameValue[i] + "\"\r\n\r\n" + nameValue[i + 1] + "\r\n");
        }
        body.write(text.toString().getBytes(StandardCharsets.UTF_8));
        if (file != null) {
            body.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"p.png\"\r\nContent-Type: image/png\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            body.write(file);
            body.write("\r\n".getBytes(StandardCharsets.UTF_8));
        }
        body.write(("--" + b + "--\r\n").getBytes(StandardCharsets.UTF_8));
        Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", server.port()));
        HttpURLConnection c = (HttpURLConnection) new URL("http://cate-api.example/cate/" + code).openConnection(proxy);
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + b);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toByteArray());
        }
        try (InputStream in = c.getInputStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    /** A party published by the token's user: enrolment closes in a day, it begins a day later. */
    static long party(CateServer server, String token, String title) throws Exception {
        long now = System.currentTimeMillis();
        JsonObject r = post(server, token, "3010", PNG, "title", title, "name", "", "phone", "13800000000",
                "btime", "" + (now + 48 * HOUR), "deadline", "" + (now + 24 * HOUR), "content", "Dinner",
                "place", "Wangfujing 18", "enroll", "All", "cost", "80", "hotelname", "Jade Garden Restaurant",
                "lng", "116.41", "lat", "39.91");
        return r.getAsJsonObject("data").get("idx").getAsLong();
    }

    /** The list of page i of the parties tab. */
    static ListView list(FragmentActivity index, int i) {
        return (ListView) index.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.cate_party_viewpager + ":" + i).getView()
                .findViewById(R.id.list);
    }

    /** Scrolls a list to its last row and lets it come to rest there. */
    static void settleAtEnd(AbsListView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        list.setSelection(list.getCount() - 1);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        AbsListView.OnScrollListener l = ReflectionHelpers.getField(list, "mOnScrollListener");
        l.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** The user pulls the list (or page) down to refresh it. */
    static void pullToRefresh(View inside) {
        ViewParent p = inside.getParent();
        while (!(p instanceof SwipeRefreshLayout)) p = p.getParent();
        SwipeRefreshLayout.OnRefreshListener l = ReflectionHelpers.getField(p, "mListener");
        l.onRefresh();
    }

    /** Clicks the view showing the text, or its nearest clickable parent. */
    static boolean clickText(View root, String text) {
        View v = find(root, text);
        if (v == null) return false;
        while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        return v.performClick();
    }

    static View find(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText()) && root.isShown()) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = find(((ViewGroup) root).getChildAt(i), text);
                if (v != null) return v;
            }
        }
        return null;
    }

    /** The latest dialog's window. */
    static View dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d.getWindow().getDecorView();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
