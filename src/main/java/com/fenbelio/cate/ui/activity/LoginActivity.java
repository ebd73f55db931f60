/*
 * Signs the user in, either with a typed user name and password or through QQ, Weibo or WeChat
 * authorization, and passes the result to AppContext's login calls. Each third-party path gathers
 * an open id, gender, nickname and avatar URL and then calls AppContext.doNetLogin with a type
 * number: 3 for QQ, 1 for Weibo and 2 for WeChat. Every path reports back through the shared
 * onLoginCallBack. That callback dismisses the shared progress dialog and, on success, returns
 * RESPONSE_LOGIN to the caller. Weibo sign-in only completes because onActivityResult forwards
 * results to the SsoHandler.
 */
package com.fenbelio.cate.ui.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvirix.frwe.AppManager;
import com.belvirix.frwe.MFragmentActivity;
import com.belvirix.frwe.ui.dialog.CircleProgress;
import com.belvirix.frwe.utils.GsonUtils;
import com.belvirix.frwe.utils.L;
import com.belvirix.frwe.utils.ToastUtils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.UsersAPI;
import com.sina.weibo.sdk.openapi.models.User;
import com.fenbelio.cate.AppContext;
import com.fenbelio.cate.R;
import com.fenbelio.cate.bean.BaseField;
import com.fenbelio.cate.bean.wechat.WechatToken;
import com.fenbelio.cate.bean.wechat.WechatUserInfo;
import com.fenbelio.cate.module.AsyncHttpHelper;
import com.fenbelio.cate.ui.fragment.MineFragment;
import com.fenbelio.cate.wxapi.WXEntryActivity;
import com.tencent.connect.UserInfo;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends MFragmentActivity implements View.OnClickListener {
    /**
     * Input fields read by checkInput when the login button is tapped.
     */
    private TextView txvUserName, txvPassword;
    /**
     * Refreshed from the text fields on each checkInput call, so they always hold the last
     * submitted values.
     */
    private String userName, password;
    /**
     * These profile values are shared by the QQ and Weibo listeners and passed to doNetLogin;
     * initData resets each to empty, and a field whose JSON lookup throws keeps whatever value it
     * held before.
     */
    private String openId;
    private String sex;
    private String nickName;
    private String userIcon;
    /**
     * Kept as a field so onActivityResult can hand the Weibo authorization result back to it; it
     * stays null until the Weibo button is tapped.
     */
    private SsoHandler ssoHandler;
    /**
     * One dialog is shared by every login path: the QQ and Weibo listeners create it with loading
     * text, and onLoginCallBack creates a plain one only when none exists yet.
     */
    private CircleProgress mDialog;


    /**
     * Registered with WXEntryActivity in onClick after the WeChat request is sent; it receives the
     * authorization code that the WeChat client returns.
     */
    private WXEntryActivity.WechatLoginListener wechatLoginListener = new WXEntryActivity.WechatLoginListener() {
        @Override
        public void getCode(String code) {
            getWechatToken(code); // 用 code 换取 token，再获取微信个人信息
        }
    };
    private IUiListener qqLoginListener = new IUiListener() {
        @Override
        public void onComplete(Object response) {
            // The dialog is shown before the profile request, so it stays up across both the QQ
            // profile call and the server login.
            mDialog = new CircleProgress(c, true);
            mDialog.setContentView(R.layout.loading_animation);
            mDialog.setText(R.string.msg_login_loading).show();
            JSONObject auth = (JSONObject) response;
            L.i(auth);
            try {
                openId = auth.getString("openid");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The profile request uses the token that the QQ SDK keeps in AppContext.mTencent
            // after login, together with the openid read just above.
            UserInfo info = new UserInfo(c, AppContext.mTencent.getQQToken());
            info.getUserInfo(new IUiListener() {
                @Override
                public void onComplete(Object response) {
                    JSONObject profile = (JSONObject) response;
                    try {
                        sex = profile.getString("gender");
                        nickName = profile.getString("nickname");
                        userIcon = profile.getString("figureurl_qq_2");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Runs only after the profile arrives, so all four fields are filled, or left
                    // at earlier values, before the server login.
                    AppContext.doNetLogin(c, openId, sex, nickName, userIcon, 3, onLoginCallBack);
                }

                @Override
                public void onError(UiError uiError) {

                }

                @Override
                public void onCancel() {

                }
            });
        }

        @Override
        public void onError(UiError uiError) {

        }

        @Override
        public void onCancel() {

        }
    };
    private WeiboAuthListener weiboAuthListener = new WeiboAuthListener() {
        @Override
        public void onComplete(Bundle values) {
            mDialog = new CircleProgress(c, true);
            mDialog.setContentView(R.layout.loading_animation);
            mDialog.setText(R.string.msg_login_loading).show();
            // The token parsed from the authorization Bundle carries the uid as text, and
            // UsersAPI.show needs it as a long.
            Oauth2AccessToken mAccessToken = Oauth2AccessToken.parseAccessToken(values);
            long uid = Long.parseLong(mAccessToken.getUid());
            UsersAPI usersAPI = new UsersAPI(c, "YOUR_WEIBO_APP_KEY", mAccessToken);
            usersAPI.show(uid, new RequestListener() {
                @Override
                public void onComplete(String response) {
                    if (!TextUtils.isEmpty(response)) {
                        User user = User.parse(response);
                        if (user != null) {
                            // Only "m", "f" and "n" are mapped to labels; any other code leaves
                            // sex at its previous value.
                            switch (user.gender) {
                                case "m":
                                    sex = "男";
                                    break;
                                case "f":
                                    sex = "女";
                                    break;
                                case "n":
                                    sex = "未知";
                                    break;
                            }
                            nickName = user.screen_name;
                            openId = user.idstr;
                            userIcon = user.avatar_large;
                            // Runs only when the response is non-empty and parses to a user;
                            // otherwise no server login is attempted.
                            AppContext.doNetLogin(c, openId, sex, nickName, userIcon, 1, onLoginCallBack);
                        }
                    }

                }

                @Override
                public void onWeiboException(WeiboException e) {
                }
            });
        }

        @Override
        public void onWeiboException(WeiboException e) {

        }

        @Override
        public void onCancel() {

        }
    };
    private AppContext.OnLoginCallBack onLoginCallBack = new AppContext.OnLoginCallBack() {
        @Override
        public void onPre() {
            // The null check keeps the QQ and Weibo dialogs, which already show loading text, and
            // adds a plain dialog only for password login.
            if (mDialog == null) {
                mDialog = new CircleProgress(c, true);
                mDialog.setContentView(R.layout.loading_animation);
                mDialog.show();
            }
        }

        @Override
        public void onLoginSuccess(BaseField result) {
            mDialog.dismiss();
            ToastUtils.showShortTimeMsg(result.msg);
            Intent intent = new Intent();
            // Pairs with the REQUEST_LOGIN request code used in newInstance, so the caller can
            // tell a login from a plain back press (RESPONSE_BACK).
            setResult(MineFragment.RESPONSE_LOGIN, intent);
            AppManager.getAppManager().finishActivity();
        }

        @Override
        public void onLoginFail(String msg) {
            ToastUtils.showShortTimeMsg(msg);
            mDialog.dismiss();
        }

        @Override
        public void onFailure() {
            mDialog.dismiss();
        }
    };

    /**
     * Started for result with REQUEST_LOGIN; the Bundle added here is empty, so no extras reach
     * the activity.
     */
    public static void newInstance(Activity activity) {
        Intent i = new Intent(activity, LoginActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        Bundle bd = new Bundle();
        i.putExtras(bd);
        activity.startActivityForResult(i, MineFragment.REQUEST_LOGIN);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or Android throws; the overlay
        // lets the transparent action bar sit over the layout.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        setContentView(R.layout.activity_login);
        // Resets the fields before any click listener can read them.
        initData();
        initView();
    }

    private void initData() {
        userName = "";
        password = "";
        openId = "";
        sex = "";
        nickName = "";
        userIcon = "";
    }

    /**
     * Every clickable view is routed to this activity's onClick, which dispatches on the view id.
     */
    private void initView() {
        initActionBar();
        txvUserName = (TextView) findViewById(R.id.login_user_name);
        txvPassword = (TextView) findViewById(R.id.login_password);
        Button btnLogin = (Button) findViewById(R.id.login_submit);
        btnLogin.setOnClickListener(this);
        TextView txvReg = (TextView) findViewById(R.id.login_to_reg);
        txvReg.setOnClickListener(this);
        TextView imgQQ = (TextView) findViewById(R.id.login_qq);
        imgQQ.setOnClickListener(this);
        TextView imgWeibo = (TextView) findViewById(R.id.login_weibo);
        imgWeibo.setOnClickListener(this);
        TextView imgWechat = (TextView) findViewById(R.id.login_wechat);
        imgWechat.setOnClickListener(this);
        findViewById(R.id.login_to_forget).setOnClickListener(this);

    }

    /**
     * Makes the action bar and its custom view transparent with a white title; the back arrow
     * returns RESPONSE_BACK, just like onBackPressed.
     */
    private void initActionBar() {
        ActionBar actionbar = getActionBar();
        if (actionbar != null) {
            actionbar.setCustomView(R.layout.actionbar_layout_subpage_with_title);
            actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionbar.setDisplayShowCustomEnabled(true);
            actionbar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent)));
            actionbar.setSplitBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent)));
            RelativeLayout view = (RelativeLayout) actionbar.getCustomView();
            view.setBackgroundColor(getResources().getColor(R.color.transparent));
            TextView title = (TextView) view.findViewById(R.id.title);
            title.setTextColor(getResources().getColor(R.color.white));
            ImageView back = (ImageView) view.findViewById(R.id.back);
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    setResult(MineFragment.RESPONSE_BACK, intent);
                    finish();
                }
            });
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.login_submit:
                if (checkInput()) {
                    AppContext.doCommonLogin(c, userName, password, onLoginCallBack);
                }
                break;
            case R.id.login_qq:
                // The QQ login is launched only when there is no valid session; while a session is
                // valid, tapping does nothing.
                if (!AppContext.mTencent.isSessionValid()) {
                    AppContext.mTencent.login(a, "all", qqLoginListener);
                }
                break;
            case R.id.login_wechat:

                // Stops early with a toast when WeChat is missing, so no request is sent and no
                // listener is registered.
                if (!AppContext.wxApi.isWXAppInstalled()) {
                    ToastUtils.showShortTimeMsg("您尚未安装微信，暂时无法用微信登录");
                    break;
                }
                final SendAuth.Req req = new SendAuth.Req();
                // The snsapi_userinfo scope lets getWechatUserInfo read the profile later; the
                // state string is echoed back by WeChat with the code.
                req.scope = "snsapi_userinfo";
                req.state = "fenbelio_login_request";
                AppContext.wxApi.sendReq(req);
                // The code arrives later through WXEntryActivity, which calls
                // wechatLoginListener.getCode, which then calls getWechatToken.
                WXEntryActivity.setOnWechatLoginCallBack(wechatLoginListener);

                break;
            case R.id.login_weibo:
                // Each tap replaces the handler, so onActivityResult forwards results only to the
                // latest authorization.
                ssoHandler = new SsoHandler(a, AppContext.wbApi);
                ssoHandler.authorize(weiboAuthListener);
                break;

            case R.id.login_to_forget:
                // The forgot-password screen opens on top of this one, while the registration path
                // also finishes this activity.
                RegisterActivity.newInstance(a, RegisterActivity.RegType.FORGET_PW);
                break;
            case R.id.login_to_reg:
                RegisterActivity.newInstance(a);
                finish();
                break;
        }
    }

    /**
     * 使用 code 获取微信 token
     */
    private void getWechatToken(String code) {
        // Step one of the WeChat chain: POSTs the code and, on success, passes the returned access
        // token to getWechatUserInfo; only onSuccess is handled, so other outcomes end the chain
        // silently.
        RequestParams params = AsyncHttpHelper.buildGetWechatTockenParams(code);
        AsyncHttpHelper.post("https://api.weixin.qq.com/sns/oauth2/access_token",
                params,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        WechatToken result = GsonUtils.fromJson(response.toString(), WechatToken.class);
                        assert result != null;
                        getWechatUserInfo(result.access_token);
                    }
                });
    }

    /**
     * 使用token 获取微信 用户信息
     */
    private void getWechatUserInfo(String accessToken) {
        // Step two fetches the WeChat profile with the token, maps the gender and logs in with
        // type 2. The sex text must be numeric for Integer.parseInt: "1" becomes 男, while any
        // other number, such as "2" or "0", becomes 女.
        RequestParams params = AsyncHttpHelper.buildGetWechatUserInfo(accessToken);
        AsyncHttpHelper.post("https://api.weixin.qq.com/sns/userinfo",
                params,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        WechatUserInfo result = GsonUtils.fromJson(response.toString(), WechatUserInfo.class);
                        assert result != null;
                        // This local hides the sex field, so the WeChat path leaves the shared
                        // field untouched.
                        String sex;
                        if (Integer.parseInt(result.sex) == 1) {
                            sex = "男";
                        } else {
                            sex = "女";
                        }
                        AppContext.doNetLogin(c, result.openid, sex, result.nickname, result.headimgurl, 2, onLoginCallBack);
                    }
                });
    }

    /**
     * The user name is checked before the password, so only the first empty field is reported and
     * focused. Text made only of spaces counts as non-empty, and the method returns true only when
     * both values are non-empty.
     */
    private boolean checkInput() {
        userName = txvUserName.getText().toString();
        password = txvPassword.getText().toString();
        if (userName == null || userName.isEmpty()) {
            ToastUtils.showLongTimeMsg(R.string.msg_login_user_name_null);
            txvUserName.requestFocus();
            return false;
        } else if (password.isEmpty()) {
            ToastUtils.showLongTimeMsg(R.string.msg_password_null);
            txvPassword.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * Weibo SSO returns through an activity result, which must be forwarded here for
     * weiboAuthListener to be called.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    /**
     * Returns RESPONSE_BACK so the caller started with REQUEST_LOGIN knows no login happened.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        setResult(MineFragment.RESPONSE_BACK, intent);
        finish();
    }
}
