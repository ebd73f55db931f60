/*
 * Launch screen that either runs a first-start intro or waits for auto-login before moving on. On
 * first start it shows three intro pages and opens IndexActivity once the pager has settled twice
 * on the last page. Otherwise it shows the launch image, starts a six-second countdown and, if
 * auto-login is stored, signs in with a password or an open id. A successful login, or auto-login
 * being off, sets isJump. A timer tick with about three seconds left then navigates, to a message
 * screen when type is 2 or to IndexActivity otherwise. If isJump is not set by then, the timer's
 * finish goes to IndexActivity at six seconds.
 */
package com.fenbelio.cate.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.belvirix.frwe.MFragment;
import com.belvirix.frwe.MFragmentActivity;
import com.belvirix.frwe.utils.GsonUtils;
import com.belvirix.frwe.utils.ToastUtils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.fenbelio.cate.AppContext;
import com.fenbelio.cate.R;
import com.fenbelio.cate.bean.BaseField;
import com.fenbelio.cate.bean.item.UserInfo;
import com.fenbelio.cate.module.AsyncHttpHelper;
import com.fenbelio.cate.type.MsgType;
import com.fenbelio.cate.ui.adapter.FragmentViewPagerAdapter;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.http.Header;
import org.json.JSONObject;

public class LauncherActivity extends MFragmentActivity {

    private int type;
    private int jumpType;
    private boolean isJump = false;

    /**
     * NEW_TASK lets a non-activity Context start this screen. The two ints come back as type and
     * jumpType in initData.
     */
    public static void newInstance(Context c, int type, int jumpType) {
        Intent i = new Intent(c, LauncherActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle bd = new Bundle();
        bd.putInt("extra_flag", type);
        bd.putInt("extra_tag", jumpType);
        i.putExtras(bd);
        c.startActivity(i);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launcher);
        initData();
    }

