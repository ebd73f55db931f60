/*
 * Shows the user's own profile screen when a login token is present, and otherwise a screen
 * offering login and registration. onViewCreated saves the root view in a field that initView and
 * initSkipView depend on, and onResume repeats the same choice using AppContext.isLogin().
 * initMineData starts from the cached UserInfo in AppContext, then asks the server for fresh data
 * and redraws from whichever copy it has. Two click listeners dispatch by view id to other
 * activities, to placeholder dialogs, or to a logout flow that clears the token and the cached
 * user before opening login.
 */
package com.fenbelio.cate.ui.fragment;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.afollestad.materialdialogs.MaterialDialog;
import com.belvirix.frwe.MFragment;
import com.belvirix.frwe.ui.view.CircleImageView;
import com.belvirix.frwe.utils.GsonUtils;
import com.belvirix.frwe.utils.ImageUtils;
import com.belvirix.frwe.utils.PhoneUtils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenbelio.cate.AppContext;
import com.fenbelio.cate.R;
import com.fenbelio.cate.bean.BaseField;
import com.fenbelio.cate.bean.item.UserInfo;
import com.fenbelio.cate.module.AsyncHttpHelper;
import com.fenbelio.cate.ui.activity.CreditActivity;
import com.fenbelio.cate.ui.activity.DraftsActivity;
import com.fenbelio.cate.ui.activity.EditUserInfoActivity;
import com.fenbelio.cate.ui.activity.LoginActivity;
import com.fenbelio.cate.ui.activity.MineActionActivity;
import com.fenbelio.cate.ui.activity.MineAvatarActivity;
import com.fenbelio.cate.ui.activity.MineFocusActivity;
import com.fenbelio.cate.ui.activity.MineMsgActivity;
import com.fenbelio.cate.ui.activity.MineOrderActivity;
import com.fenbelio.cate.ui.activity.RegisterActivity;

import org.apache.http.Header;
import org.json.JSONObject;

public class MineFragment extends MFragment {

    public static int RESPONSE_BACK = 3001;
    public static int RESPONSE_LOGIN = 3002;
    public static int REQUEST_LOGIN = 3012;
    public static int RESPONSE_REGISTER = 3003;
    public static int REQUEST_REGISTER = 3013;

    /**
     * Profile drawn by initView and read by the click listener for the avatar URL and the user
     * idx; it starts as the AppContext cached copy and is replaced by the server copy when the
     * request succeeds.
     */
    private UserInfo userInfo;

    /**
     * Root view kept from onViewCreated; initView and the initSkipView call in onResume use it, so
     * onViewCreated must run before either.
     */
    private View view;

    public static MineFragment newInstance() {
        return new MineFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_mine, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.view = view;
        // A null or empty token counts as logged out; logout stores an empty token, so this branch
        // then shows the login and register layout.
        if (AppContext.getInstance().getToken() != null && !AppContext.getInstance().getToken().isEmpty()) {
            initMineData();
        } else {
            initSkipView(view);
        }
    }

    /**
     * Skip登录，注册
     */
    private void initSkipView(View view) {
        // The two layouts are toggled so that only one shows; initView does the reverse.
        view.findViewById(R.id.skip_layout).setVisibility(View.VISIBLE);
        view.findViewById(R.id.mine_layout).setVisibility(View.GONE);
        TextView imgLogin = (TextView) view.findViewById(R.id.skip_login);
        imgLogin.setOnClickListener(onSkipClickListener);
        TextView imgRegister = (TextView) view.findViewById(R.id.skip_register);
        imgRegister.setOnClickListener(onSkipClickListener);
    }

