/*
 * Pages through the focus list or the fans list of a given user, chosen by FocusType, loading each
 * page from one of two endpoints. onCreate builds the action bar, then initData reads the type and
 * userId and requests page 1, then initView wires up the swipe refresh and the list. A pull
 * reloads page 1, and stopping a scroll at the end requests the next page. pageCount and
 * scrollAble are shared state that decide which page is asked for and whether a new scroll load
 * may start. Both fetch methods handle replies and failures the same way.
 */
package com.fenbelio.cate.ui.activity;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvirix.frwe.MFragmentActivity;
import com.belvirix.frwe.utils.GsonUtils;
import com.belvirix.frwe.utils.To;
import com.belvirix.frwe.utils.ToastUtils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.fenbelio.cate.AppContext;
import com.fenbelio.cate.R;
import com.fenbelio.cate.bean.BaseField;
import com.fenbelio.cate.bean.page.UserFansInfoPage;
import com.fenbelio.cate.module.AsyncHttpHelper;
import com.fenbelio.cate.ui.adapter.MineFocusFansAdapter;

import org.apache.http.Header;
import org.json.JSONObject;

public class MineFocusActivity extends MFragmentActivity {

    /**
     * These are the dataRes modes. INIT_DATA marks the first load, which may show the empty tip;
     * PULL_REFRESH marks both refreshes and scroll loads, which stop the spinner.
     */
    private static final int INIT_DATA = 1;
    private static final int PULL_REFRESH = 2;
    private TextView title, txvNullTip;
    private MineFocusFansAdapter adapter;
    /**
     * Each successful page overwrites this with getPagecount(), and the next scroll load asks for
     * pageCount + 1, so a reply reporting 3 makes the following request page 4.
     */
    private int pageCount = 1;
    /**
     * Cleared when a scroll load starts and set again by an OK reply or a network failure. A
     * non-OK recode leaves it unchanged.
     */
    private boolean scrollAble = true;
    private FocusType type;
    private long userId;
    private SwipeRefreshLayout refreshLayout;

    /**
     * Stores type under extra_flag and userId under extra_tag; initData reads both back by these
     * keys.
     */
    public static void newInstance(Context c, FocusType type, long userId) {
        Intent i = new Intent(c, MineFocusActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        Bundle bd = new Bundle();
        bd.putSerializable("extra_flag", type);
        bd.putLong("extra_tag", userId);
        i.putExtras(bd);
        c.startActivity(i);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_focus);
        // initActionbar runs before initData because initData sets title.
        initActionbar();
        initData();
        initView();
    }

    private void initData() {
        Bundle bd = getIntent().getExtras();
        type = (FocusType) bd.getSerializable("extra_flag");
        // Bundle.getLong yields 0 when this extra is absent.
        userId = bd.getLong("extra_tag");
        // Each type sets its title and fetches page 1 as the initial load.
        switch (type) {
            case FOCUS:
                title.setText(R.string.title_mine_focus);
                getFocusData(1, INIT_DATA);
                break;
            case FANS:
                title.setText(R.string.title_mine_fans);
                getFansData(1, INIT_DATA);
                break;
        }
    }

