/*
 * Application subclass that sets up the push, QQ, WeChat and Weibo SDKs at start and keeps their
 * handles in static fields. It also owns the signed-in user: setUserInfo stores the user as JSON
 * and getUserInfo reloads it lazily. Both login routes build their request params and share
 * doLogin. On success, doLogin stores the user, the token and the auto-login values, then reports
 * to an OnLoginCallBack. doUpdateApp queues an APK download and records its id.
 */
package com.fenbelio.cate;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.belvirix.frwe.CommonData;
import com.belvirix.frwe.db.CacheDBUtils;
import com.belvirix.frwe.utils.GsonUtils;
import com.fenbelio.cate.bean.BaseField;
import com.fenbelio.cate.bean.DownloadCacheBean;
import com.fenbelio.cate.bean.item.AppUpdateInfo;
import com.fenbelio.cate.bean.item.UserInfo;
import com.fenbelio.cate.bean.push.PushContentBean;
import com.fenbelio.cate.receiver.JpushReceiver;
import com.fenbelio.cate.ui.activity.LauncherActivity;
import com.fenbelio.cate.module.AsyncHttpHelper;
import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import org.apache.http.Header;
import org.json.JSONObject;

import java.io.File;
import java.sql.SQLException;
import java.util.Set;

/**
 * The app's Application: the framework's AppContext plus the signed-in user, the login calls and
 * the SDK handles the screens share.
 */
public class AppContext extends com.belvirix.frwe.AppContext {

    /**
     * App ids and keys passed to the sharing SDKs in init.
     */
    private static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
    private static final String WX_APP_ID = "YOUR_WECHAT_APP_ID";
    private static final String WB_APP_KEY = "YOUR_WEIBO_APP_KEY";
    private static final String WB_REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";

    /**
     * These handles are assigned in init and stay null until it runs.
     */
    public static Tencent mTencent;
    public static IWXAPI wxApi;
    public static AuthInfo wbApi;
    public static IWeiboShareAPI wbShareApi;

    /**
     * In-memory copy of the user, null until it is loaded or set.
     */
    private static UserInfo userInfo;

    @Override
    protected void init() {
        // Set before super.init(), so the name is already in place when the framework's init runs.
        CommonData.PATH.APP_NAME = "cate";
        super.init();
        JPushInterface.init(this);
        mTencent = Tencent.createInstance(QQ_APP_ID, this);
        wxApi = WXAPIFactory.createWXAPI(this, WX_APP_ID);
        // registerApp registers the app id with the WeChat client before the handle is used.
        wxApi.registerApp(WX_APP_ID);
        wbApi = new AuthInfo(this, WB_APP_KEY, WB_REDIRECT_URL, "all");
        wbShareApi = WeiboShareSDK.createWeiboAPI(this, WB_APP_KEY);
        // 点击推送通知: the launcher opens the message screen of the push's type after its countdown
        JpushReceiver.setOnNotificationListener(new JpushReceiver.OnNotificationListener() {
            @Override
            public boolean showMessage(PushContentBean item) {
                // dtype must be numeric; any other text throws NumberFormatException inside this
                // callback.
                LauncherActivity.newInstance(AppContext.this, 2, Integer.parseInt(item.dtype));
                return true;
            }
        });
    }

    /**
     * recode 0 is the server's OK.
     */
    public static boolean netIfOk(int recode) {
        return recode == 0;
    }

    public static UserInfo getUserInfo() {
        if (userInfo == null) {
            // The first call parses the stored JSON, and later calls reuse the cached object.
            userInfo = GsonUtils.fromJson(getInstance().getUserInfoString(CommonData.CONFIG.USER_INFO), UserInfo.class);
        }
        return userInfo;
    }

    public static void setUserInfo(UserInfo info) {
        userInfo = info;
        getInstance().setUserInfoString(CommonData.CONFIG.USER_INFO, new Gson().toJson(info));
        // info must not be null, because getIdx is called on it. The id is stored separately only
        // when it is present.
        if (info.getIdx() != null) getInstance().setUserInfoString("user_id", "" + info.getIdx());
    }

    public static boolean isLogin() {
        String token = getInstance().getToken();
        // Login is judged by a non-empty stored token alone, not by the cached user.
        return token != null && !token.isEmpty();
    }

