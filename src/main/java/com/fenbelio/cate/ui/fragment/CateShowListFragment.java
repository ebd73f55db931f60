/*
 * Shows a paged, pull-to-refresh list of show items for one of six list kinds and one user id,
 * both passed in through newInstance's arguments. onViewCreated reads the arguments and wires up
 * the views. getData then posts the page request, and its handler either replaces the adapter's
 * rows (page 1) or appends them (later pages); a rejected result on a later page adds an
 * end-of-list footer. Stopping at the bottom of the list requests the next page, and scrollAble
 * stops two requests from overlapping. Row callbacks from the adapter open other screens, post
 * favour, collect or delete requests, or open a share sheet, and onResume writes back one item
 * cached under a fixed key.
 */
package com.fenbelio.cate.ui.fragment;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.belvirix.frwe.MFragment;
import com.belvirix.frwe.db.CacheDBUtils;
import com.belvirix.frwe.ui.dialog.ActionSheet;
import com.belvirix.frwe.utils.GsonUtils;
import com.belvirix.frwe.utils.To;
import com.belvirix.frwe.utils.ToastUtils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.fenbelio.cate.AppContext;
import com.fenbelio.cate.R;
import com.fenbelio.cate.bean.BaseField;
import com.fenbelio.cate.bean.item.ShowtimeItemInfo;
import com.fenbelio.cate.bean.page.ShowtimeItemInfoPage;
import com.fenbelio.cate.listener.OnScrollListener;
import com.fenbelio.cate.module.AsyncHttpHelper;
import com.fenbelio.cate.module.share.ShareHelper;
import com.fenbelio.cate.ui.activity.CateShowDetailActivity;
import com.fenbelio.cate.ui.activity.FavourListActivity;
import com.fenbelio.cate.ui.activity.QQShareActivity;
import com.fenbelio.cate.ui.activity.TouchImageActivity;
import com.fenbelio.cate.ui.activity.UserCenterActivity;
import com.fenbelio.cate.ui.activity.WBShareActivity;
import com.fenbelio.cate.ui.adapter.CateShowListAdapter;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class CateShowListFragment extends MFragment {
    /**
     * Holds the rows of the most recent page response. The adapter is built on the initial empty
     * list, and each successful load reassigns this field and hands the new rows to the adapter.
     */
    private List<ShowtimeItemInfo> list = new ArrayList<>();
    private CateShowListAdapter adapter;
    private ListView listView;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Page number reported by the last successful response. The bottom-of-list trigger requests
     * this value plus one.
     */
    private int currentPageNum = 1;
    /**
     * Saved in onCreateView so that initFootView can inflate the footer later.
     */
    private LayoutInflater inflater;
    /**
     * False while a page request is in flight: onStart clears it, and onSuccess and onFailure set
     * it again. This keeps idle scroll events at the bottom from starting a second request for the
     * same page.
     */
    private boolean scrollAble = true;
    /**
     * True while the end-of-list footer is attached to listView, so the footer is added once and
     * removed only if present.
     */
    private boolean footAble = false;
    private View footView;
    private View view;
    private ShowTimeType type;
    private long userId;
    /**
     * The field is static, so the listener set through any instance is the one read by the touch
     * handler of every instance.
     */
    private static OnScrollListener onScrollListener;

    /**
     * The given listener receives top-of-list reports from the list's touch handler.
     */
    public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }

    /**
     * Creates the fragment with its list kind and user id in the arguments. initMineData reads
     * them back under the same keys.
     */
    public static CateShowListFragment newInstance(ShowTimeType type, long userId) {
        CateShowListFragment fragment = new CateShowListFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("extra_flag", type);
        bundle.putLong("extra_tag", userId);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * List kinds. getData sends each one as its declaration index, from 0 to 5, in the request's
     * states parameter.
     */
    public enum ShowTimeType {
        TYPE_ALL,
        TYPE_HOT,
        TYPE_ATTENTION,
        TYPE_MINE,
        TYPE_COLLECTION,
        TYPE_SOMEONE
    }

    public CateShowListFragment() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
            Bundle savedInstanceState) {
        // Kept so that initFootView can inflate the footer.
        this.inflater = inflater;
        return inflater.inflate(R.layout.fragment_cate_party_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The root view is kept because initUI looks up its children here, and the request
        // handlers hide its loading view.
        this.view = view;
        initMineData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reads an item cached as JSON under "cate_show_item" and replaces the adapter row at the
        // position stored in that item; onItemClick and onComment set that position before opening
        // the detail screen. The adapter already exists here because onViewCreated runs before
        // onResume.
        try {
            String bean = CacheDBUtils.selectForString("cate_show_item");
            ShowtimeItemInfo info = GsonUtils.fromJson(bean, ShowtimeItemInfo.class);

            // A null parse result leaves the list unchanged.
            if (info != null) {
                adapter.updateItem(info, info.getPosition());
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initMineData() {
        // The arguments bundle is read without a null check, so this expects an instance built by
        // newInstance.
        Bundle args = getArguments();
        this.type = (ShowTimeType) args.getSerializable("extra_flag");
        this.userId = args.getLong("extra_tag");
        initUI();
    }

    private void initUI() {

        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh_view);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshLayout.setRefreshing(true);
                // Page 1 starts the list again, without the end-of-list footer.
                if (footAble) {
                    footAble = false;
                    listView.removeFooterView(footView);
                }
                // Reloads from page 1, so onSuccess replaces the rows instead of appending to
                // them.
                getData(type, 1);
            }
        });
        refreshLayout.setColorSchemeResources(R.color.main_apricot,
                R.color.main_grey,
                R.color.main_orange,
                R.color.main_yellow);

        // Starts the first page request. Its handler fills the adapter and hides the loading view.
        getData(type, 1);
        adapter = new CateShowListAdapter(getActivity(), list);
        listView = (ListView) view.findViewById(R.id.list);
        listView.setDividerHeight(To.dip2px(getActivity(), 8));
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        // Example: with 20 rows, the last visible position is 19 when the last row
                        // shows, so 19 + 1 == 20 triggers a load of currentPageNum + 1. Once the
                        // footer is attached it takes the last list position, so this check stops
                        // matching while the footer shows.
                        if (view.getLastVisiblePosition() + 1 == adapter.getCount()) {
                            if (scrollAble) {
                                getData(type, currentPageNum + 1);
                            }
                        }
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {

            }
        });

        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // On every touch, reports whether the first visible child's top edge sits at 0.
                // With no children, nothing is reported. Returning false leaves the touch to the
                // list, so it still scrolls.
                if (onScrollListener != null) {
                    if (listView.getChildAt(0) != null) {
                        if (listView.getChildAt(0).getTop() == 0) {
                            onScrollListener.isScrollTop(true);
                        }
                        else {
                            onScrollListener.isScrollTop(false);
                        }
                    }
                }
                return false;
            }
        });

        adapter.setOnClickListener(new CateShowListAdapter.CateShowClickListener() {
            @Override
            public void onItemClick(int position) {
                // The position is stored on the item so that a copy carrying it back through the
                // cache in onResume replaces the same row.
                ShowtimeItemInfo info = (ShowtimeItemInfo) adapter.getItem(position);
                info.setPosition(position);
                CateShowDetailActivity.newInstance(getActivity(), info);
            }

            @Override
            public void onFavor(String idx) {
                // Favour and collect need a logged-in user. Without one, only a toast is shown and
                // no request is sent.
                if (AppContext.isLogin()) {
                    doFavour(idx);
                }
                else {
                    ToastUtils.showShortTimeMsg(R.string.msg_login_null);
                }
            }

            @Override
            public void onUnFavor(String idx) {
                // Unfavour and uncollect post directly, with no login check.
                doUnFavour(idx);
            }

            @Override
            public void onComment(ShowtimeItemInfo itemInfo, int position) {
                itemInfo.setPosition(position);
                CateShowDetailActivity.newInstance(getActivity(), itemInfo);
            }

            @Override
            public void onShare(ShowtimeItemInfo itemInfo) {
                showActionSheet(itemInfo);
            }

            @Override
            public void onCollect(String idx) {
                if (AppContext.isLogin()) {
                    doCollect(idx);
                }
                else {
                    ToastUtils.showShortTimeMsg(R.string.msg_login_null);
                }
            }

            @Override
            public void onUnCollect(String idx) {
                doUnCollect(idx);
            }

            @Override
            public void onImageClick(List<String> imageUrls) {
                TouchImageActivity.newInstance(getActivity(), imageUrls);
            }

            @Override
            public void onDelete(final String idx) {
                // Deleting asks for confirmation first. Only the positive button posts the delete
                // request.
                new MaterialDialog.Builder(getActivity())
                        .content(R.string.msg_cate_show_delete)
                        .positiveText(android.R.string.ok)
                        .positiveColorRes(R.color.general_app_orange)
                        .negativeColorRes(R.color.gray_level_4)
                        .negativeText(android.R.string.cancel)
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                doDelete(idx);
                            }

                        })
                        .show();
            }

            @Override
            public void onPortraitClick(long idx) {
                UserCenterActivity.newInstance(getActivity(), idx);
            }

            @Override
            public void favourList(long idx) {
                // Opens the favour list for the item id as a string, with kind 3. This is the same
                // number that the favour requests pass to buildFavourParams.
                FavourListActivity.newInstance(getActivity(), idx + "", 3);
            }
        });
    }

    /**
     * Request code for the current list kind. Every getData call rewrites it before the parameters
     * are built.
     */
    private int states = 0;

    /**
     * Posts a page request for the given list kind and page number, for example TYPE_COLLECTION
     * sends states 4. On success or failure, the handler stops the refresh spinner and hides the
     * loading view.
     */
    private void getData(ShowTimeType type, int pageCount) {
        switch (type) {
            case TYPE_ALL:
                states = 0;
                break;
            case TYPE_HOT:
                states = 1;
                break;
            case TYPE_ATTENTION:
                states = 2;
                break;
            case TYPE_MINE:
                states = 3;
                break;
            case TYPE_COLLECTION:
                states = 4;
                break;
            case TYPE_SOMEONE:
                states = 5;
                break;
        }
        RequestParams params = AsyncHttpHelper.buildGetCateShowInfo(pageCount, states, userId);
        AsyncHttpHelper.post("http://api.example/cate/2005", params, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                scrollAble = false;
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                scrollAble = true;
                BaseField result = GsonUtils.fromJson(response.toString(),
                        BaseField.class);
                assert result != null;
                // Only an accepted result code updates rows. Page 1 replaces them, for example
                // after a pull-to-refresh, and any later page is appended below.
                if (AppContext.netIfOk(result.recode)) {
                    String resultJson = result.data.toString();

                    ShowtimeItemInfoPage page = GsonUtils.fromJson(resultJson,
                            ShowtimeItemInfoPage.class);
                    assert page != null;
                    list = page.getShowtimeitemlist();
                    for (ShowtimeItemInfo item : list) {
                        item.setHadfavour(item.getHadfavour());
                        item.setHadcollect(item.getHadcollect());
                    }

                    // The next bottom-of-list load asks for this value plus one. For example, a
                    // response with pagecount 3 leads to a request for page 4.
                    currentPageNum = page.getPagecount();

                    if (pageCount == 1) {
                        adapter.updateDataSet(list);
                    }
                    else {
                        adapter.addDataSet(list);
                    }
                }
                else {
                    // A rejected result on a later page is treated as the end of the list and
                    // shows the footer. On page 1 the current rows stay as they are.
                    if (pageCount != 1) {
                        initFootView();
                    }
                }
                // Runs after both accepted and rejected results, so both outcomes stop the spinner
                // and hide the loading view.
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
                view.findViewById(R.id.loading).setVisibility(View.GONE);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString,
                    Throwable throwable) {
                scrollAble = true;
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
                view.findViewById(R.id.loading).setVisibility(View.GONE);
                // A network failure keeps the current rows and page number and only shows an error
                // toast.
                ToastUtils.showShortTimeMsg(R.string.msg_error_net);
            }
        });
    }

    @SuppressLint("InflateParams")
    private void initFootView() {
        // footAble makes sure the footer is added only once. Each addFooterView call would add
        // another footer row. A pull-to-refresh removes it and resets the flag.
        if (!footAble) {
            footAble = true;
            footView = inflater.inflate(R.layout.foot_list_default_logo, null);
            listView.addFooterView(footView);
        }
    }

    /**
     * Favour, unfavour, collect and uncollect each post buildFavourParams(3, idx) to their own
     * endpoint. Only a network failure is reported; a success response is not read here.
     */
    private void doFavour(String idx) {
        RequestParams params = AsyncHttpHelper.buildFavourParams(3, idx);
        AsyncHttpHelper.post("http://api.example/cate/2011", params,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString,
                            Throwable throwable) {
                        ToastUtils.showShortTimeMsg(R.string.msg_error_net);
                    }
                });
    }

    private void doUnFavour(String idx) {
        RequestParams params = AsyncHttpHelper.buildFavourParams(3, idx);
        AsyncHttpHelper.post("http://api.example/cate/2013", params,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString,
                            Throwable throwable) {
                        ToastUtils.showShortTimeMsg(R.string.msg_error_net);
                    }
                });
    }

    private void doCollect(String idx) {
        RequestParams params = AsyncHttpHelper.buildFavourParams(3, idx);
        AsyncHttpHelper.post("http://api.example/cate/2019", params,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString,
                            Throwable throwable) {
                        ToastUtils.showShortTimeMsg(R.string.msg_error_net);
                    }
                });
    }

    private void doUnCollect(String idx) {
        RequestParams params = AsyncHttpHelper.buildFavourParams(3, idx);
        AsyncHttpHelper.post("http://api.example/cate/2027", params,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString,
                            Throwable throwable) {
                        ToastUtils.showShortTimeMsg(R.string.msg_error_net);
                    }
                });
    }

    /**
     * If the result code is accepted, the row with this id is removed from the adapter. In both
     * cases the server's msg is shown.
     */
    private void doDelete(final String idx) {
        RequestParams params = AsyncHttpHelper.buildDeleteShaishai(idx);
        AsyncHttpHelper.post("http://api.example/cate/2015", params,
                new JsonHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        BaseField result = GsonUtils.fromJson(response.toString(),
                                BaseField.class);
                        assert result != null;
                        if (AppContext.netIfOk(result.recode)) {
                            adapter.deleteItem(idx);
                            ToastUtils.showShortTimeMsg(result.msg);
                        }
                        else {
                            ToastUtils.showShortTimeMsg(result.msg);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString,
                            Throwable throwable) {
                        ToastUtils.showShortTimeMsg(R.string.msg_error_net);
                    }
                });
    }

    /**
     * Builds a share sheet with five targets, whose button ids 1 to 5 pick the share route. Every
     * target shares the same page link built from the item id, a title built from the nickname,
     * and the item content as the description.
     */
    private void showActionSheet(final ShowtimeItemInfo cateShow) {
        ActionSheet dialog = new ActionSheet(getActivity());
        final List<ActionSheet.ButtonBean> listOne = new ArrayList<>();
        listOne.add(dialog.getButtonBean(1,
                BitmapFactory.decodeResource(getResources(), R.drawable.moments),
                getString(R.string.action_share_moments)));
        listOne.add(dialog.getButtonBean(2,
                BitmapFactory.decodeResource(getResources(), R.drawable.wechat),
                getString(R.string.action_share_wechat)));
        listOne.add(dialog.getButtonBean(3,
                BitmapFactory.decodeResource(getResources(), R.drawable.weibo),
                getString(R.string.action_share_weibo)));
        listOne.add(dialog.getButtonBean(4,
                BitmapFactory.decodeResource(getResources(), R.drawable.qq),
                getString(R.string.action_share_qq)));
        listOne.add(dialog.getButtonBean(5,
                BitmapFactory.decodeResource(getResources(), R.drawable.qzone),
                getString(R.string.action_share_qzone)));
        dialog.setActionTitle(R.string.action_share_title).setBottom(R.string.action_share_cancel);
        dialog.setButtonListOne(getActivity(), listOne).setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        String shareUrl = "http://api.example/cate/page/app/share/shaishai/shaishai.html?showtimeitemid="
                                + cateShow.getIdx();
                        Bitmap shareImg = BitmapFactory.decodeResource(getResources(),
                                R.drawable.ic_launcher);
                        String title = "分享 " + cateShow.getNickname() + " 的晒晒";
                        String desc = cateShow.getContent();
                        // The switch uses the clicked button's id read from listOne, not the raw
                        // position, to choose the route.
                        switch (listOne.get(position).getBtnId()) {
                            case 1:
                                // 1 = moments (timeline)
                                ShareHelper.Builder().shareWechat(title, desc, shareUrl,
                                        shareImg, 1);
                                break;

                            case 2:
                                // 0 = chat session
                                ShareHelper.Builder().shareWechat(title, desc, shareUrl,
                                        shareImg, 0);
                                break;

                            case 3:
                                WBShareActivity.newInstance(getActivity(), title, desc, shareUrl,
                                        "", WBShareActivity.WBShareType.WEB_PAGE);
                                break;

                            case 4:
                                // Cases 4 and 5 open the same activity with a fixed logo image
                                // link. They differ only in the last argument, 1 or 2.
                                QQShareActivity.newInstance(getActivity(), title,
                                        "http://cdn.example/sys/app/general/default-image/logo_192.png",
                                        shareUrl, desc, getString(R.string.app_name), 1);
                                break;

                            case 5:
                                QQShareActivity.newInstance(getActivity(), title,
                                        "http://cdn.example/sys/app/general/default-image/logo_192.png",
                                        shareUrl, desc, getString(R.string.app_name), 2);
                                break;
                        }
                    }
                });
        dialog.show();
    }

}