    private void initActionbar() {
        ActionBar actionbar = getActionBar();
        if (actionbar != null) {
            actionbar.setCustomView(R.layout.actionbar_layout_subpage_with_title);
            actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionbar.setDisplayShowCustomEnabled(true);
            RelativeLayout view = (RelativeLayout) actionbar.getCustomView();
            title = (TextView) view.findViewById(R.id.title);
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
        txvNullTip = (TextView) findViewById(R.id.mine_null_tip);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_view);
        // A pull always reloads page 1, and the page 1 branch replaces the adapter's contents
        // instead of appending.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                switch (type) {
                    case FOCUS:
                        getFocusData(1, PULL_REFRESH);
                        break;
                    case FANS:
                        getFansData(1, PULL_REFRESH);
                        break;
                }
            }
        });
        refreshLayout.setColorSchemeResources(R.color.main_apricot, R.color.main_grey,
                R.color.main_orange, R.color.main_yellow);

        // Created with null data; page 1 later fills it through update, and later pages go through
        // add.
        adapter = new MineFocusFansAdapter(c, null);
        ListView listView = (ListView) findViewById(R.id.list);
        listView.setAdapter(adapter);
        listView.setSelector(R.color.transparent);
        listView.setDividerHeight(To.dip2px(c, 1));
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        // Loads another page when scrolling stops with the last item visible and
                        // scrollAble is set; it stays unset until that page is answered.
                        if ((view.getLastVisiblePosition() + 1 == adapter.getCount()) && scrollAble) {
                            // With 20 rows loaded, the check passes once position 19 is the last
                            // visible one. Clearing the flag here stops repeated idle events from
                            // requesting the same page again.
                            scrollAble = false;
                            switch (type) {
                                case FOCUS:
                                    getFocusData(pageCount + 1, PULL_REFRESH);
                                    break;
                                case FANS:
                                    getFansData(pageCount + 1, PULL_REFRESH);
                                    break;
                            }
                        }
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    /**
     * Posts the page and userId to the focus endpoint; page 1 replaces the list and later pages
     * are appended.
     */
    private void getFocusData(final int page, final int dataRes) {
        RequestParams params = AsyncHttpHelper.buildFansFocusParams(page, userId);
        AsyncHttpHelper.post("http://food-api.example/cate/2043", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // Only calls in refresh mode stop the spinner here; the initial load leaves it
                // alone.
                if (dataRes == PULL_REFRESH && refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }

                BaseField result = GsonUtils.fromJson(response.toString(), BaseField.class);
                assert result != null;
                // An OK recode re-enables scroll loads, hides the empty tip and records the page
                // count that the next scroll load builds on.
                if (AppContext.netIfOk(result.recode)) {
                    scrollAble = true;
                    txvNullTip.setVisibility(View.GONE);
                    UserFansInfoPage infoPage = GsonUtils.fromJson(result.data.toString(), UserFansInfoPage.class);
                    assert infoPage != null;
                    pageCount = infoPage.getPagecount();
                    // The loading view is hidden only on page 1, since later pages are appended
                    // below content already shown.
                    if (page == 1) {
                        findViewById(R.id.loading).setVisibility(View.GONE);
                        adapter.update(infoPage);
                    } else {
                        adapter.add(infoPage);
                    }
                } else {
                    // A non-OK reply shows the empty-list tip only for the initial load. After a
                    // refresh or scroll load, the current list stays as it is and scrollAble is
                    // not changed.
                    if (dataRes == INIT_DATA) {
                        findViewById(R.id.loading).setVisibility(View.GONE);
                        txvNullTip.setText(R.string.msg_focus_null);
                        txvNullTip.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // A network failure re-enables scroll loads, stops the refresh spinner, hides the
                // loading view and shows a toast.
                scrollAble = true;
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
                findViewById(R.id.loading).setVisibility(View.GONE);
                ToastUtils.showShortTimeMsg(R.string.msg_error_net);
            }
        });
    }

    /**
     * Follows the same flow as getFocusData against the fans endpoint, and differs only in the
     * empty-list message.
     */
    private void getFansData(final int page, final int dataRes) {
        RequestParams params = AsyncHttpHelper.buildFansFocusParams(page, userId);
        AsyncHttpHelper.post("http://food-api.example/cate/2042", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                if (dataRes == PULL_REFRESH && refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
                BaseField result = GsonUtils.fromJson(response.toString(), BaseField.class);
                assert result != null;
                if (AppContext.netIfOk(result.recode)) {
                    scrollAble = true;
                    txvNullTip.setVisibility(View.GONE);
                    UserFansInfoPage infoPage = GsonUtils.fromJson(result.data.toString(), UserFansInfoPage.class);
                    assert infoPage != null;
                    pageCount = infoPage.getPagecount();
                    if (page == 1) {
                        findViewById(R.id.loading).setVisibility(View.GONE);
                        adapter.update(infoPage);
                    } else {
                        adapter.add(infoPage);
                    }
                } else {
                    if (dataRes == INIT_DATA) {
                        findViewById(R.id.loading).setVisibility(View.GONE);
                        txvNullTip.setText(R.string.msg_fans_null);
                        txvNullTip.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // As in the focus handler, this re-enables scroll loads, stops the spinner
                // whatever the mode and hides the loading view.
                scrollAble = true;
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
                findViewById(R.id.loading).setVisibility(View.GONE);
                ToastUtils.showShortTimeMsg(R.string.msg_error_net);
            }
        });
    }

    /**
     * Selects the title, the endpoint and the empty-list text, and travels through the Intent with
     * putSerializable, which enums support.
     */
    public enum FocusType {
        FOCUS, FANS
    }
}
