/*
 * Lists the users the signed-in user follows so one can be picked and returned to the caller.
 * Pages come from a POST request built from the page number and the user's idx. Page 1 replaces
 * the adapter contents on first load and pull-to-refresh, while later pages are appended when the
 * list stops scrolling at its last row. The scrollAble flag is cleared when a request starts and
 * set again on success or failure, which keeps a second page load from starting while one is
 * running. Tapping a row sends the chosen SimpleUserInfo back with setResult and closes the
 * screen.
 */
package com.fenbelio.cate.ui.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvirix.frwe.MActivity;
import com.belvirix.frwe.utils.BeanUtils;
import com.belvirix.frwe.utils.GsonUtils;
import com.belvirix.frwe.utils.ToastUtils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.fenbelio.cate.AppContext;
import com.fenbelio.cate.R;
import com.fenbelio.cate.bean.BaseField;
import com.fenbelio.cate.bean.item.SimpleUserInfo;
import com.fenbelio.cate.bean.item.UserFansInfo;
import com.fenbelio.cate.bean.page.UserFansInfoPage;
import com.fenbelio.cate.module.AsyncHttpHelper;
import com.fenbelio.cate.ui.adapter.UserListAdapter;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Description:艾特人列表 关注的人列表
 */
public class AtUserListActivity extends MActivity {

    /**
     * Extra key under which the picked user is returned.
     */
    public static final String RES_AT_USER = "atUer";

    /**
     * Result code set on selection; callers compare against it, not RESULT_OK.
     */
    public static final int REP_AT_USER = 31;
    /**
     * Request code used by newInstance; the caller's onActivityResult receives it.
     */
    public static final int REQ_AT_USER = 32;
    private UserListAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Holds the page count last reported by the server, and the scroll handler requests pageCount
     * + 1 next, so a reply of 3 makes the next load ask for page 4.
     */
    private int pageCount = 1;
    /**
     * False while a request is in flight; checked before loading more.
     */
    private boolean scrollAble = true;

    public static void newInstance(Activity activity) {

        Intent intent = new Intent(activity, AtUserListActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        Bundle bundle = new Bundle();

        intent.putExtras(bundle);

        // Takes an Activity rather than a Context because the result comes back through
        // startActivityForResult.
        activity.startActivityForResult(intent, REQ_AT_USER);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_at_user_list);
        initActionbar();
        initView();
    }

    private void initActionbar() {

        ActionBar actionbar = getActionBar();
        if (actionbar != null) {

            actionbar.setCustomView(R.layout.actionbar_layout_subpage_with_title);
            actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionbar.setDisplayShowCustomEnabled(true);

            RelativeLayout view = (RelativeLayout) actionbar.getCustomView();

            TextView title = (TextView) view.findViewById(R.id.title);
            title.setText(R.string.title_at);

            ImageView back = (ImageView) view.findViewById(R.id.back);
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    private void initView() {

        // Starts with no items; the getFocusData call at the end of initView fills it.
        adapter = new UserListAdapter(c, null);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_view);
        refreshLayout.setColorSchemeResources(R.color.main_apricot, R.color.main_grey, R.color.main_orange, R.color.main_yellow);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh always reloads page 1, which replaces rather than appends.
                getFocusData(1);
            }
        });

        ListView listView = (ListView) findViewById(R.id.list);
        listView.setAdapter(adapter);
        listView.setDivider(new ColorDrawable(getResources().getColor(R.color.refresh_divider_color)));
        listView.setDividerHeight(1);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {

                    // Only the idle state is checked, so one load happens per scroll gesture that
                    // ends at the last row; positions are zero-based, so with 20 rows, row 19 must
                    // be visible.
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:

                        // load the next page once the list has been scrolled to its end
                        if (view.getLastVisiblePosition() + 1 == adapter.getCount() && scrollAble) {
                            getFocusData(pageCount + 1);
                        }
                        break;

                }
            }

            @Override
            public void onScroll
                    (AbsListView view, int firstVisibleItem, int visibleItemCount,
                     int totalItemCount) {

            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Adapter items are SimpleUserInfo, which is why the response rows are converted
                // before being added.
                SimpleUserInfo info = (SimpleUserInfo) adapter.getItem(position);
                Intent intent = new Intent();
                intent.putExtra(RES_AT_USER, info);
                // The result is set before finish so the caller receives it on return.
                setResult(REP_AT_USER, intent);
                finish();
            }
        });

        getFocusData(1);
    }

    private void getFocusData(final int page) {

        // A missing or non-positive idx means no signed-in user, so a toast is shown and the
        // screen closes without a request.
        if (AppContext.getUserInfo().getIdx() != null && AppContext.getUserInfo().getIdx() > 0) {

            RequestParams params = AsyncHttpHelper.buildFansFocusParams(page, AppContext.getUserInfo().getIdx());

            AsyncHttpHelper.post("http://app.example/cate/2043", params, new JsonHttpResponseHandler() {
                @Override
                public void onStart() {
                    // Blocks further scroll-triggered loads until this request ends.
                    scrollAble = false;
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                    findViewById(R.id.loading).setVisibility(View.GONE);

                    scrollAble = true;
                    refreshLayout.setRefreshing(false);
                    BaseField baseField = GsonUtils.fromJson(response.toString(), BaseField.class);

                    assert baseField != null;
                    // Only a recode accepted by netIfOk updates the list; otherwise the spinner is
                    // hidden and the old rows stay.
                    if (AppContext.netIfOk(baseField.recode)) {

                        UserFansInfoPage userFansInfoPage = GsonUtils.fromJson(baseField.data.toString(), UserFansInfoPage.class);

                        assert userFansInfoPage != null;

                        List<SimpleUserInfo> list = new ArrayList<>();
                        // Each UserFansInfo is turned into a new SimpleUserInfo through
                        // BeanUtils.copy, so the list holds the type the click handler casts to.
                        for (UserFansInfo info : userFansInfoPage.getUserfansinfo()) {
                            SimpleUserInfo simpleUserInfo = new SimpleUserInfo();
                            BeanUtils.copy(simpleUserInfo, info);
                            list.add(simpleUserInfo);
                        }

                        pageCount = userFansInfoPage.getPagecount();
                        // Page 1 replaces the rows on first load or refresh; any later page
                        // appends to them.
                        if (page == 1) {
                            findViewById(R.id.loading).setVisibility(View.GONE);
                            adapter.update(list);
                        } else {
                            adapter.add(list);
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    // Re-enables paging; pageCount is unchanged, so the next scroll to the end
                    // asks for the same page again.
                    scrollAble = true;
                    refreshLayout.setRefreshing(false);
                    findViewById(R.id.loading).setVisibility(View.GONE);
                    ToastUtils.showShortTimeMsg(R.string.msg_error_net);
                }
            });

        } else {
            ToastUtils.showShortTimeMsg(R.string.msg_login_null);
            finish();
        }
    }

}
