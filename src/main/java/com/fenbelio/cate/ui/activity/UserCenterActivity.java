/*
 * Shows another user's profile: the user id comes from the launching intent, a three-tab pager
 * holds a description, party-list and show-list fragment for that id, and a header shows avatar,
 * name, counts and a follow or unfollow button. The header is filled only after an asynchronous
 * profile POST succeeds, and userInfo stays null until then. One shared scroll listener lets
 * whichever tab's list is active switch the drag layout's touch mode. The follow buttons send
 * their own POSTs and swap visibility on success. onCreate must set up the action bar before
 * initUi, because the profile callback writes into pageTitle.
 */
package com.fenbelio.cate.ui.activity;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvirix.frwe.MFragment;
import com.belvirix.frwe.MFragmentActivity;
import com.belvirix.frwe.ui.view.CircleImageView;
import com.belvirix.frwe.ui.view.PagerSlidingTabStrip;
import com.belvirix.frwe.utils.GsonUtils;
import com.belvirix.frwe.utils.ImageUtils;
import com.belvirix.frwe.utils.ListUtils;
import com.belvirix.frwe.utils.PhoneUtils;
import com.belvirix.frwe.utils.ToastUtils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenbelio.cate.AppContext;
import com.fenbelio.cate.R;
import com.fenbelio.cate.bean.BaseField;
import com.fenbelio.cate.bean.item.OtherBasic;
import com.fenbelio.cate.listener.OnScrollListener;
import com.fenbelio.cate.module.AsyncHttpHelper;
import com.fenbelio.cate.ui.fragment.CatePartyListFragment;
import com.fenbelio.cate.ui.fragment.CateShowListFragment;
import com.fenbelio.cate.ui.fragment.UserCenterDescFragment;

