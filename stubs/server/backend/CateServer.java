/*
 * The small working replacement of the app's backend (the real one can't be had), used by the
 * tests and the start class. It is not the backend's code. Plain Java on com.sun.net.httpserver,
 * everything in memory; data the app can't create itself comes from seed.json on the class path.
 *
 * Requests arrive through the standard http.proxyHost/http.proxyPort setting, so their URI is
 * absolute (http://cate-api.example/cate/2000); the endpoint is the last path segment, whatever the
 * host or prefix. Any path holding /file/ serves an uploaded or seeded file.
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.logging.Logger;

/**
 * The server. Answers are HTTP 200 with {recode, msg, data}: recode 0 is OK and data then is an
 * object; any other recode carries a message.
 */
public final class CateServer {

    /** Host of the URLs the server hands out for files. */
    static final String FILE_HOST = "http://files.example";
    static final int FAILED = 1;
    static final int NO_MORE_DATA = 2;
    static final int NOT_LOGGED_IN = 3;
    static final int PAGE_SIZE = 10;
    private static final String COOKIE = "CATESESSION";
    private static final Logger LOG = Logger.getLogger(CateServer.class.getName());

    /** One endpoint: reads the request, changes the store, answers the data object. */
    interface Endpoint {
        JsonObject call(Req req);
    }

    /** A non-OK answer; data is sent along when set. */
    static final class Fail extends RuntimeException {
        final int recode;
        final JsonObject data;

        Fail(String msg) {
            this(FAILED, msg, null);
        }

        Fail(int recode, String msg) {
            this(recode, msg, null);
        }

        Fail(int recode, String msg, JsonObject data) {
            super(msg);
            this.recode = recode;
            this.data = data;
        }
    }

    final Store db = new Store();
    private final Map<String, Endpoint> endpoints = new HashMap<>();
    private final Map<String, String> lastSms = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private HttpServer http;
    private ExecutorService executor;

    private CateServer() {
        Store.clockShift = 0;
        AccountApi.register(this);
        UserApi.register(this);
        ShowApi.register(this);
        MessageApi.register(this);
        PartyApi.register(this);
        MiscApi.register(this);
        Seed.load(this);
    }

