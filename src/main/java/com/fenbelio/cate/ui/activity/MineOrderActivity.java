/*
 * Shows the user's orders, fetched from the server one page at a time. The first page is requested
 * in onCreate and on pull-to-refresh, and further pages are requested when scrolling stops with
 * the last row in view. getOrderList posts the page number, parses the reply as a BaseField and
 * then its data as a CatePartyOrderInfoPage, and either replaces the adapter's rows (page 1) or
 * appends to them. The scroll listener and the response callbacks share pageCount and scrollAble,
 * which allows only one next-page request at a time. Tapping an order opens the order detail when
 * its status is 2, and the party detail otherwise.
 */
package com.fenbelio.cate.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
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
import com.fenbelio.cate.bean.item.CatePartyOrderLittleInfo;
import com.fenbelio.cate.bean.page.CatePartyOrderInfoPage;
import com.fenbelio.cate.module.AsyncHttpHelper;
import com.fenbelio.cate.type.TagDetailOpenType;
import com.fenbelio.cate.ui.adapter.MineOrderListAdapter;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 我的订单列表
 */
public class MineOrderActivity extends MFragmentActivity {

    /**
     * The request source changes only one thing: PULL_REFRESH responses stop the refresh spinner
     * and INIT_DATA ones leave it alone.
     */
    private static final int INIT_DATA = 1;//初始化数据请求
    private static final int PULL_REFRESH = 2;//下拉数据请求

    /**
     * Created with no data; rows arrive through update for page 1 and addDate for later pages.
     */
    private MineOrderListAdapter adapter;
    /**
     * The last page loaded: the server's pagecount echo after each successful response.
     */
    private int pageCount = 1;
    /** False while a next page is asked for, and after the last page. */
    private boolean scrollAble = true;
    private SwipeRefreshLayout refreshLayout;



    public static void newInstance(Context context) {
        Intent intent = new Intent(context, MineOrderActivity.class);
        Bundle bundle = new Bundle();
        intent.putExtras(bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_order);
        initActionbar();
        adapter = new MineOrderListAdapter(this, null);
        ListView list = (ListView) findViewById(R.id.list);
        list.setSelector(R.color.transparent);
        list.setAdapter(adapter);
        // 8 dp between cards, converted to pixels for the current screen density.
        list.setDividerHeight(To.dip2px(this,8));

        //初始化拉去数据请求
        getOrderList(1, INIT_DATA);
        // Assigned after the first request is sent; that request uses INIT_DATA, and neither
        // callback touches refreshLayout in that case.
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_view);
        //滑动刷新
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Refresh always asks for page 1, so a successful reply replaces every row rather
                // than appending.
                getOrderList(1, PULL_REFRESH);
            }
        });
        refreshLayout.setColorSchemeResources(
                R.color.main_apricot, R.color.main_grey,
                R.color.main_orange, R.color.main_yellow);
        //滚动至底部加载更多
        list.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        // Load the next page when scrolling stops with the last row visible.
                        if (view.getLastVisiblePosition() + 1 == adapter.getCount() && scrollAble) {
                            // Cleared before sending so further idle events cannot request the
                            // same page twice; both response callbacks set it back to true.
                            scrollAble = false;
                            // For example, once page 3 has loaded, pageCount is 3 and this
                            // requests page 4. PULL_REFRESH also stops the spinner if it happens
                            // to be showing.
                            getOrderList(pageCount + 1, PULL_REFRESH);
                        }
                        break;
                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }

        });
        //点击订单列表，状态为2的到订单详情，其余到活动详情
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position maps straight to the adapter's item because the list has no header
                // views.
                CatePartyOrderLittleInfo field=(CatePartyOrderLittleInfo)adapter.getItem(position);
                // Status 2 opens the order detail by the order's idx; every other status opens the
                // party by catepartyid.
                if(field.getStatus()==2){
                    OrderDetailActivity.newInstance(MineOrderActivity.this, field.getIdx());
                }else{
                    CatePartyDetailActivity.newInstance(MineOrderActivity.this,field.getCatepartyid(), TagDetailOpenType.COMMON);
                }

            }
        });
    }

    //初始化actionBar
    private void initActionbar() {
        android.app.ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setCustomView(R.layout.actionbar_layout_subpage_with_title);
            actionBar.setDisplayOptions(android.app.ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setDisplayShowCustomEnabled(true);
            RelativeLayout viewActionbar = (RelativeLayout) actionBar.getCustomView();
            TextView tvActionbarTitle = (TextView) viewActionbar.findViewById(R.id.title);
            tvActionbarTitle.setText(R.string.title_order_list);
            viewActionbar.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }


    /**
     * 用网络请求获取订单数据
     */
    private void getOrderList(final int pageCt, final int dataSrc) {
        // The page number is sent as the string form field "pagecount".
        RequestParams params = AsyncHttpHelper.buildKeyValueParam("pagecount", "" + pageCt);
        AsyncHttpHelper.post("http://api.example/cate/3026", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                // The whole reply is parsed as a BaseField first; its data part is parsed again
                // below into the page type.
                BaseField result = GsonUtils.fromJson(response.toString(), BaseField.class);
                // The loading view is hidden on any reply, whatever its result code.
                findViewById(R.id.loading).setVisibility(View.GONE);
                // Only refresh-sourced calls stop the spinner, and only when it is showing.
                if (dataSrc == PULL_REFRESH && refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
                assert result != null;
                // When AppContext.netIfOk rejects the code, the rows and pageCount stay as they
                // were and scrollAble keeps its current value.
                if (AppContext.netIfOk(result.recode)) {
                    scrollAble = true;
                    CatePartyOrderInfoPage info = GsonUtils.fromJson(result.data.toString(), CatePartyOrderInfoPage.class);
                    assert info != null;
                    // pageCount follows the page number the server sends back, not pageCt, so the
                    // next scroll asks for that number plus one.
                    pageCount = info.getPagecount();
                    // Page 1, whether from onCreate or refresh, replaces the list; any higher page
                    // is appended.
                    if (pageCt == 1) {
                        adapter.update(info);
                    } else {
                        adapter.addDate(info);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // On failure, the loading view goes, a toast shows and the next page may be asked
                // for again; existing rows stay.
                scrollAble = true;
                findViewById(R.id.loading).setVisibility(View.GONE);
                ToastUtils.showShortTimeMsg(R.string.msg_error_net);
            }
        });
    }


}
