package com.fenbelio.cate.module;

import com.belvirix.frwe.AppContext;
import com.belvirix.frwe.utils.net.FileDesc;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import org.apache.http.NameValuePair;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * Static HTTP helper over one loopj AsyncHttpClient, plus the parameter builders of every call.
 * <p>
 * Every builder adds the user token as {@code usertoken}; each meaning has one wire key
 * (a page number is always {@code pagecount}, a user id {@code userid}, a party id
 * {@code catepartyid}, an item with its tag type {@code tagid} and {@code type}).
 * <p>
 * When the system properties {@code http.proxyHost} and {@code http.proxyPort} are set, every
 * request goes through that proxy with its URL unchanged. Cookies are kept in a
 * PersistentCookieStore, so the server's session cookie comes back on the next request.
 */
public class AsyncHttpHelper {

    /** Host that serves the files whose address comes back as a relative path. */
    public static final String FILE_HOST = "http://files.example";

    private static AsyncHttpClient client;
    private static AppContext cookieContext;
    private static String proxy;

    private AsyncHttpHelper() {
    }

    /**
     * The one client; the cookie store follows the current application object and the proxy
     * follows the system properties.
     */
    private static synchronized AsyncHttpClient getClient() {
        if (client == null) {
            client = new AsyncHttpClient();
        }
        AppContext app = AppContext.getInstance();
        if (app != null && app != cookieContext) {
            client.setCookieStore(new PersistentCookieStore(app));
            cookieContext = app;
        }
        String host = System.getProperty("http.proxyHost");
        String port = System.getProperty("http.proxyPort");
        if (host != null && !host.isEmpty() && port != null && !port.isEmpty()) {
            String current = host + ":" + port;
            if (!current.equals(proxy)) {
                client.setProxy(host, Integer.parseInt(port.trim()));
                // The proxy on this machine takes https addresses in plain form too (no tunnel).
                client.getHttpClient().getConnectionManager().getSchemeRegistry()
                        .register(new Scheme("https", PlainSocketFactory.getSocketFactory(), 443));
                proxy = current;
            }
        }
        return client;
    }

    public static void get(String url, RequestParams params, JsonHttpResponseHandler handler) {
        getClient().get(url, params, withBody(handler));
    }

    public static void post(String url, RequestParams params, JsonHttpResponseHandler handler) {
        getClient().post(url, params, withBody(handler));
    }

