/*
 * Shows a paged list of users who can be invited to one party, whose id comes in the launching
 * intent, and sends an invite for a chosen user. Three check boxes in the list header set the
 * hobby, role and follow filters. A filter change, a pull-to-refresh or the first load fetches
 * page 1 and replaces the list, while stopping the scroll at the end fetches the next page and
 * appends it. All page requests share the scrollAble flag: it is cleared when one starts and set
 * again when it answers, so a scroll cannot start a second load meanwhile. An invite only shows
 * the server's message and leaves the list as it is.
 */
package com.fenbelio.cate.ui.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvirix.frwe.AppManager;
import com.belvirix.frwe.MFragmentActivity;
import com.belvirix.frwe.utils.GsonUtils;
import com.belvirix.frwe.utils.To;
import com.belvirix.frwe.utils.ToastUtils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.fenbelio.cate.AppContext;
import com.fenbelio.cate.R;
import com.fenbelio.cate.bean.BaseField;
import com.fenbelio.cate.bean.page.UserInfoPage;
import com.fenbelio.cate.module.AsyncHttpHelper;
import com.fenbelio.cate.type.CPInviteType;
import com.fenbelio.cate.ui.adapter.CatePartyInviteListAdapter;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 邀请新成员
 */
public class CatePartyInviteActivity extends MFragmentActivity {

    private SwipeRefreshLayout refreshLayout;

    private CatePartyInviteListAdapter adapter;
    private ListView listView;

    /**
     * The next scroll load asks for pageCount + 1. The value is replaced by the page-count field
     * of each successful response, not by the page number that was asked for.
     */
    private int pageCount = 1;

    /**
     * These three filters are sent with every list request. Each is 1 when its header check box is
     * checked and 0 otherwise, and all start at 0, so the first load sends 0 for each.
     */
    private int hobby; //爱好
    private int role; //角色
    private int follow; //关注

    /**
     * Read once from the launching intent. It is passed to the adapter and sent with every invite.
     */
    private long catePartyId;//派对ID

    /**
     * True when no list request is waiting. Only the scroll-end trigger checks it; refresh and
     * filter changes do not.
     */
    private boolean scrollAble = true;


