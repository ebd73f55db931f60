/*
 * Shows a paged, pull-to-refresh list of credit entries for the user id passed as "idx", and opens
 * a user center when a row is tapped. initData resets the page state and calls initUI. initUI
 * wires the refresh layout, requests page 1, and attaches the adapter and the scroll listener.
 * getData posts a page request. Its handler replaces the adapter data when the returned page count
 * is 1 and appends it otherwise, then stops the spinner and hides the loading view. The scrollAble
 * flag is cleared when a request starts, so reaching the list end during a request does not fire
 * another.
 */
package com.fenbelio.cate.ui.activity;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvirix.frwe.MActivity;
import com.belvirix.frwe.utils.GsonUtils;
import com.belvirix.frwe.utils.ToastUtils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.fenbelio.cate.AppContext;
import com.fenbelio.cate.R;
import com.fenbelio.cate.bean.BaseField;
import com.fenbelio.cate.bean.item.UserCreditInfo;
import com.fenbelio.cate.bean.page.UserCreditListPage;
import com.fenbelio.cate.module.AsyncHttpHelper;
import com.fenbelio.cate.ui.adapter.CreditListAdapter;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class CreditListActivity extends MActivity implements View.OnClickListener{

    //context
    private long tagId;
    /**
     * Set from the page count in the last ok response; the scroll listener asks for the page after
     * it.
     */
    private int currentPageNum;
    /**
     * Holds the entries of the last received page; the adapter is built with the initial empty
     * list.
     */
    private List<UserCreditInfo> list;

    //controller
    private CreditListAdapter lAdapter;
    private SwipeRefreshLayout refreshLayout;
    /**
     * False from a request's onStart until onFailure or an ok response sets it back; a response
     * with a non-ok code leaves it false.
     */
    private boolean scrollAble = true;

    /**
     * The "idx" key must match the one initData reads.
     */
    public static void newInstance(Context context, long idx){
        Intent intent = new Intent(context, CreditListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putLong("idx", idx);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.refresh_list_view);
        initData();
    }

    public void initData() {
        tagId = getIntent().getExtras().getLong("idx");
        list = new ArrayList<>();
        currentPageNum = 1;
        initUI();
    }

    private void initActionbar(){
        ActionBar actionbar = getActionBar();
        if (actionbar != null) {
            actionbar.setCustomView(R.layout.actionbar_layout_subpage_with_title);
            actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionbar.setDisplayShowCustomEnabled(true);

            RelativeLayout view = (RelativeLayout) actionbar.getCustomView();

            TextView title = (TextView) view.findViewById(R.id.title);
            title.setText(R.string.title_credit_list);

            ImageView btnBack = (ImageView) view.findViewById(R.id.back);
            btnBack.setOnClickListener(this);
        }
    }

    private void initUI() {
        initActionbar();
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_view);
        // A pull refresh always asks for page 1, whose response replaces the whole adapter data.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getData(1);
            }
        });
        refreshLayout.setColorSchemeResources(
                R.color.main_apricot,
                R.color.main_grey,
                R.color.main_orange,
                R.color.main_yellow);
        // The request starts before lAdapter is assigned, but its handler runs later on the main
        // thread, after initUI has returned.
        getData(1);
        ListView listView = (ListView) findViewById(R.id.list);
        lAdapter = new CreditListAdapter(LayoutInflater.from(this), list);
        listView.setAdapter(lAdapter);
        listView.setDivider(new ColorDrawable(R.color.transparent));
        listView.setDividerHeight(0);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        // Loads the next page only once scrolling stops with the last item visible
                        // and no request running: with 20 items, last position 19 plus 1 equals
                        // the count 20.
                        if (view.getLastVisiblePosition() + 1 == lAdapter.getCount() && scrollAble) {
                            getData(currentPageNum + 1);
                        }
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        listView.setOnItemClickListener(onItemClickListener);
    }

    /**
     * Requests one page of entries for tagId; page 1 means a full reload.
     */
    private void getData(int page) {
        RequestParams params = AsyncHttpHelper.buildGetCreditListParams(tagId, page);

        AsyncHttpHelper.post("http://app-backend.example/cate/2050", params, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                // Blocks further scroll-triggered loads while this request is in flight.
                scrollAble = false;
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                BaseField base = GsonUtils.fromJson(response.toString(), BaseField.class);
                assert base != null;
                if (AppContext.netIfOk(base.recode)) {
                    scrollAble = true;
                    UserCreditListPage page = GsonUtils.fromJson(base.data.toString(), UserCreditListPage.class);
                    assert page != null;
                    list = page.getUsercreditinfolist();
                    // The page count from the response, not the requested page, decides between
                    // replace (1) and append (any other value).
                    currentPageNum = page.getPagecount();
                    if (currentPageNum == 1) {
                        lAdapter.updateDataSet(list);
                    } else {
                        lAdapter.addDataSet(list);
                    }

                }
                // Only a pull refresh starts the spinner, so this check covers loads triggered by
                // scrolling.
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
                // The loading view is hidden after the first response of either kind and never
                // shown again here.
                findViewById(R.id.loading).setVisibility(View.GONE);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                scrollAble = true;
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
                findViewById(R.id.loading).setVisibility(View.GONE);
                ToastUtils.showShortTimeMsg(R.string.msg_error_net);
            }
        });
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Opens the user center for the tapped entry's own userid, not for the list's tagId.
            UserCenterActivity.newInstance(CreditListActivity.this, ((UserCreditInfo) lAdapter.getItem(position)).getUserid());
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                finish();
                break;
        }
    }
}