    /**
     * The screens handle failures in onFailure(int, Header[], String, Throwable). A failure with no
     * answer body (no network, a timeout) would go to the JSONObject form instead, so it is given
     * an empty body and reaches the String form like any other failure.
     */
    private static ResponseHandlerInterface withBody(final JsonHttpResponseHandler handler) {
        return (ResponseHandlerInterface) Proxy.newProxyInstance(handler.getClass().getClassLoader(),
                new Class[]{ResponseHandlerInterface.class}, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        if (method.getName().equals("sendFailureMessage") && args[2] == null) {
                            args[2] = new byte[0];
                        }
                        try {
                            return method.invoke(handler, args);
                        } catch (InvocationTargetException e) {
                            throw e.getCause();
                        }
                    }
                });
    }

    /**
     * Image address ready for the loader: null and "" stay as they are, absolute addresses are
     * kept, and a relative path is put on the file host.
     */
    public static String checkUrl(String url) {
        if (url == null || url.isEmpty() || url.contains("://")) {
            return url;
        }
        return url.startsWith("/") ? FILE_HOST + url : FILE_HOST + "/" + url;
    }

    // ============================ builders ============================

    /** Only the token. */
    public static RequestParams buildDefauleParams() {
        RequestParams params = new RequestParams();
        String token = AppContext.getInstance() == null ? null : AppContext.getInstance().getToken();
        params.put("usertoken", token == null ? "" : token);
        return params;
    }

    public static RequestParams buildKeyValueParam(String key, String value) {
        RequestParams params = buildDefauleParams();
        params.put(key, value);
        return params;
    }

    /** Pairs given as name, value, name, value... */
    public static RequestParams buildKeyValueParams(String... nameValue) {
        RequestParams params = buildDefauleParams();
        for (int i = 0; i + 1 < nameValue.length; i += 2) {
            params.put(nameValue[i], nameValue[i + 1]);
        }
        return params;
    }

    // ---------------- account ----------------

    public static RequestParams buildLoginParams(String username, String password) {
        return buildKeyValueParams("username", username, "password", password);
    }

    public static RequestParams buildNetUserLoginParams(String openId, String sex, String nickname,
            String icon, String platform) {
        return buildKeyValueParams("openid", openId, "sex", sex, "nickname", nickname,
                "usericon", icon, "platform", platform);
    }

    public static RequestParams buildVerifyUserParams(String phone) {
        return buildKeyValueParam("mobile", phone);
    }

    public static RequestParams buildGetSMSVerifyParams(String phone) {
        return buildKeyValueParam("mobile", phone);
    }

    public static RequestParams buildVerifyParams(String phone, String code) {
        return buildKeyValueParams("mobile", phone, "code", code);
    }

    public static RequestParams buildRegisterParams(String password) {
        return buildKeyValueParam("password", password);
    }

    public static RequestParams buildSinglePassword(String password) {
        return buildKeyValueParam("password", password);
    }

    public static RequestParams buildFixPasswordParams(String oldPassword, String password) {
        return buildKeyValueParams("oldpassword", oldPassword, "password", password);
    }

    public static RequestParams buildSelectRoleParams(int role) {
        return buildKeyValueParam("role", String.valueOf(role));
    }

    /** WeChat's own API: its parameter names, and no user token. */
    public static RequestParams buildGetWechatTockenParams(String code) {
        RequestParams params = new RequestParams();
        params.put("code", code);
        params.put("grant_type", "authorization_code");
        return params;
    }

    /** WeChat's own API: its parameter names, and no user token. */
    public static RequestParams buildGetWechatUserInfo(String accessToken) {
        RequestParams params = new RequestParams();
        params.put("access_token", accessToken);
        return params;
    }

    // ---------------- profile, users ----------------

    /** An empty workId adds a new entry; otherwise the entry with that id is updated. */
    public static RequestParams buildSaveUserWorkInfo(String company, String place, String post,
            String time, String workId) {
        RequestParams params = buildKeyValueParams("company", company, "workaddress", place,
                "worker", post, "worktime", time);
        if (workId != null && !workId.isEmpty()) {
            params.put("workid", workId);
        }
        return params;
    }

    public static RequestParams buildGetUsercenterIndexParams(long userId) {
        return buildKeyValueParam("userid", String.valueOf(userId));
    }

    /** The tag of a follow or unfollow is the other user. */
    public static RequestParams buildSingleTagId(long tagId) {
        return buildKeyValueParam("userid", String.valueOf(tagId));
    }

    public static RequestParams buildFansFocusParams(int page, long userId) {
        return buildKeyValueParams("pagecount", String.valueOf(page), "userid", String.valueOf(userId));
    }

    public static RequestParams buildGetCreditParams(long userId) {
        return buildKeyValueParam("userid", String.valueOf(userId));
    }

    public static RequestParams buildGetCreditListParams(long tagId, int page) {
        return buildKeyValueParams("userid", String.valueOf(tagId), "pagecount", String.valueOf(page));
    }

    /** Filters are 0 or 1: shares a hobby with me, has my role, is followed by me. */
    public static RequestParams buildGetCatePartyInvite(int page, int hobby, int role, int follow) {
        return buildKeyValueParams("pagecount", String.valueOf(page), "samehobby", String.valueOf(hobby),
                "samerole", String.valueOf(role), "followed", String.valueOf(follow));
    }

    // ---------------- shows, comments, favours ----------------

    public static RequestParams buildAddShowTimeParams(String content, FileDesc fileDesc) {
        RequestParams params = buildKeyValueParam("content", content);
        putFile(params, fileDesc);
        return params;
    }

    /** states: 0 all, 1 hot, 2 people I follow, 3 mine, 4 my collection, 5 of userId. */
    public static RequestParams buildGetCateShowInfo(int page, int states, long userId) {
        return buildKeyValueParams("pagecount", String.valueOf(page), "states", String.valueOf(states),
                "userid", String.valueOf(userId));
    }

    public static RequestParams buildDeleteShaishai(String idx) {
        return buildKeyValueParam("showtimeitemid", idx);
    }

    public static RequestParams buildCommentParams(String tagId, String type, String page) {
        return buildKeyValueParams("tagid", tagId, "type", type, "pagecount", page);
    }

    /** commType: 1 all comments, 2 crew only. */
    public static RequestParams buildCatePartyCommParams(long catePartyId, int type, int commType, int page) {
        return buildKeyValueParams("tagid", String.valueOf(catePartyId), "type", String.valueOf(type),
                "commenttype", String.valueOf(commType), "pagecount", String.valueOf(page));
    }

    /** atList: JSON array of the mentioned user ids, or "" to take them from the text. */
    public static RequestParams buildCommitCommentParams(String tagId, String type, String content,
            String atList) {
        return buildKeyValueParams("tagid", tagId, "type", type, "content", content, "atlist", atList);
    }

    public static RequestParams buildCommitCommentParams(long tagId, int type, int commType,
            String content, String atList) {
        return buildKeyValueParams("tagid", String.valueOf(tagId), "type", String.valueOf(type),
                "commenttype", String.valueOf(commType), "content", content, "atlist", atList);
    }

    /** Favour, un-favour, collect and un-collect of an item of the given tag type. */
    public static RequestParams buildFavourParams(int type, String idx) {
        return buildKeyValueParams("type", String.valueOf(type), "tagid", idx);
    }

    public static RequestParams buildGetFavorParams(String tagId, String type, String page) {
        return buildKeyValueParams("tagid", tagId, "type", type, "pagecount", page);
    }

    // ---------------- parties ----------------

    public static RequestParams buildCatePartyParams(String title, String name, String phone,
            long startTime, long stopTime, String content, String place, String enroll, String cost,
            String hotel, String lng, String lat, FileDesc fileDesc) {
        RequestParams params = buildKeyValueParams("title", title, "name", name, "phone", phone,
                "btime", String.valueOf(startTime), "deadline", String.valueOf(stopTime),
                "content", content, "place", place, "enroll", enroll, "cost", cost,
                "hotelname", hotel, "lng", lng, "lat", lat);
        putFile(params, fileDesc);
        return params;
    }

    /** states: 0 new, 1 old, 2 favoured. */
    public static RequestParams buildGetCatePartyParams(int page, int states) {
        return buildKeyValueParams("pagecount", String.valueOf(page), "states", String.valueOf(states));
    }

    public static RequestParams buildGetCatePartyHeadParams(int states) {
        return buildKeyValueParam("states", String.valueOf(states));
    }

    /** relation: 1 launched by me, 2 joined by me; collected 1: collected by me. */
    public static RequestParams buildGetMineCateParty(int page, int type, int flag) {
        return buildKeyValueParams("pagecount", String.valueOf(page), "relation", String.valueOf(type),
                "collected", String.valueOf(flag));
    }

    public static RequestParams buildGetOtherCatePartyParams(int page, long userId) {
        return buildKeyValueParams("pagecount", String.valueOf(page), "userid", String.valueOf(userId));
    }

    public static RequestParams buildGetCatePartyEnrollParams(long catePartyId, int page) {
        return buildKeyValueParams("catepartyid", String.valueOf(catePartyId), "pagecount", String.valueOf(page));
    }

    public static RequestParams buildSingleCatePartyApplyID(long applyId) {
        return buildKeyValueParam("catepartyapplyid", String.valueOf(applyId));
    }

    public static RequestParams buildInviteCateParty(long userId, long catePartyId) {
        return buildKeyValueParams("userid", String.valueOf(userId), "catepartyid", String.valueOf(catePartyId));
    }

    /** Quitting or cancelling a party, with the reason given. */
    public static RequestParams buildExitCateParty(long catePartyId, String reason) {
        return buildKeyValueParams("catepartyid", String.valueOf(catePartyId), "reason", reason);
    }

    /** The party id with its assessment photos. */
    public static RequestParams buildSingleCatePartyID(long catePartyId, List<FileDesc> files) {
        RequestParams params = buildKeyValueParam("catepartyid", String.valueOf(catePartyId));
        if (files != null) {
            List<File> parts = new ArrayList<File>();
            String name = "file";
            for (FileDesc fd : files) {
                if (fd != null && fd.file != null) {
                    parts.add(fd.file);
                    if (fd.fileParam != null && !fd.fileParam.isEmpty()) {
                        name = fd.fileParam;
                    }
                    putPairs(params, fd);
                }
            }
            if (!parts.isEmpty()) {
                try {
                    params.put(name, parts.toArray(new File[parts.size()]));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
        return params;
    }

    // ---------------- hotels, misc ----------------

    public static RequestParams buildHotelIdParams(long hotelId) {
        return buildKeyValueParam("hotelid", String.valueOf(hotelId));
    }

    /** center: "lng,lat". */
    public static RequestParams buildPoiHotelParams(String center) {
        return buildKeyValueParam("center", center);
    }

    public static RequestParams buildGetHotelList(String location) {
        return buildKeyValueParam("location", location);
    }

    public static RequestParams buildCheckUpdateParams(String version) {
        return buildKeyValueParam("vercode", version);
    }

    public static RequestParams buildFeedbackParams(String type, String content) {
        return buildKeyValueParams("feedbacktype", type, "content", content);
    }

    /** The file goes as a multipart part named by fileParam ("file" when unset). */
    private static void putFile(RequestParams params, FileDesc fileDesc) {
        if (fileDesc == null || fileDesc.file == null) {
            return;
        }
        String name = fileDesc.fileParam == null || fileDesc.fileParam.isEmpty() ? "file" : fileDesc.fileParam;
        try {
            params.put(name, fileDesc.file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        putPairs(params, fileDesc);
    }

    private static void putPairs(RequestParams params, FileDesc fileDesc) {
        if (fileDesc.pairs != null) {
            for (NameValuePair pair : fileDesc.pairs) {
                params.put(pair.getName(), pair.getValue());
            }
        }
    }
}
