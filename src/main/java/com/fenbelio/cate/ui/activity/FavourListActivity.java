/*
 * Shows a paged list of favour entries fetched from the server for the tag id and type passed in
 * the launching intent. getData posts the request for one page, and its success handler parses a
 * BaseField and then a FavourInfoPage; it replaces the adapter's data when the returned page count
 * is 1 and appends otherwise. Pull-to-refresh asks for page 1, and stopping the scroll on the last
 * row asks for the next page. scrollAble is shared between the scroll listener and the response
 * handlers so that scrolling starts one next-page request at a time. Tapping a row opens the user
 * center for that entry's user id.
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
import com.fenbelio.cate.bean.item.FavourInfo;
import com.fenbelio.cate.bean.page.FavourInfoPage;
import com.fenbelio.cate.module.AsyncHttpHelper;
import com.fenbelio.cate.ui.adapter.FavorListAdapter;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class FavourListActivity extends MActivity implements View.OnClickListener {

    private List<FavourInfo> list;
    private SwipeRefreshLayout refreshLayout;
    private FavorListAdapter lAdapter;
    private String tagid;
    private String url;
    private int type;
    // 是否可滚动，是否继续加载
    private boolean scrollAble = true;
    private int currentPageNum;

    /**
     * Puts idx and type into the extras that initData reads back, so getExtras() there is non-null
     * when the screen is started this way.
     */
    public static void newInstance(Context c, String idx, int type) {
        Intent i = new Intent(c, FavourListActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        Bundle bd = new Bundle();
        bd.putString("idx", idx);
        bd.putInt("type", type);
        i.putExtras(bd);
        c.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.refresh_list_view);
        // Runs after setContentView because initUI looks up views in that layout.
        initData();
    }

    /**
     * 加载数据
     */
    public void initData() {
        tagid = getIntent().getExtras().getString("idx");
        type = getIntent().getExtras().getInt("type");
        url = "http://cate-api.example/cate/2012";
        list = new ArrayList<>();
        // Page numbering starts at 1, and a refresh always goes back to page 1.
        currentPageNum = 1;

        initUI();
    }

    private void initActionbar() {
        ActionBar actionbar = getActionBar();
        if (actionbar != null) {
            actionbar.setCustomView(R.layout.actionbar_layout_subpage_with_title);
            actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionbar.setDisplayShowCustomEnabled(true);
            RelativeLayout v = (RelativeLayout) actionbar.getCustomView();
            TextView title = (TextView) v.findViewById(R.id.title);
            title.setText(getResources().getString(R.string.title_favor_list));
            ImageView back = (ImageView) v.findViewById(R.id.back);
            back.setOnClickListener(this);
        }
    }

    /**
     * 初始化控件
     */
    private void initUI() {
        initActionbar();
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_view);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Page 1 comes back with pagecount 1, so the success handler replaces the list
                // rather than appending to it.
                getData(1);
            }
        });
        refreshLayout.setColorSchemeResources(R.color.main_apricot,
                R.color.main_grey, R.color.main_orange, R.color.main_yellow);
        // The first request goes out before lAdapter is assigned; its response is handled later,
        // after initUI has returned and the adapter exists.
        getData(1);

        ListView listView = (ListView) findViewById(R.id.list);
        // The adapter starts with the empty list built in initData, and the success handler fills
        // it.
        lAdapter = new FavorListAdapter(LayoutInflater.from(this), list);
        listView.setAdapter(lAdapter);
        listView.setDivider(new ColorDrawable(getResources().getColor(R.color.gray_level_3)));
        listView.setDividerHeight(1);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case SCROLL_STATE_IDLE:
                        // Fires only when the last row is visible. For example, with 20 rows the
                        // last visible position is 19, and 19 + 1 == 20 requests page
                        // currentPageNum + 1. scrollAble is cleared first, so later idle states
                        // send nothing until a response sets it back.
                        if (view.getLastVisiblePosition() + 1 == lAdapter.getCount() && scrollAble) {
                            scrollAble = false;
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
     * 加载数据
     */
    private void getData(int pageCount) {
        // The type and page number are sent as strings.
        RequestParams params = AsyncHttpHelper.buildGetFavorParams(tagid, type + "", pageCount+"");
        AsyncHttpHelper.post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                BaseField result = GsonUtils.fromJson(response.toString(), BaseField.class);
                assert result != null;
                if (AppContext.netIfOk(result.recode)) {
                    scrollAble = true;
                    FavourInfoPage page = GsonUtils.fromJson(result.data.toString(), FavourInfoPage.class);
                    assert page != null;
                    // The list field is replaced by the page's items; the adapter gets them
                    // through update or add.
                    list = page.getFavourinfo();
                    // The page number comes from the server's pagecount, not from the number that
                    // was requested. If the request was for page 3 and 3 comes back, the rows are
                    // appended and the next scroll asks for 4. Only a value of 1 clears the old
                    // rows.
                    currentPageNum = page.getPagecount();
                    if(currentPageNum==1){
                        lAdapter.updateDataSet(list);
                    }else{
                        lAdapter.addDataSet(list);
                    }
                }
                // Both handlers stop the refresh spinner and hide the loading view, whether or not
                // data arrived.
                if (refreshLayout.isRefreshing())
                    refreshLayout.setRefreshing(false);
                findViewById(R.id.loading).setVisibility(View.GONE);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Lets scrolling request the same next page again after a network failure, because
                // currentPageNum did not move.
                scrollAble = true;
                ToastUtils.showShortTimeMsg(R.string.msg_error_net);
                if (refreshLayout.isRefreshing())
                    refreshLayout.setRefreshing(false);
                findViewById(R.id.loading).setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }

    /**
     * position indexes the adapter's items, which are assumed to be FavourInfo.
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            UserCenterActivity.newInstance(FavourListActivity.this, ((FavourInfo) lAdapter.getItem(position)).getUserid());
        }
    };
}