    /**
     * The party id travels under the "extra_flag" key, which initView reads back.
     */
    public static void newInstance(Context context, long idx) {
        Intent intent = new Intent(context, CatePartyInviteActivity.class);
        Bundle bundle = new Bundle();
        bundle.putLong("extra_flag", idx);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cate_party_invite);
        initActionBar();
        initView();
    }

    private void initView() {
        Bundle bundle = getIntent().getExtras();
        catePartyId = bundle.getLong("extra_flag");

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_view);
        refreshLayout.setColorSchemeResources(R.color.main_apricot, R.color.main_grey,
                R.color.main_orange, R.color.main_yellow);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reloads page 1 with the current filters, so the list is replaced rather than
                // extended.
                getInviteUser(1);
            }
        });

        listView = (ListView) findViewById(R.id.list);

        // The header is added before setAdapter is called, which addHeaderView needs on older
        // ListView versions.
        initHead();

        listView.setDividerHeight(To.dip2px(context, .5f));
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        // List positions count the header row, so with n users the last user sits
                        // at position n. For example, with 20 users loaded, a last visible
                        // position of 20 means the end is on screen, and page pageCount + 1 is
                        // asked for unless a request is still waiting.
                        if (view.getLastVisiblePosition() == adapter.getCount()
                                && scrollAble) {
                            getInviteUser(pageCount + 1);
                        }
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        // Starts with no data. Rows come only from getInviteUser.
        adapter = new CatePartyInviteListAdapter(context, null, catePartyId);
        adapter.setOnItemElementClickListener(new CatePartyInviteListAdapter.OnItemElementClickListener() {
            @Override
            public void onIconClick(long userId) {
                UserCenterActivity.newInstance(context, userId);
            }

            @Override
            public void onInviteClick(long userId) {
                doInviteUser(userId);
            }
        });
        listView.setAdapter(adapter);

        // First load: page 1 with all three filters at 0.
        getInviteUser(1);

    }

    @SuppressLint("InflateParams")
    private void initHead() {
        View headView = getLayoutInflater().inflate(R.layout.head_list_cate_party_invite, null);


        CheckBox cate_party_invite_hobby = (CheckBox) headView.findViewById(R.id.cate_party_invite_hobby);
        // The tag tells the shared changeListener which filter this box drives.
        cate_party_invite_hobby.setTag(CPInviteType.HOBBY);
        cate_party_invite_hobby.setOnCheckedChangeListener(changeListener);

        CheckBox cate_party_invite_role = (CheckBox) headView.findViewById(R.id.cate_party_invite_role);
        cate_party_invite_role.setTag(CPInviteType.ROLE);
        cate_party_invite_role.setOnCheckedChangeListener(changeListener);

        CheckBox cate_party_invite_follow = (CheckBox) headView.findViewById(R.id.cate_party_invite_follow);
        cate_party_invite_follow.setTag(CPInviteType.FOLLOW);
        cate_party_invite_follow.setOnCheckedChangeListener(changeListener);

        listView.addHeaderView(headView);
    }


    private void initActionBar() {
        ActionBar actionbar = getActionBar();
        // When the window has no action bar, this is skipped and the screen has neither a title
        // nor a back button.
        if (actionbar != null) {
            actionbar.setCustomView(R.layout.actionbar_layout_subpage_with_title);
            actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionbar.setDisplayShowCustomEnabled(true);
            RelativeLayout actionView = (RelativeLayout) actionbar.getCustomView();
            TextView title = (TextView) actionView.findViewById(R.id.title);
            title.setText(getString(R.string.title_cate_party_invite));
            title.setTextColor(getResources().getColor(R.color.white));
            ImageView back = (ImageView) actionView.findViewById(R.id.back);
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppManager.getAppManager().finishActivity();
                }
            });
        }
    }

    /**
     * Posts an invite for userId to this party and toasts the server's message whatever its result
     * code; the list is not reloaded.
     */
    private void doInviteUser(long userId) {

        RequestParams params = AsyncHttpHelper.buildInviteCateParty(userId, catePartyId);

        AsyncHttpHelper.post("http://cate-api.example/cate/2022"
                , params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                BaseField result = GsonUtils.fromJson(response.toString(), BaseField.class);
                assert result != null;
                ToastUtils.showShortTimeMsg(result.msg);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                ToastUtils.showShortTimeMsg(R.string.msg_error_net);
            }
        });
    }


    /**
     * Fetches one page of candidates with the current filters. The page argument decides what
     * happens to the rows: page 1 replaces them and any other page is appended.
     */
    private void getInviteUser(final int page) {

        RequestParams params = AsyncHttpHelper.buildGetCatePartyInvite(page,
                hobby, role, follow);

        AsyncHttpHelper.get("http://cate-api.example/cate/2060",
                params, new JsonHttpResponseHandler() {

                    @Override
                    public void onStart() {
                        // Blocks scroll-end loads until this request answers.
                        scrollAble = false;
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                        // The loading view is hidden and the refresh stopped before the result
                        // code is checked, so both end on any answer, even an error code.
                        activity.findViewById(R.id.loading).setVisibility(View.GONE);
                        refreshLayout.setRefreshing(false);

                        scrollAble = true;

                        BaseField result = GsonUtils.fromJson(response.toString(), BaseField.class);
                        assert result != null;
                        if (AppContext.netIfOk(result.recode)) {
                            UserInfoPage infoPage = GsonUtils.fromJson(result.data.toString(),
                                    UserInfoPage.class);
                            assert infoPage != null;
                            // Stored before the rows are added, so the next scroll asks for the
                            // page after this value.
                            pageCount = infoPage.getPagecount();

                            if (page == 1) {
                                adapter.updateDataSet(infoPage);
                            } else {
                                adapter.addDataSet(infoPage);
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        // On a network failure the current rows stay, the lock is released and an
                        // error toast is shown.
                        activity.findViewById(R.id.loading).setVisibility(View.GONE);
                        refreshLayout.setRefreshing(false);

                        scrollAble = true;
                        ToastUtils.showShortTimeMsg(R.string.msg_error_net);
                    }
                });
    }

    /**
     * Shared by the three header check boxes. It maps the box's tag to its filter, sets that
     * filter to 1 or 0 and reloads from page 1. For example, checking the role box with the others
     * clear sends hobby 0, role 1 and follow 0.
     */
    private CompoundButton.OnCheckedChangeListener changeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            CPInviteType inviteType = (CPInviteType) buttonView.getTag();
            switch (inviteType) {
                case HOBBY:
                    hobby = isChecked ? 1 : 0;
                    break;
                case ROLE:
                    role = isChecked ? 1 : 0;
                    break;
                case FOLLOW:
                    follow = isChecked ? 1 : 0;
                    break;
            }
            // This reload does not check scrollAble, so it can start while another request is
            // still waiting.
            getInviteUser(1);
        }
    };
}