import github.chenupt.dragtoplayout.DragTopLayout;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class UserCenterActivity extends MFragmentActivity implements View.OnClickListener {

    /**
     * Starts the profile for the user whose id is tagId, stored under extra_data where initUi
     * reads it back; tagId must be non-null, since putLong unboxes it.
     */
    public static void newInstance(Context context, Long tagId) {
        Intent it = new Intent(context, UserCenterActivity.class);
        Bundle bundle = new Bundle();
        bundle.putLong("extra_data", tagId);
        it.putExtras(bundle);
        context.startActivity(it);
    }

    private TextView username;
    private TextView pageTitle;
    private TextView attention;
    private TextView fans;
    private View btnFocus;
    private View btnFans;
    private CircleImageView portrait;
    /**
     * Id of the profile shown; it keys the three tab fragments, the profile request, both follow
     * requests and the focus and fans lists.
     */
    private long userId;
    /**
     * Null until the profile request returns an ok result code; the avatar click checks it before
     * use.
     */
    private OtherBasic userInfo;
    private DragTopLayout dragLayout;
    /**
     * One instance is shared by all three tab fragments, so whichever list reports its scroll
     * state drives the drag layout through onEvent.
     */
    class MScrollListener implements OnScrollListener {

        @Override
        public void isScrollTop(boolean isTop) {
            onEvent(isTop);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_usercenter);
        initActionbar();
        initUi();
    }

    private void initUi() {
        // getExtras() must be non-null here, so the activity has to be started through newInstance
        // or with the same extra.
        userId = getIntent().getExtras().getLong("extra_data");
        MScrollListener scrollListener = new MScrollListener();
        CatePartyListFragment catePartyFragment = CatePartyListFragment.newInstance(CatePartyListFragment.CATE_PARTY_OTHER, userId);
        catePartyFragment.setOnScrollListener(scrollListener);
        CateShowListFragment cateShowFragment = CateShowListFragment.newInstance(CateShowListFragment.ShowTimeType.TYPE_SOMEONE, userId);
        cateShowFragment.setOnScrollListener(scrollListener);
        UserCenterDescFragment userCenterDescFragment = UserCenterDescFragment.newInstance(userId);
        userCenterDescFragment.setOnScrollListener(scrollListener);
        // Fragment order must match the title order below, because the adapter pairs them by
        // index: 0 is the description tab, 1 the party list, 2 the show list.
        List<MFragment> fragments = new ArrayList<MFragment>();
        fragments.add(userCenterDescFragment);
        fragments.add(catePartyFragment);
        fragments.add(cateShowFragment);
        List<String> titles = new ArrayList<String>();
        titles.add(getResources().getString(R.string.usercenter_index));
        titles.add(getResources().getString(R.string.usercenter_cateparty));
        titles.add(getResources().getString(R.string.usercenter_shaishai));
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        MPagerAdapter adapter = new MPagerAdapter(getSupportFragmentManager(), fragments, titles);
        pager.setAdapter(adapter);
        PagerSlidingTabStrip tabBar = (PagerSlidingTabStrip) findViewById(R.id.tab);
        tabBar.setViewPager(pager);
        ImageView bg = (ImageView) findViewById(R.id.user_center_bg);
        // The background is sized from the full screen width with a 16:9 ratio.
        ImageUtils.setImageViewSize(bg, PhoneUtils.getScreenWidth(), 16, 9);
        portrait = (CircleImageView) findViewById(R.id.user_center_icon);
        // The portrait is square and one fifth of the screen width by integer division, e.g. 1080
        // px gives 216.
        ImageUtils.setImageViewSize(portrait, PhoneUtils.getScreenWidth() / 5, 1, 1);
        portrait.setOnClickListener(this);
        username = (TextView) findViewById(R.id.user_center_name);
        attention = (TextView) findViewById(R.id.usercenter_attention);
        fans = (TextView) findViewById(R.id.usercenter_fans);
        btnFocus = findViewById(R.id.usercenter_btn_attention);
        btnFans = findViewById(R.id.usercenter_btn_fans);
        dragLayout = (DragTopLayout) findViewById(R.id.drag_layout);
        btnFocus.setOnClickListener(this);
        btnFans.setOnClickListener(this);
        attention.setOnClickListener(this);
        fans.setOnClickListener(this);

        // Runs last because its callbacks write into the views looked up above.
        getUserData();
    }

    /**
     * Passes the top-of-list flag straight to the drag layout's touch mode, so dragging the header
     * follows whether the current tab's list is scrolled to its top.
     */
    public void onEvent(Boolean isTop){
        dragLayout.setTouchMode(isTop);
    }

    private void initActionbar() {
        // 标题栏
        ActionBar actionbar = getActionBar();
        // With no action bar, pageTitle stays null and the back button is not wired.
        if (null != actionbar) {
            actionbar.setCustomView(R.layout.actionbar_layout_subpage_with_title);
            actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionbar.setDisplayShowCustomEnabled(true);

            RelativeLayout actionbarLayout = (RelativeLayout) actionbar.getCustomView();

            pageTitle = (TextView) actionbarLayout.findViewById(R.id.title);
            actionbarLayout.findViewById(R.id.back).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.back:
                finish();
                break;
            case R.id.user_center_icon:
                // 用户资料未加载成功时不打开头像页
                if (userInfo != null) {
                    MineAvatarActivity.newInstance(c, userInfo.getUsericon(), userInfo.getNickname());
                }
                break;
            case R.id.usercenter_attention:
                // The attention and fans count texts open the list screen for the shown user, with
                // FOCUS or FANS choosing which list.
                MineFocusActivity.newInstance(this, MineFocusActivity.FocusType.FOCUS, userId);
                break;
            case R.id.usercenter_fans:
                MineFocusActivity.newInstance(this, MineFocusActivity.FocusType.FANS, userId);
                break;
            // At most one of these two buttons is visible: the follow button sends
            // changeAttention(true), the fans button changeAttention(false).
            case R.id.usercenter_btn_attention:
                changeAttention(true);
                break;
            case R.id.usercenter_btn_fans:
                changeAttention(false);
                break;
        }
    }

    /**
     * Posts the user id to the profile endpoint. On an ok result it fills avatar, name, title,
     * both counts and the follow buttons, and in every outcome it swaps the loading view for the
     * content view.
     */
    private void getUserData() {
        RequestParams params = AsyncHttpHelper.buildGetUsercenterIndexParams(userId);
        AsyncHttpHelper.post("http://server.example/cate/2047", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                BaseField baseField = GsonUtils.fromJson(response.toString(), BaseField.class);
                assert baseField != null;
                // A non-ok result code toasts the server's message and leaves the header unfilled,
                // with userInfo still null.
                if (AppContext.netIfOk(baseField.recode)) {
                    userInfo = GsonUtils.fromJson(baseField.data.toString(), OtherBasic.class);
                    assert userInfo != null;
                    ImageLoader.getInstance().displayImage(userInfo.getUsericon(), portrait);
                    username.setText(userInfo.getNickname());
                    pageTitle.setText(userInfo.getNickname());
                    // Each count is shown as its label string, a space, then the number.
                    attention.setText(getString(R.string.mine_favour) + " " + userInfo.getAttentionnum());
                    fans.setText(getString(R.string.mine_fans) + " " + userInfo.getFansnum());
                    // When the user is already followed, only the fans button shows, and its click
                    // unfollows through changeAttention(false); otherwise only the follow button
                    // shows.
                    if(userInfo.getIsattention()){  //已关注
                        btnFans.setVisibility(View.VISIBLE);
                        btnFocus.setVisibility(View.GONE);
                    }else{
                        btnFans.setVisibility(View.GONE);
                        btnFocus.setVisibility(View.VISIBLE);
                    }
                } else {
                    ToastUtils.showLongTimeMsg(baseField.msg);
                }
                // Reached on both the ok and non-ok branches, so the loading indicator is hidden
                // once any response arrives; onFailure does the same.
                a.findViewById(R.id.loading).setVisibility(View.GONE);
                a.findViewById(R.id.content).setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                ToastUtils.showShortTimeMsg(R.string.msg_error_net);
                a.findViewById(R.id.loading).setVisibility(View.GONE);
                a.findViewById(R.id.content).setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Follows when isAttention is true and unfollows when false, each through its own URL but with
     * the same user-id parameters as the profile request.
     */
    private void changeAttention(final boolean isAttention){
        String url = isAttention ? "http://server.example/cate/2044" : "http://server.example/cate/2045";
        RequestParams params = AsyncHttpHelper.buildGetUsercenterIndexParams(userId);
        AsyncHttpHelper.post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                BaseField baseField = GsonUtils.fromJson(response.toString(), BaseField.class);
                assert baseField != null;
                if (AppContext.netIfOk(baseField.recode)) {
                    // On an ok result the buttons swap so that only the one for the opposite
                    // action shows.
                    if(isAttention) {
                        btnFocus.setVisibility(View.GONE);
                        btnFans.setVisibility(View.VISIBLE);
                    }else{
                        btnFocus.setVisibility(View.VISIBLE);
                        btnFans.setVisibility(View.GONE);
                    }
                    // The server's message is toasted whether the result code is ok or not.
                    ToastUtils.showLongTimeMsg(baseField.msg);
                } else {
                    ToastUtils.showLongTimeMsg(baseField.msg);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                ToastUtils.showShortTimeMsg(R.string.msg_error_net);
            }
        });
    }

    /**
     * Pairs each fragment with the title at the same index, using the two lists built in initUi.
     */
    class MPagerAdapter extends FragmentPagerAdapter {

        private List<MFragment> fragmentList;
        private List<String> titleList;

        public MPagerAdapter(FragmentManager fm, List<MFragment> fList, List<String> tList) {
            super(fm);
            fragmentList = fList;
            titleList = tList;
        }

        @Override
        public Fragment getItem(int position) {
            // Returns null only for an empty list, which getCount reports as zero, so the pager
            // does not ask for items then.
            return ListUtils.isEmpty(fragmentList) ? null : fragmentList.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Positions past the end of the title list get an empty title instead of throwing.
            return titleList.size() > position ? titleList.get(position) : "";
        }

        @Override
        public int getCount() {
            return ListUtils.isEmpty(fragmentList) ? 0 : fragmentList.size();
        }
    }

}
