/*
 * Shows a paged, pull-to-refresh ListView of show-time posts, fetched from a remote endpoint for
 * the ShowTimeType and user id passed in through the fragment arguments. Once the activity is
 * created, the arguments are read and initUI wires the refresh layout, the list, the adapter and
 * the row callbacks, then asks for page 1. Stopping a scroll at the last row asks for the next
 * page. Each fetch turns the type into a numeric state, posts it with the page number and user id,
 * and then either replaces or appends the adapter's rows. The row buttons send favour, collect and
 * delete requests that update the adapter in place, and a result from the comment screen updates a
 * row's comment count.
 */
package com.fenbelio.cate.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.belvirix.frwe.MFragment;
import com.belvirix.frwe.ui.dialog.ConfirmDialog;
import com.belvirix.frwe.utils.GsonUtils;
import com.belvirix.frwe.utils.L;
import com.belvirix.frwe.utils.ToastUtils;
import com.belvirix.frwe.utils.async.AsyncNetTask;
import com.belvirix.frwe.utils.async.IProgressListener;
import com.belvirix.frwe.utils.net.NetUtils;
import com.google.gson.reflect.TypeToken;
import com.fenbelio.cate.AppContext;
import com.fenbelio.cate.R;
import com.fenbelio.cate.bean.BaseField;
import com.fenbelio.cate.bean.item.ShowtimeItemInfo;
import com.fenbelio.cate.bean.page.ShowtimeItemInfoPage;
import com.fenbelio.cate.listener.OnScrollListener;
import com.fenbelio.cate.ui.ParamsHelper;
import com.fenbelio.cate.ui.activity.CommentActivity;
import com.fenbelio.cate.ui.activity.FavourListActivity;
import com.fenbelio.cate.ui.activity.ShaiShaiDetailActivity;
import com.fenbelio.cate.ui.activity.UserCenterActivity;
import com.fenbelio.cate.ui.adapter.ShaishaiListAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ShaishaiListFragment extends MFragment {

    private ListView listView;
    private ShaishaiListAdapter lAdapter;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Starts as the adapter's backing list, but each successful fetch reassigns it to the list of
     * the page just parsed. New rows reach the adapter only through updateDataSet or addDataSet,
     * never through this field.
     */
    private List<ShowtimeItemInfo> list = new ArrayList<>();
    private View rootView;
    private ShowTimeType type;
    /**
     * Value sent as the state parameter of the list request; getData rewrites it from the type
     * just before each request starts.
     */
    private int states = 0;
    /**
     * Static, so it is shared by every instance of this fragment and the most recent
     * setOnScrollListener call applies to all of them.
     */
    private static OnScrollListener onScrollListener;
    /**
     * Starts at 1; after each accepted response it holds the page's getPagecount value, and the
     * next-page request asks for that value plus one.
     */
    private int currentPageNum = 1;
    /**
     * Blocks further next-page requests while one is running: onAsync clears it, and it is set
     * again on an accepted response or on failure; a response rejected by netIfOk leaves it false.
     */
    private boolean scrollAble = true;
    private long userid;

    public void setOnScrollListener(OnScrollListener onScrollListener) {
        ShaishaiListFragment.onScrollListener = onScrollListener;
    }

    /**
     * initMineData reads "type" and "userid" from the arguments, so instances need to be built
     * here rather than with the bare constructor.
     */
    public static ShaishaiListFragment newInstance(ShowTimeType type, long userId) {
        ShaishaiListFragment fg = new ShaishaiListFragment();
        Bundle bd = new Bundle();
        bd.putSerializable("type", type);
        bd.putLong("userid", userId);
        fg.setArguments(bd);
        return fg;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated layout must contain refresh_view, list and loading, because initUI and the
        // fetch callbacks look them up in rootView.
        rootView = inflater.inflate(R.layout.refresh_list_view, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so rootView is already set when initUI searches it for views.
        initMineData();
    }

    @Override
    public void initMineData() {
        Bundle bd = getArguments();
        type = (ShowTimeType) bd.getSerializable("type");
        userid = bd.getLong("userid");
        initUI();
    }

    private void initUI() {
        //下拉刷新
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refresh_view);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner stays on until onSuccess or onFailure of the fetch turns it off.
                refreshLayout.setRefreshing(true);
                getData(type, 1);
            }
        });
        refreshLayout.setColorSchemeResources(R.color.main_apricot, R.color.main_grey, R.color.main_orange,
                R.color.main_yellow);
        // The first request is sent before the ListView and adapter below are set up; its
        // onSuccess later uses lAdapter.
        getData(type, 1);

        //listview设置
        listView = (ListView) rootView.findViewById(R.id.list);
        listView.setDivider(new ColorDrawable(getResources().getColor(R.color.grey_2)));
        // Divider height is given in pixels, not dp.
        listView.setDividerHeight(15);
        lAdapter = new ShaishaiListAdapter(getActivity(), list);
        listView.setAdapter(lAdapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    // Only the moment scrolling comes to rest is examined, so a fling past the end
                    // loads at most one page.
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE://触摸停止
                        // 滚动到底部
                        if (view.getLastVisiblePosition() + 1 == lAdapter.getCount() && scrollAble) {
                            getData(type, currentPageNum + 1);
                        }
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Checks the first visible child, not adapter position 0. Returning false lets the
                // ListView still handle the touch and scroll normally.
                if (onScrollListener != null && listView.getChildAt(0) != null) {
                    if (listView.getChildAt(0).getTop() == 0) {
                        onScrollListener.isScrollTop(true);
                    } else {
                        onScrollListener.isScrollTop(false);
                    }
                }
                return false;
            }
        });

        // Favour, comment, share and collection go through shaiShaiItemBtnClick. The favour list,
        // detail and profile screens open directly, and delete asks for confirmation first.
        lAdapter.setOnClickListener(new ShaishaiListAdapter.ShaishaiClickListener() {
            @Override
            public void onFavorClick(String idx, String link) {
                shaiShaiItemBtnClick(idx, ClickType.FAVORITE, link);
            }

            @Override
            public void onCommentClick(String idx) {
                shaiShaiItemBtnClick(idx, ClickType.COMMENT, null);
            }

            @Override
            public void onShareClick(String idx) {
                shaiShaiItemBtnClick(idx, ClickType.SHARE, null);
            }

            @Override
            public void onCollectionClick(String idx, String link) {
                shaiShaiItemBtnClick(idx, ClickType.COLLECTION, link);
            }

            @Override
            public void onFavorListClick(String idx) {
                FavourListActivity.newInstance(getActivity(), idx, 3);
            }

            @Override
            public void onItemClick(ShowtimeItemInfo item) {
                ShaiShaiDetailActivity.newInstance(getActivity(), item);
            }

            @Override
            public void onDeleteClick(final String idx) {
                // The left button only closes the dialog; the right button closes it and then
                // sends the delete request.
                final ConfirmDialog dialog = new ConfirmDialog(getActivity());
                dialog.getTitleView().setVisibility(View.GONE);
                dialog.setMessage("您确定要删除此晒晒？");
                dialog.setLeftBtn("取消", new ConfirmDialog.OnButtonClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.setRightBtn("删除", new ConfirmDialog.OnButtonClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        doDelete(idx);
                    }
                });
                dialog.show();
            }

            @Override
            public void onPortraitClick(long idx) {
                UserCenterActivity.newInstance(getActivity(), idx);
            }
        });
    }

    private void getData(final ShowTimeType type, final int pageCount) {
        // Each type maps to a fixed state, e.g. TYPE_HOT sends 1 and TYPE_SOMEONE sends 5; every
        // constant of ShowTimeType has a case.
        switch (type) {
            case TYPE_ALL://all
                states = 0;
                break;
            case TYPE_ATTENTION://关注的人
                states = 2;
                break;
            case TYPE_HOT://热门推荐
                states = 1;
                break;
            case TYPE_MINE://我的晒晒
                states = 3;
                break;
            case TYPE_COLLECTION://我的收藏
                states = 4;
                break;
            case TYPE_SOMEONE://用户中心别人的晒晒
                states = 5;
                break;
        }
        this.doAsync(new AsyncNetTask<BaseField>(false, "http://api.food-share.example/cate/2005", getActivity()) {
            @Override
            public BaseField onAsync(IProgressListener progressListener) throws Exception {
                scrollAble = false;
                return GsonUtils.fromJson(NetUtils.executePost("http://api.food-share.example/cate/2005", ParamsHelper.buildGetShowtimeParams(pageCount, states, userid)),
                        BaseField.class);
            }

            @Override
            protected void onSuccess(BaseField result) {
                // Only a code accepted by netIfOk leads to parsing; the data field is converted
                // with toString and then parsed as a ShowtimeItemInfoPage.
                if (AppContext.netIfOk(result.recode)) {
                    String resultJson = result.data.toString();
                    L.i(resultJson);
                    scrollAble = true;
                    ShowtimeItemInfoPage page = GsonUtils.fromJson(resultJson, ShowtimeItemInfoPage.class);
                    assert page != null;
                    list = page.getShowtimeitemlist();
                    for (ShowtimeItemInfo item : list) {
                        item.setHadfavour(item.getHadfavour());
                        item.setHadcollect(item.getHadcollect());
                    }
                    currentPageNum = page.getPagecount();
                    // Page 1 (first load, pull-to-refresh, onResume) replaces the adapter's rows;
                    // any other page is appended after the existing ones.
                    if (pageCount == 1) {
                        lAdapter.updateDataSet(list);
                    } else {
                        lAdapter.addDataSet(list);
                    }
                } else {
                    // A rejected response for a page past the first calls initFootView, whose body
                    // is empty.
                    if (pageCount != 1) {
                        initFootView();
                    }
                }
                // Both success and failure stop the spinner and hide the loading view, so neither
                // stays on screen after a request ends.
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
                rootView.findViewById(R.id.loading).setVisibility(View.GONE);
            }

            @Override
            protected void onFailure(String cache) {
                // Clearing the gate here lets the next scroll to the bottom try again.
                scrollAble = true;
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
                rootView.findViewById(R.id.loading).setVisibility(View.GONE);
            }
        });
    }

    @SuppressLint("InflateParams")
    private void initFootView() {
    }

    /**
     * 晒晒详情listview item 各个button点击事件
     */
    private void shaiShaiItemBtnClick(String idx, ClickType btnType, String link) {
        // SHARE has no case, so a share click goes through this method without any effect.
        switch (btnType) {
            case FAVORITE:
                doFavour(idx, link);
                break;
            case COMMENT:
                CommentActivity.newInstance(getActivity(), this, 3, idx);
                break;
            case COLLECTION:
                doCollect(idx, link);
                break;
        }
    }

    private enum ClickType {
        FAVORITE, COMMENT, SHARE, COLLECTION
    }

    /**
     * The URL decides which state the row is set to: the first fixed endpoint gives true, and the
     * second or any other URL gives false. The "data" entry of the response is passed to the
     * adapter as the new count.
     */
    private void doFavour(final String idx, final String url) {
        this.doAsync(new AsyncNetTask<BaseField>(false, url, getActivity()) {
            @Override
            protected void onSuccess(BaseField result) {

                // Unlike doCollect, the response data is converted to a map before the result code
                // is checked. The map comes from serializing result.data back to JSON and reading
                // it again with a TypeToken.
                Map<String, String> data = GsonUtils.fromJson(GsonUtils.toJson(result.data),
                        new TypeToken<Map<String, String>>() {
                        }.getType());
                assert data != null;
                if (AppContext.netIfOk(result.recode)) {
                    boolean hadFavour = false;
                    if (url.equals("http://api.food-share.example/cate/2011")) {
                        hadFavour = true;
                    } else if (url.equals("http://api.food-share.example/cate/2013")) {
                        hadFavour = false;
                    }
                    lAdapter.updateFavornum(idx, data.get("data"), hadFavour);
                    // The server's message is shown whether or not the code was accepted; a
                    // network failure shows nothing.
                    ToastUtils.showShortTimeMsg(result.msg);
                } else {
                    ToastUtils.showShortTimeMsg(result.msg);
                }
            }

            @Override
            protected void onFailure(String cache) {

            }

            @Override
            public BaseField onAsync(IProgressListener progressListener) throws Exception {
                // Uses the same parameter builder and arguments (3 and the item id) as doCollect.
                Map<String, String> params = ParamsHelper.buildFavourParams(3, idx);
                return GsonUtils.fromJson(NetUtils.executePost(url, params), BaseField.class);
            }
        });
    }

    /**
     * Same flow as doFavour: the URL picks the new collected state, the first fixed endpoint
     * giving true and any other giving false, and the "data" entry becomes the new collection
     * count.
     */
    private void doCollect(final String idx, final String url) {
        this.doAsync(new AsyncNetTask<BaseField>(false, url, getActivity()) {
            @Override
            protected void onSuccess(BaseField result) {

                if (AppContext.netIfOk(result.recode)) {
                    boolean hadCollected = false;
                    Map<String, String> data = GsonUtils.fromJson(GsonUtils.toJson(result.data),
                            new TypeToken<Map<String, String>>() {
                            }.getType());
                    assert data != null;
                    if (url.equals("http://api.food-share.example/cate/2019")) {
                        hadCollected = true;
                    } else if (url.equals("http://api.food-share.example/cate/2027")) {
                        hadCollected = false;
                    }
                    lAdapter.updateCollectionnum(idx, data.get("data"), hadCollected);
                    ToastUtils.showShortTimeMsg(result.msg);
                } else {
                    ToastUtils.showShortTimeMsg(result.msg);
                }
            }

            @Override
            protected void onFailure(String cache) {

            }

            @Override
            public BaseField onAsync(IProgressListener progressListener) throws Exception {
                Map<String, String> params = ParamsHelper.buildFavourParams(3, idx);
                return GsonUtils.fromJson(NetUtils.executePost(url, params), BaseField.class);
            }
        });
    }

    private void doDelete(final String idx) {
        this.doAsync(new AsyncNetTask<BaseField>(false, "http://api.food-share.example/cate/2015", getActivity()) {
            @Override
            protected void onSuccess(BaseField result) {
                if (AppContext.netIfOk(result.recode)) {
                    // The row is removed from the adapter only after the server accepts the
                    // delete; a rejected delete leaves the list unchanged.
                    lAdapter.deleteItem(idx);
                    ToastUtils.showShortTimeMsg(result.msg);
                } else {
                    ToastUtils.showShortTimeMsg(result.msg);
                }
            }

            @Override
            protected void onFailure(String cache) {
            }

            @Override
            public BaseField onAsync(IProgressListener progressListener) throws Exception {
                Map<String, String> params = ParamsHelper.buildDeleteShaishai(idx);
                return GsonUtils.fromJson(NetUtils.executePost("http://api.food-share.example/cate/2015", params),
                        BaseField.class);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs on every resume, including right after the first creation, so the opening
        // screen sends two page-1 requests, each replacing the adapter's rows.
        getData(this.type, 1);//回退刷新数据
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 10 combined with result code 11 is handled. The count extra defaults
        // to 0 and is sent as text, e.g. 5 becomes "5", together with the item id from the same
        // intent.
        if (requestCode == 10 && resultCode == 11) {
            String commentCount = data.getIntExtra("count", 0) + "";
            String idx = data.getStringExtra("idx");
            lAdapter.updateCommentnum(idx, commentCount);
        }
    }

    /**
     * Stored in the arguments as a Serializable; getData maps each constant to the numeric state
     * sent to the server.
     */
    public enum ShowTimeType {
        TYPE_ALL, TYPE_HOT, TYPE_ATTENTION, TYPE_MINE, TYPE_COLLECTION, TYPE_SOMEONE
    }
}