    private void initData() {
        // The first-start branch never reads the intent extras, so it always ends at
        // IndexActivity.
        if (AppContext.getInstance().isAppFirstStart()) {
            findViewById(R.id.launch_image).setVisibility(View.GONE);
            findViewById(R.id.view_pager).setVisibility(View.VISIBLE);
            ViewPager imgPager = (ViewPager) findViewById(R.id.select_img_pager);
            CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.select_img_indicator);
            // Three pages with indices 0 to 2, matching the cases in ImageCarousel and the
            // position == 2 check below.
            for (int i = 0; i < 3; i++) {
                imgFragmentList.add(ImageCarousel.newInstance(i));
            }
            new FragmentViewPagerAdapter(getSupportFragmentManager(), imgPager, imgFragmentList);
            indicator.setViewPager(imgPager);
            indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                // Counts the times onPageScrolled reports the pager at rest on the last page
                // (position 2, offset 0). The second such report opens IndexActivity; later
                // reports never equal 2 again, so the navigation is not repeated.
                int lastPageRests =0;
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    if (position == 2 && positionOffset == 0.0) {
                        lastPageRests++;
                        if (lastPageRests == 2) {
                            IndexActivity.newInstance(context);
                            finish();
                        }
                    }
                }
                @Override
                public void onPageSelected(int position) {}
                @Override
                public void onPageScrollStateChanged(int state) {}
            });
        } else {
            // Extras can be missing when the activity starts without newInstance; type and
            // jumpType then stay 0, which routes to IndexActivity.
            Bundle bd = getIntent().getExtras();
            if(bd!=null){
                type = bd.getInt("extra_flag");
                jumpType = bd.getInt("extra_tag");
            }
            findViewById(R.id.launch_image).setVisibility(View.VISIBLE);
            findViewById(R.id.view_pager).setVisibility(View.GONE);
            // The countdown starts before any login request, so the login has roughly the first
            // three seconds to set isJump.
            countDownTimer.start();
            String autoLogin = appContext.getUserInfoString("auto_login");
            // Only the stored string "true" enables auto-login; a null value is handled. Without
            // auto-login isJump is set right away, so the three-second tick navigates.
            if (autoLogin != null &&autoLogin.equals("true")) {
                String username = appContext.getUserInfoString("login_name");
                String password = appContext.getUserInfoString("password");
                String openId = appContext.getUserInfoString("open_id");
                String platform = appContext.getUserInfoString("platform");
                // Password login is preferred; the open id is used only when there is no non-empty
                // password. If neither applies, isJump stays false and onFinish navigates after
                // six seconds.
                if (username != null && password != null && !password.isEmpty()) {
                    doLogin(username, password);
                } else if (openId != null && !openId.isEmpty()) {
                    doNetLogin(openId, platform);
                }
            } else
                isJump = true;
        }
    }

    private void doNetLogin(String openId, String platform) {
        // Only the open id and the platform carry values; the three middle arguments are sent
        // empty.
        RequestParams params = AsyncHttpHelper.buildNetUserLoginParams(openId, "", "", "", platform);
        AsyncHttpHelper.post("http://cate-api.example/cate/2020", params,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        BaseField result = GsonUtils.fromJson(response.toString(), BaseField.class);
                        assert result != null;
                        // On an accepted reply this stores the user and token, sets isJump and
                        // registers the user's idx as the push alias. Push is then resumed or
                        // stopped according to the is_push setting, which defaults to true. On a
                        // rejected reply the token is cleared and isJump stays false, so the flow
                        // falls through to onFinish.
                        if (AppContext.netIfOk(result.recode)) {
                            UserInfo userInfo = GsonUtils.fromJson(result.data.toString(), UserInfo.class);
                            assert userInfo != null;
                            AppContext.setUserInfo(userInfo);
                            AppContext.getInstance().setToken(userInfo.getUsertoken());
                            isJump = true;
                            final boolean isPush = AppContext.getInstance().getSettingSharedPreferences().getBoolean("is_push", true);
                            JPushInterface.setAliasAndTags(context, ""+userInfo.getIdx(), null, new TagAliasCallback() {
                                @Override
                                public void gotResult(int responseCode, String alias, Set<String> tags) {
                                    if (isPush)
                                        JPushInterface.resumePush(context);
                                    else
                                        JPushInterface.stopPush(context);
                                }
                            });
                        } else {
                            AppContext.getInstance().setToken("");
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        // A failed request only shows a toast; isJump stays false and the timer's
                        // finish handles navigation.
                        ToastUtils.showShortTimeMsg(R.string.msg_error_net);
                    }
                });
    }

    /**
     * Same handling as doNetLogin, but it signs in with the stored username and password.
     */
    private void doLogin(String username, String password) {
        RequestParams params = AsyncHttpHelper.buildLoginParams(username, password);
        AsyncHttpHelper.post("https://cate-api.example/cate/2000", params,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        BaseField result = GsonUtils.fromJson(response.toString(), BaseField.class);
                        assert result != null;
                        if (AppContext.netIfOk(result.recode)) {
                            UserInfo userInfo = GsonUtils.fromJson(result.data.toString(), UserInfo.class);
                            assert userInfo != null;
                            AppContext.setUserInfo(userInfo);
                            AppContext.getInstance().setToken(userInfo.getUsertoken());
                            isJump = true;
                            final boolean isPush = AppContext.getInstance().getSettingSharedPreferences().getBoolean("is_push", true);
                            JPushInterface.setAliasAndTags(context, ""+userInfo.getIdx(), null, new TagAliasCallback() {
                                @Override
                                public void gotResult(int responseCode, String alias, Set<String> tags) {
                                    if (isPush)
                                        JPushInterface.resumePush(context);
                                    else
                                        JPushInterface.stopPush(context);
                                }
                            });
                        } else {
                            AppContext.getInstance().setToken("");
                        }
                    }
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        ToastUtils.showShortTimeMsg(R.string.msg_error_net);
                    }
                });
    }

    /**
     * Runs 6000 ms with ticks about every 1000 ms. isOk makes sure only one path navigates.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(6000, 1000) {
        boolean isOk = false;

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division matches any tick with 3000 to 3999 ms left. For example, 3990 /
            // 1000 == 3 navigates. If isJump only turns true after that tick, later ticks give 2
            // or 1 and never match, so onFinish goes to IndexActivity and type is ignored.
            if (isJump && (millisUntilFinished / 1000) == 3 && !isOk) {
                // Cancelling stops the remaining ticks and the onFinish call.
                countDownTimer.cancel();
                isOk = true;
                // With type 2, jumpType 1 to 4 chooses the message screen, each opened with 2. Any
                // other jumpType starts nothing, but finish() below still closes this screen.
                if(type==2){
                    switch (jumpType){
                        case 1 :
                            MsgCatePartyActivity.newInstance(context, 2);
                            break;
                        case 2 :
                            MsgDetailActivity.newInstance(context, MsgType.AT, 2);
                            break;
                        case 3 :
                            MsgDetailActivity.newInstance(context, MsgType.COMMENT, 2);
                            break;
                        case 4:
                            MsgDetailActivity.newInstance(context,MsgType.FAVOUR, 2);
                            break;
                    }
                }else{
                    IndexActivity.newInstance(context);
                }
                finish();
            }
        }

        @Override
        public void onFinish() {
            // Skipped when a tick has already navigated.
            if (!isOk) {
                countDownTimer.cancel();
                IndexActivity.newInstance(context);
                finish();
            }
        }
    };

    private List<ImageCarousel> imgFragmentList = new ArrayList<>();

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the countdown so it cannot start another screen after this one is destroyed.
        countDownTimer.cancel();
    }

    /**
     * Intro page that shows one of three images, chosen by the index stored under "extra_tag" in
     * its arguments.
     */
    public static class ImageCarousel extends MFragment {
        private int num;

        public static ImageCarousel newInstance(int num) {
            ImageCarousel fragment = new ImageCarousel();
            Bundle bd = new Bundle();
            bd.putInt("extra_tag", num);
            fragment.setArguments(bd);
            return fragment;
        }

        @Override
        protected void initMineData() {
            // Called from onViewCreated so num is set before the switch reads it.
            num = getArguments().getInt("extra_tag");
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.fragment_launch_intro, container, false);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            initMineData();
            ImageView img = (ImageView) view.findViewById(R.id.intro_image);
            // An index outside 0 to 2 leaves the ImageView without a bitmap.
            switch (num) {
                case 0:
                    img.setImageBitmap(BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.welpage_a));
                    break;
                case 1:
                    img.setImageBitmap(BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.welpage_b));
                    break;
                case 2:
                    img.setImageBitmap(BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.welpage_c));
                    break;
            }
        }
    }
}
