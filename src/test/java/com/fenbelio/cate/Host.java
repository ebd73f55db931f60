package com.fenbelio.cate;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.fenbelio.cate.ui.activity.IndexActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import backend.CateServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does the host's part for the start class and the tests: runs the backend replacement, points the
 * app's HTTP clients at it, and launches each activity the app starts.
 */
public final class Host {

    private Host() {
    }

    /** Starts the backend replacement on a free loopback port and routes the app's HTTP there. */
    public static CateServer startServer() throws Exception {
        CateServer server = CateServer.start();
        // the token store outlives a test: start logged out
        AppContext.getInstance().setToken("");
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + server.port());
        return server;
    }

    /**
     * Makes a user on the server and logs in as that user through the app's own login call
     * (AppContext.doCommonLogin, endpoint 2000); returns the user's id.
     */
    public static long loginAs(CateServer server, String phone, String nickname) throws Exception {
        long id = server.addUser(phone, "secret1", nickname);
        final boolean[] done = {false};
        AppContext.doCommonLogin(RuntimeEnvironment.getApplication(), phone, "secret1", new AppContext.OnLoginCallBack() {
            public void onPre() {
            }

            public void onLoginSuccess(com.fenbelio.cate.bean.BaseField result) {
                done[0] = true;
            }

            public void onLoginFail(String msg) {
                throw new IllegalStateException(msg);
            }

            public void onFailure() {
                throw new IllegalStateException("no answer");
            }
        });
        waitFor(() -> done[0]);
        if (!done[0]) throw new IllegalStateException("login timed out");
        return id;
    }

    /**
     * A request straight to the server, as another client would make it: posts usertoken (unless
     * null) and the name/value pairs to /cate/code as a url-encoded form, or as multipart/form-data
     * with the file as part "file" (p.png, image/png) when a file is given; answers the whole envelope.
     */
    public static JsonObject call(CateServer server, String code, String token, byte[] file, String... nameValue) throws Exception {
        String[] kv = nameValue;
        if (token != null) {
            kv = new String[nameValue.length + 2];
            kv[0] = "usertoken";
            kv[1] = token;
            System.arraycopy(nameValue, 0, kv, 2, nameValue.length);
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        String boundary = "----host" + System.nanoTime(), type;
        if (file == null) {
            type = "application/x-www-form-urlencoded";
            for (int i = 0; i < kv.length; i += 2) {
                body.write(((i == 0 ? "" : "&") + kv[i] + "=" + URLEncoder.encode(kv[i + 1], "UTF-8")).getBytes(StandardCharsets.UTF_8));
            }
        } else {
            type = "multipart/form-data; boundary=" + boundary;
            for (int i = 0; i < kv.length; i += 2) {
                body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + kv[i] + "\"\r\n\r\n" + kv[i + 1] + "\r\n")
                        .getBytes(StandardCharsets.UTF_8));
            }
            body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"p.png\"\r\n"
                    + "Content-Type: image/png\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            body.write(file);
            body.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        }
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/cate/" + code).openConnection(Proxy.NO_PROXY);
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", type);
        try (OutputStream out = c.getOutputStream()) {
            body.writeTo(out);
        }
        try (InputStream in = c.getInputStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    /** Runs the main looper (and waits for HTTP answers) for the given time. */
    public static void run(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Runs the main looper (and waits for HTTP answers) until the condition holds, for 10 s at most;
     * a condition that throws (a list not made yet) does not hold.
     */
    public static void waitFor(Condition condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            try {
                if (condition.holds()) return;
            } catch (Exception notYet) {
                // not there yet
            }
            run(20);
        }
    }

    /** An activity start is pending. */
    public static boolean started() {
        return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
    }

    /** The home screen on its me tab: the profile once loaded, or the log-in buttons. */
    public static ActivityController<IndexActivity> meTab() throws InterruptedException {
        ActivityController<IndexActivity> home = Robolectric.buildActivity(IndexActivity.class).setup();
        home.get().findViewById(R.id.index_tab_mine).performClick();
        waitFor(() -> home.get().findViewById(AppContext.isLogin() ? R.id.mine_layout : R.id.skip_layout).isShown());
        return home;
    }

    /** Runs the app until the screen's first request is answered: its loading view is gone. */
    public static void waitLoaded(Activity a) throws InterruptedException {
        waitFor(() -> a.findViewById(R.id.loading).getVisibility() == View.GONE);
    }

    /** A state a test waits for. */
    public interface Condition {
        boolean holds() throws Exception;
    }

    /** Lets the app's clocks run on by the given time. */
    public static void advance(long millis) {
        ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    /**
     * Launches each activity the app has started, printing its name, until one of the given class
     * is up (it is returned), or returns null when none is pending.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Class<T> until) {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            String name = intent.getComponent() == null ? intent.getAction() : intent.getComponent().getClassName();
            System.out.println("started: " + name);
            if (intent.getComponent() == null) continue;
            try {
                Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name);
                Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
                if (cls == until) return (T) activity;
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        return null;
    }

    /** Saves a picture of the activity's screen as a PNG. */
    public static File screenshot(Activity activity, String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        int w = decor.getWidth() > 0 ? decor.getWidth() : 480, h = decor.getHeight() > 0 ? decor.getHeight() : 800;
        decor.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File("target", name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