    /**
     * 从服务器中获取个人信息
     */
    @Override
    protected void initMineData() {
        // Taking the cached copy first lets onFailure still draw a profile when the network
        // request fails.
        userInfo = AppContext.getUserInfo();
        AsyncHttpHelper.get("http://app.example/cate/2002", AsyncHttpHelper.buildDefauleParams(), new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // The response is an envelope: its recode is checked by netIfOk, and only then is
                // its data field parsed into UserInfo and cached. If the code is rejected, nothing
                // is redrawn.
                BaseField result = GsonUtils.fromJson(response.toString(), BaseField.class);
                assert result != null;
                if (AppContext.netIfOk(result.recode)) {
                    userInfo = GsonUtils.fromJson(result.data.toString(), UserInfo.class);
                    AppContext.setUserInfo(userInfo);
                    initView();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Without a cached profile, initView would dereference a null userInfo, so a
                // failure then leaves the layouts unchanged.
                if (userInfo != null) {
                    initView();
                }
            }
        });

    }


    private void initView() {
        view.findViewById(R.id.skip_layout).setVisibility(View.GONE);
        view.findViewById(R.id.mine_layout).setVisibility(View.VISIBLE);
        // 头像
        CircleImageView imgIcon = (CircleImageView) view.findViewById(R.id.mine_user_icon);
        // Avatar width is 10/45 of the screen width, in integer math, at a 1:1 ratio; for example,
        // 1080 * 10 / 45 gives 240 px.
        ImageUtils.setImageViewSize(imgIcon, PhoneUtils.getScreenWidth() * 10 / 45, 1, 1);
        // The default bitmap is set first, so it shows until ImageLoader replaces it with the
        // loaded avatar.
        imgIcon.setImageBitmap(BitmapFactory.decodeResource(view.getResources(), R.drawable.default_user_icon));
        ImageLoader.getInstance().displayImage(userInfo.getUsericon(), imgIcon);
        imgIcon.setOnClickListener(onMineClickListener);
        // 背景
        ImageView imgBg = (ImageView) view.findViewById(R.id.mine_background);
        // Background spans the full screen width, with the 16:9 ratio passed to the helper.
        ImageUtils.setImageViewSize(imgBg, PhoneUtils.getScreenWidth(), 16, 9);
        // 姓名
        TextView txvName = (TextView) view.findViewById(R.id.mine_user_name);
        txvName.setText(userInfo.getNickname());
        // 关注
        TextView txvFavour = (TextView) view.findViewById(R.id.mine_favour_num);
        // Concatenating turns the count into text, so the setText(CharSequence) overload is used
        // rather than the int overload, which TextView treats as a string resource id.
        txvFavour.setText("" + userInfo.getAttentionnum());
        view.findViewById(R.id.mine_focus).setOnClickListener(onMineClickListener);
        // 粉丝
        TextView txvFans = (TextView) view.findViewById(R.id.mine_fans_num);
        txvFans.setText("" + userInfo.getFansnum());
        view.findViewById(R.id.mine_fans).setOnClickListener(onMineClickListener);
        // initView can run on every resume; setOnClickListener replaces any earlier listener, so
        // repeated calls do not stack handlers.
        view.findViewById(R.id.mine_edit_info).setOnClickListener(onMineClickListener);
        view.findViewById(R.id.mine_level).setOnClickListener(onMineClickListener);
        view.findViewById(R.id.mine_eat_q).setOnClickListener(onMineClickListener);
        view.findViewById(R.id.mine_form).setOnClickListener(onMineClickListener);
        view.findViewById(R.id.mine_cate_party).setOnClickListener(onMineClickListener);
        view.findViewById(R.id.mine_cate_show).setOnClickListener(onMineClickListener);
        view.findViewById(R.id.mine_cate_guide).setOnClickListener(onMineClickListener);
        view.findViewById(R.id.mine_draft).setOnClickListener(onMineClickListener);
        view.findViewById(R.id.mine_login_out).setOnClickListener(onMineClickListener);
        view.findViewById(R.id.mine_message).setOnClickListener(onMineClickListener);
        view.findViewById(R.id.mine_reputation).setOnClickListener(onMineClickListener);
    }

    /**
     * Skip页面登录、注册点击监听器
     */
    private View.OnClickListener onSkipClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Only the two skip buttons are registered with this listener; any other id does
            // nothing.
            switch (view.getId()) {
                case R.id.skip_login:
                    LoginActivity.newInstance(getActivity());
                    break;
                case R.id.skip_register:
                    RegisterActivity.newInstance(getActivity());
                    break;
                default:
                    break;
            }
        }
    };
    private View.OnClickListener onMineClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Focus and fans open the same activity and differ only in FocusType, both passing the
            // user's idx. Level, eat_q and cate_guide only show the placeholder dialog.
            switch (view.getId()) {
                case R.id.mine_user_icon:
                    MineAvatarActivity.newInstance(getActivity(),userInfo.getUsericon(),null);
                    break;
                case R.id.mine_focus:
                    MineFocusActivity.newInstance(getActivity(), MineFocusActivity.FocusType.FOCUS, userInfo.getIdx());
                    break;
                case R.id.mine_fans:
                    MineFocusActivity.newInstance(getActivity(), MineFocusActivity.FocusType.FANS, userInfo.getIdx());
                    break;
                case R.id.mine_edit_info:
                    EditUserInfoActivity.newInstance(getActivity());
                    break;
                case R.id.mine_level:
                    showDialog();
                    break;
                case R.id.mine_eat_q:
                    showDialog();
                    break;
                case R.id.mine_reputation:
                    CreditActivity.newInstance(getActivity(),userInfo.getIdx());
                    break;
                case R.id.mine_form:
                    MineOrderActivity.newInstance(getActivity());
                    break;
                case R.id.mine_message:
                    MineMsgActivity.newInstance(getActivity());
                    break;
                case R.id.mine_cate_party:
                    MineActionActivity.newInstance(getActivity(), MineActionActivity.MineType.MY_CATE_PARTY);
                    break;
                case R.id.mine_cate_show:
                    MineActionActivity.newInstance(getActivity(), MineActionActivity.MineType.MY_CATE_SHOW);
                    break;
                case R.id.mine_cate_guide:
                    showDialog();
                    break;
                case R.id.mine_draft:
                    DraftsActivity.newInstance(getActivity());
                    break;
                case R.id.mine_login_out:
                    logout();
                    break;
                default:
                    break;
            }

        }
    };

    private void logout() {
        // Logout happens only on the positive button; cancel just dismisses the dialog and leaves
        // the token and user untouched.
        new MaterialDialog.Builder(getActivity())
                .content(R.string.msg_mine_logout)
                .positiveText(android.R.string.ok)
                .positiveColorRes(R.color.gray_level_5)
                .negativeText(android.R.string.cancel)
                .negativeColorRes(R.color.gray_level_5)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        /**
                         * 极光推送停止运行
                         */
                        JPushInterface.stopPush(getActivity());
                        // The parameters for this request are built here, before setToken below
                        // empties the token; the bare handler ignores the server's answer.
                        AsyncHttpHelper.get("http://app.example/cate/2026", AsyncHttpHelper.buildDefauleParams(), new JsonHttpResponseHandler());
                        // The empty token is what the token check in onViewCreated reads as logged
                        // out.
                        AppContext.getInstance().setToken("");
                        // The in-memory profile is replaced with a blank UserInfo, and the stored
                        // copy is cleared, so a later initMineData does not start from the old
                        // user.
                        AppContext.setUserInfo(new UserInfo());
                        AppContext.getInstance().clearUserInfo();
                        LoginActivity.newInstance(getActivity());
                    }
                }).show();
    }

    /**
     * Placeholder dialog with only an OK button, used by entries whose screens open no activity
     * yet.
     */
    private void showDialog(){
        new MaterialDialog.Builder(getActivity())
                .content("工程师正在吐血加班建设中...")
                .positiveColorRes(R.color.general_app_orange)
                .positiveText(android.R.string.ok)
                .show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // On first display this runs right after onViewCreated, so the profile request is sent a
        // second time. It also refreshes the screen each time the fragment resumes, for example
        // after returning from login or from editing user info.
        if (AppContext.isLogin()) {
            initMineData();
        }else{
            initSkipView(view);
        }
    }
}