    /**
     * 账号密码登录
     */
    public static void doCommonLogin(Context c, final String user, final String password, final OnLoginCallBack callBack) {
        RequestParams params = AsyncHttpHelper.buildLoginParams(user, password);
        // The trailing arguments are key/value pairs that doLogin stores on success: "login_name"
        // with the user, and "password" with the password.
        doLogin(c, "https://cate-api.example/cate/2000", params, callBack, "login_name", user, "password", password);
    }

    /**
     * 第三方登录，platform: 1 微博, 2 微信, 3 QQ
     */
    public static void doNetLogin(Context c, String openId, String sex, String nickName, String iconUrl, int platform, OnLoginCallBack callBack) {
        RequestParams params = AsyncHttpHelper.buildNetUserLoginParams(openId, sex, nickName, iconUrl, "" + platform);
        // The pairs stored on success are "open_id" and the platform number as text.
        doLogin(c, "http://cate-api.example/cate/2020", params, callBack, "open_id", openId, "platform", "" + platform);
    }

    /**
     * Posts the login, and on success keeps the user, the token and what auto-login needs (two
     * key/value pairs), then sets the push alias.
     */
    private static void doLogin(final Context c, String url, RequestParams params, final OnLoginCallBack callBack, final String... keep) {
        // onPre runs on the calling thread before the request is sent.
        callBack.onPre();
        AsyncHttpHelper.post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                BaseField result = GsonUtils.fromJson(response.toString(), BaseField.class);
                // A response that cannot be parsed gives null and is reported as a login failure
                // with an empty message.
                if (result != null && netIfOk(result.recode)) {
                    UserInfo info = GsonUtils.fromJson(result.data.toString(), UserInfo.class);
                    setUserInfo(info);
                    getInstance().setToken(info.getUsertoken());
                    // keep is read two entries at a time, so it needs an even length; an odd count
                    // throws ArrayIndexOutOfBoundsException on the last key.
                    for (int i = 0; i < keep.length; i += 2) {
                        getInstance().setUserInfoString(keep[i], keep[i + 1]);
                    }
                    getInstance().setUserInfoString("auto_login", "true");
                    // Push stays on unless the user turned it off in settings, since the key
                    // defaults to true.
                    final boolean isPush = getInstance().getSettingSharedPreferences().getBoolean("is_push", true);
                    JPushInterface.setAliasAndTags(c, "" + info.getIdx(), null, new TagAliasCallback() {
                        @Override
                        public void gotResult(int i, String s, Set<String> set) {
                            // The push setting is applied when the alias call answers, whatever
                            // its result code.
                            if (isPush)
                                JPushInterface.resumePush(c);
                            else
                                JPushInterface.stopPush(c);
                        }
                    });
                    // Success is reported at once, without waiting for the alias callback above.
                    callBack.onLoginSuccess(result);
                } else {
                    callBack.onLoginFail(result == null ? "" : result.msg);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Transport and HTTP failures arrive here, and the callback gets no message.
                callBack.onFailure();
            }
        });
    }

    /**
     * 下载新版本，下载id存入缓存，下载完成后由DownloadReceiver安装
     */
    public static void doUpdateApp(Context c, AppUpdateInfo info) {
        DownloadCacheBean bean = new DownloadCacheBean();
        // The APK name carries the version code; version code 12, for example, gives "cate_12.apk"
        // in the download directory.
        bean.apkName = new File(CommonData.PATH.getDownloadDirectory(), "cate_" + info.getVercode() + ".apk").getAbsolutePath();
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(AsyncHttpHelper.checkUrl(info.getFilepath())));
        request.setTitle(c.getString(R.string.app_name) + " " + info.getVername());
        request.setDestinationUri(Uri.fromFile(new File(bean.apkName)));
        // enqueue hands the download to the system DownloadManager and returns the id that is
        // stored below.
        bean.downloadId = ((DownloadManager) c.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
        try {
            // A database error is only printed. The download continues, but its id is not
            // recorded.
            CacheDBUtils.createOrUpdate(CommonData.CONFIG.DOWNLOAD_ID, new Gson().toJson(bean));
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * onPre comes first, then one of onLoginSuccess, onLoginFail or onFailure.
     */
    public interface OnLoginCallBack {
        void onPre();

        void onLoginSuccess(BaseField result);

        void onLoginFail(String msg);

        void onFailure();
    }
}