    /** Starts a server on a free loopback port. */
    public static CateServer start() {
        CateServer s = new CateServer();
        try {
            s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        s.executor = Executors.newFixedThreadPool(4);
        s.http.setExecutor(s.executor);
        s.http.createContext("/", s::handle);
        s.http.start();
        LOG.info("cate server listening on 127.0.0.1:" + s.port());
        return s;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    // ============================ test API ============================

    /** The last SMS code sent to a phone (the SMS stand-in), or null. */
    public synchronized String lastSmsCode(String phone) {
        return lastSms.get(phone);
    }

    /** Registers a user directly, as finished registration would; answers the user id. */
    public long addUser(String phone, String password, String nickname) {
        synchronized (db) {
            if (db.userByMobile(phone) != null) {
                throw new IllegalArgumentException("phone already registered: " + phone);
            }
            Store.User u = AccountApi.newUser(db, phone, password);
            u.nickname = nickname;
            return u.id;
        }
    }

    /** A fresh login token of a user, for acting as that user. */
    public String tokenFor(long userId) {
        synchronized (db) {
            db.user(userId);
            return db.token(userId);
        }
    }

    /** The feedback the server holds, oldest first, each as "type: content". */
    public List<String> feedback() {
        synchronized (db) {
            List<String> all = new java.util.ArrayList<>();
            for (Store.Feedback f : db.feedback) {
                all.add(f.type + ": " + f.content);
            }
            return all;
        }
    }

    /** The payment provider's notice that an order was paid. */
    public void payOrder(long orderId) {
        synchronized (db) {
            Store.Order o = db.orders.get(orderId);
            if (o == null) {
                throw new IllegalArgumentException("no order " + orderId);
            }
            o.status = Store.Order.PAID;
        }
    }

    /** A crew member's rating of a user after a party (what a party assessment leaves behind). */
    public void addCredit(long userId, long fromUserId, String title, int num) {
        synchronized (db) {
            Store.Credit c = new Store.Credit();
            c.id = db.nextId();
            c.userId = db.user(userId).id;
            c.fromUserId = db.user(fromUserId).id;
            c.title = title;
            c.num = num;
            c.date = Store.now();
            db.credits.put(c.id, c);
        }
    }

    /** Moves the server's clock on, as if that much time had passed (party deadlines and times). */
    public void advanceClock(long millis) {
        synchronized (db) {
            Store.clockShift += millis;
        }
    }

    // ============================ plumbing ============================

    void on(String code, Endpoint endpoint) {
        endpoints.put(code, endpoint);
    }

    /** Sends an SMS code: random, kept, and written to the log. */
    String sendSms(String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        synchronized (this) {
            lastSms.put(phone, code);
        }
        LOG.info("SMS to " + phone + ": verification code " + code);
        return code;
    }

    /** One page of a list; an empty page fails with NO_MORE_DATA. */
    static <T> JsonObject page(Req req, List<T> all, String listKey, Function<T, JsonElement> fn) {
        int page = req.page();
        int from = (page - 1) * PAGE_SIZE;
        if (from >= all.size()) {
            throw new Fail(NO_MORE_DATA, page == 1 ? "Nothing here yet" : "No more data");
        }
        List<T> slice = all.subList(from, Math.min(all.size(), from + PAGE_SIZE));
        return Json.obj(listKey, Json.arr(slice, fn), "pagecount", page, "totalcount", all.size());
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path == null) {
                path = "/";
            }
            int file = path.indexOf("/file/");
            if (file >= 0) {
                serveFile(ex, path.substring(file + "/file/".length()));
                return;
            }
            String code = path.substring(path.lastIndexOf('/') + 1);
            if (path.startsWith("/sns/")) {
                byte[] body = WechatApi.answer(code, new Req(code, ex)).toString().getBytes(StandardCharsets.UTF_8);
                send(ex, 200, "application/json; charset=utf-8", body);
                return;
            }
            Endpoint endpoint = endpoints.get(code);
            if (endpoint == null) {
                send(ex, 404, "text/plain", ("no endpoint " + code).getBytes(StandardCharsets.UTF_8));
                return;
            }
            Req req = new Req(code, ex);
            JsonObject answer;
            synchronized (db) {
                boolean newSession = attach(req, ex);
                if (newSession) {
                    ex.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + req.session.id + "; Path=/");
                }
                try {
                    JsonObject data = endpoint.call(req);
                    answer = Json.obj("recode", 0, "msg", req.okMsg, "data", data == null ? new JsonObject() : data);
                } catch (Fail f) {
                    answer = Json.obj("recode", f.recode, "msg", f.getMessage());
                    if (f.data != null) {
                        answer.add("data", f.data);
                    }
                }
            }
            LOG.fine(ex.getRequestMethod() + " " + code + " " + req.params.keySet() + " -> " + answer.get("recode"));
            send(ex, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            LOG.warning("request failed: " + e);
            JsonObject answer = Json.obj("recode", FAILED, "msg", "Server error: " + e.getMessage());
            send(ex, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    /** Finds the caller's session (a new one when the cookie is missing) and the token's user. */
    private boolean attach(Req req, HttpExchange ex) {
        String sid = null;
        List<String> cookies = ex.getRequestHeaders().get("Cookie");
        if (cookies != null) {
            for (String header : cookies) {
                for (String c : header.split(";")) {
                    String p = c.trim();
                    if (p.startsWith(COOKIE + "=")) {
                        sid = p.substring(COOKIE.length() + 1);
                    }
                }
            }
        }
        boolean created = false;
        Store.Session s = sid == null ? null : db.sessions.get(sid);
        if (s == null) {
            s = new Store.Session(UUID.randomUUID().toString().replace("-", ""));
            db.sessions.put(s.id, s);
            created = true;
        }
        req.session = s;
        Long userId = db.tokens.get(req.str("usertoken"));
        req.user = userId == null ? null : db.users.get(userId);
        return created;
    }

    private void serveFile(HttpExchange ex, String name) throws IOException {
        Store.StoredFile f;
        synchronized (db) {
            f = db.files.get(name);
        }
        if (f == null) {
            send(ex, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 200, f.contentType == null ? "application/octet-stream" : f.contentType, f.bytes);
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }
}
