/*
 * Shows a pull-to-refresh list of cate parties that loads page by page over HTTP, in one of five
 * modes picked by the flag given to newInstance. initMineData reads the arguments, builds the
 * adapter and the list, then sends the first request. NEW and OLD fetch the picture header first
 * and start the list request from its reply; MINE and OTHER use their own endpoints; the rest use
 * the general list. Each reply replaces or appends the adapter data and updates pageCount. The
 * refresh, scroll and reply callbacks share scrollAble, footAble and pageCount, which keep paging
 * to one request at a time.
 */
package com.fenbelio.cate.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.belvirix.frwe.MFragment;
import com.belvirix.frwe.utils.GsonUtils;
import com.belvirix.frwe.utils.ImageUtils;
import com.belvirix.frwe.utils.PhoneUtils;
import com.belvirix.frwe.utils.To;
import com.belvirix.frwe.utils.ToastUtils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.fenbelio.cate.AppContext;
import com.fenbelio.cate.R;
import com.fenbelio.cate.bean.BaseField;
import com.fenbelio.cate.bean.item.CatePartyLittleInfo;
import com.fenbelio.cate.bean.page.CatePartyLittleInfoPage;
import com.fenbelio.cate.listener.OnScrollListener;
import com.fenbelio.cate.module.AsyncHttpHelper;
import com.fenbelio.cate.type.TagDetailOpenType;
import com.fenbelio.cate.ui.activity.CatePartyDetailActivity;
import com.fenbelio.cate.ui.adapter.CatePartyListAdapter;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Row taps come back to this fragment through onItemClick. The header pictures use onClickListener
 * instead, because the picture header is added as not selectable.
 */
public class CatePartyListFragment extends MFragment implements AdapterView.OnItemClickListener {
    /**
     * Flags read from extra_flag into states; each one picks the endpoint, the kind of header and
     * the refresh path. FAVOUR, MINE and OTHER get the spacer header, while NEW and OLD get the
     * picture header.
     */
    public static final int CATE_PARTY_NEW = 0;
    public static final int CATE_PARTY_OLD = 1;
    public static final int CATE_PARTY_FAVOUR = 2;
    public static final int CATE_PARTY_MINE = 11;
    public static final int CATE_PARTY_OTHER = 12;

    /**
     * These values are passed as dataSrc. PULL_REFRESH is also used for paging loads, not only for
     * pull-to-refresh.
     */
    private static final int INIT_DATA = 1;
    private static final int PULL_REFRESH = 2;

    /**
     * Made once per view in initMineData. Page-1 replies pass their page to updateData, and later
     * pages go to addDate.
     */
    private CatePartyListAdapter adapter;
    /**
     * Holds the last page parsed from a list reply. A refresh puts an empty page here before
     * reloading.
     */
    private CatePartyLittleInfoPage catePartyListInfo;
    /**
     * Set from the reply's getPagecount after each list reply whose recode passes netIfOk. The
     * next idle stop at the end of the list asks for pageCount + 1. For example, a reply reporting
     * 3 makes the next scroll request page 4.
     */
    private int pageCount = 1;

    /**
     * Kept from onCreateView so that initView, initHeadView and initFootView can inflate the
     * spacer, header and footer later.
     */
    private LayoutInflater inflater;
    private ListView lv;
    /**
     * The extra_flag argument, one of the CATE_PARTY_ values. Every branch that picks a request or
     * a header checks it.
     */
    private int states;

    private View view;
    private SwipeRefreshLayout refreshLayout;

    /**
     * Set to false when a next-page request is sent and back to true by its reply, whether it
     * succeeds or fails. This keeps repeated idle stops from sending the same page twice.
     */
    private boolean scrollAble = true;
    /**
     * True while footView is attached to the list.
     */
    private boolean footAble = false;
    private View footView;

    /**
     * Header picture slots. initHeadView fills them by each head item's position, from 1 to 6.
     */
    private ImageView imgBig, imgOne, imgTwe, imgThree, imgFour, imgFive;

    private View headView;

    /**
     * MINE only. Read with getInt from extra_tag and passed as type to getMineListData.
     */
    private int pageTag;
    /**
     * OTHER only. Read with getLong from extra_tag, where the third newInstance overload stores
     * it.
     */
    private long userId;

    /**
     * Options for the header pictures. An empty or failed URI shows cate_party_default, and
     * initHeadView relies on the empty case to blank the header on refresh.
     */
    private DisplayImageOptions imageOption;

    /**
     * The head page for NEW and OLD. A refresh replaces it with an empty page, so a failed head
     * request leaves no earlier items to bind.
     */
    private CatePartyLittleInfoPage catePartyHeadInfo;
    /**
     * Opens the detail screen for the idx stored as the tapped view's tag. initHeadView attaches
     * it only right after setting that view's tag to an idx, so the cast to Long finds a value.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            long catePartyId = (Long) view.getTag();
            CatePartyDetailActivity.newInstance(getActivity(), catePartyId, TagDetailOpenType.COMMON);
        }
    };

    /**
     * Static, so every instance of this fragment reports to the listener last set through any of
     * them.
     */
    private static OnScrollListener onScrollListener;

    public void setOnScrollListener(OnScrollListener onScrollListener) {
        CatePartyListFragment.onScrollListener = onScrollListener;
    }

    /**
     * Builds the fragment with only the flag. This fits NEW, OLD and FAVOUR, which read no other
     * argument.
     */
    public static CatePartyListFragment newInstance(int flag) {
        Bundle bd = new Bundle();
        bd.putInt("extra_flag", flag);
        CatePartyListFragment catePartyListFragment = new CatePartyListFragment();
        catePartyListFragment.setArguments(bd);
        return catePartyListFragment;
    }

    /**
     * For MINE: initMineData reads pageTag back with getInt.
     */
    public static CatePartyListFragment newInstance(int flag,int pageTag) {
        Bundle bd = new Bundle();
        bd.putInt("extra_flag", flag);
        bd.putInt("extra_tag",pageTag);
        CatePartyListFragment catePartyListFragment = new CatePartyListFragment();
        catePartyListFragment.setArguments(bd);
        return catePartyListFragment;
    }

    /**
     * For OTHER: userId goes under the same extra_tag key as a long and is read back with getLong.
     */
    public static CatePartyListFragment newInstance(int flag,long userId) {
        Bundle bd = new Bundle();
        bd.putInt("extra_flag", flag);
        bd.putLong("extra_tag",userId);
        CatePartyListFragment catePartyListFragment = new CatePartyListFragment();
        catePartyListFragment.setArguments(bd);
        return catePartyListFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Saved here because onCreateView is where the inflater is handed in.
        this.inflater = inflater;
        return inflater.inflate(R.layout.fragment_cate_party_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.view = view;
        // Runs after onCreateView so that initView can find the refresh layout and the list in the
        // inflated view.
        initMineData();
    }

    @Override
    protected void initMineData() {
        // Arguments are set only by newInstance, so the fragment must be made through one of its
        // overloads.
        states = getArguments().getInt("extra_flag");
        catePartyListInfo = new CatePartyLittleInfoPage();
        catePartyHeadInfo = new CatePartyLittleInfoPage();
        // A view made again (back stack, pager) loads from page 1 into its new list.
        pageCount = 1;

        imageOption = new DisplayImageOptions.Builder().showImageOnLoading(R.color.white)
                .showImageForEmptyUri(R.drawable.cate_party_default)
                .showImageOnFail(R.drawable.cate_party_default)
                .cacheInMemory(true).cacheOnDisk(true)
                .resetViewBeforeLoading(true)
                .displayer(new FadeInBitmapDisplayer(100))
                .considerExifParams(true)
                .build();


        // The adapter starts with catePartyListInfo, which is still empty here. It goes on the
        // list only when a page-1 reply arrives.
        adapter = new CatePartyListAdapter(inflater, catePartyListInfo);

        // Must run before any request: the replies use lv and refreshLayout, and the spacer header
        // has to be on the list before setAdapter.
        initView();
        //第一步，需要分开处理
        if (states == CatePartyListFragment.CATE_PARTY_MINE) {
            pageTag = getArguments().getInt("extra_tag");
            //获取自己的CateParty列表
            getMineListData(pageCount, INIT_DATA, pageTag);
        } else if (states == CatePartyListFragment.CATE_PARTY_OTHER) {
            userId = getArguments().getLong("extra_tag");
            //获取其他人的cateParty
            getOtherListData(pageCount, INIT_DATA, userId);
        } else if (states == CatePartyListFragment.CATE_PARTY_NEW || states == CatePartyListFragment.CATE_PARTY_OLD) {
            // NEW and OLD start with the header request, and the list request follows from its
            // reply, so the picture header is added before setAdapter.
            getHeadData(INIT_DATA);
        } else {
            // FAVOUR, and any flag not named above, go straight to the general list.
            getListData(pageCount, INIT_DATA);
        }
    }

    @SuppressLint("InflateParams")
    private void initView() {
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh_view);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Fresh empty pages replace the stored ones. For NEW and OLD, a failed head reload
                // then binds no items.
                catePartyListInfo = new CatePartyLittleInfoPage();
                catePartyHeadInfo = new CatePartyLittleInfoPage();
                pageCount = 1;
                // Page 1 starts the list again, without the end-of-list footer.
                if (footAble) {
                    footAble = false;
                    lv.removeFooterView(footView);
                }
                // Pull-to-refresh reloads page 1 of each list.
                if (states == CATE_PARTY_NEW || states == CATE_PARTY_OLD) {
                    getHeadData(PULL_REFRESH);
                } else if (states == CatePartyListFragment.CATE_PARTY_MINE) {
                    getMineListData(1, PULL_REFRESH, pageTag);
                } else if (states == CatePartyListFragment.CATE_PARTY_OTHER) {
                    getOtherListData(1, PULL_REFRESH, userId);
                } else if (states == CATE_PARTY_FAVOUR) {
                    getListData(1,PULL_REFRESH);
                }
            }
        });
        refreshLayout.setColorSchemeResources(R.color.main_apricot, R.color.main_grey, R.color.main_orange, R.color.main_yellow);

        lv = (ListView) view.findViewById(R.id.list);
        // Sets the gap between rows to 8 dp, converted to pixels.
        lv.setDividerHeight(To.dip2px(getActivity(), 8.0F));

        lv.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    // More pages are requested only after scrolling comes to rest. scrollAble
                    // stays false until the page's reply, so further stops at the end ask for it
                    // only once.
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        if (states == CatePartyListFragment.CATE_PARTY_MINE) {
                            if (view.getLastVisiblePosition() == adapter.getCount() && scrollAble) {
                                scrollAble = false;
                                getMineListData(pageCount + 1, PULL_REFRESH, pageTag);
                            }
                        } else if (states == CatePartyListFragment.CATE_PARTY_OTHER) {
                            if (view.getLastVisiblePosition() == adapter.getCount() && scrollAble) {
                                scrollAble = false;
                                getOtherListData(pageCount + 1, PULL_REFRESH, userId);
                            }
                        }else {
                            // Positions count header rows: NEW and OLD carry the picture header,
                            // FAVOUR the spacer. With one header and 10 rows, the last row sits at
                            // position 10, which equals adapter.getCount().
                            if (view.getLastVisiblePosition() == adapter.getCount() && scrollAble) {
                                scrollAble = false;
                                getListData(pageCount + 1, PULL_REFRESH);
                            }
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });


        // Tells the outside listener whether the first visible row sits flush with the top. With
        // no child views, nothing is reported. Returning false lets the list still handle the
        // touch and scroll.
        lv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (onScrollListener != null) {
                    if (lv.getChildAt(0) != null && lv.getChildAt(0).getTop() == 0) {
                        onScrollListener.isScrollTop(true);
                    } else if (lv.getChildAt(0) != null && lv.getChildAt(0).getTop() != 0) {
                        onScrollListener.isScrollTop(false);
                    }
                }
                return false;
            }
        });
        //头部占位
        View tranView = inflater.inflate(R.layout.head_list_tran,null);
        // The spacer goes on FAVOUR, MINE and OTHER before any setAdapter call, and NEW and OLD
        // get the picture header from initHeadView instead. So each of the five modes has one
        // header, which the end-of-list check depends on.
        switch (states){
            case CATE_PARTY_FAVOUR:
                lv.addHeaderView(tranView);
                break;
            case CATE_PARTY_MINE:
                lv.addHeaderView(tranView);
                break;
            case CATE_PARTY_OTHER:
                lv.addHeaderView(tranView);
                break;
        }
        lv.setOnItemClickListener(this);
    }

    /**
     * Fetches the head page for states, then always loads the list: success and failure both call
     * initHeadView and then getListData with the pageCount that both callers reset to 1. A reply
     * with a bad recode keeps whatever catePartyHeadInfo held.
     */
    private void getHeadData(final int dataSrc) {
        RequestParams params = AsyncHttpHelper.buildGetCatePartyHeadParams(states);
        AsyncHttpHelper.post("http://api.example/cate/3001", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                BaseField result = GsonUtils.fromJson(response.toString(), BaseField.class);
                assert result != null;
                if (AppContext.netIfOk(result.recode)) {
                    catePartyHeadInfo = GsonUtils.fromJson(result.data.toString(), CatePartyLittleInfoPage.class);
                }
                initHeadView(dataSrc);
                getListData(pageCount, dataSrc);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // No toast here. The list request that follows shows its own network error.
                view.findViewById(R.id.loading).setVisibility(View.GONE);
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
                initHeadView(dataSrc);
                getListData(pageCount, dataSrc);
            }
        });
    }

    /**
     * Loads one page of the user's own parties, with type being pageTag. For type 3 the request is
     * built as (page, 0, 1) instead of (page, type, 0).
     */
    private void getMineListData(final int page, final int dataSrc, final int type) {
        RequestParams params = AsyncHttpHelper.buildGetMineCateParty(page, type,0);
        if (type == 3) {
            params = AsyncHttpHelper.buildGetMineCateParty(page,0,1);
        }
        AsyncHttpHelper.post("http://api.example/cate/3022", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // Reset first so the next idle stop can ask again, whatever the reply holds.
                scrollAble = true;
                view.findViewById(R.id.loading).setVisibility(View.GONE);
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
                BaseField result = GsonUtils.fromJson(response.toString(), BaseField.class);
                assert result != null;
                if (AppContext.netIfOk(result.recode)) {
                    catePartyListInfo = GsonUtils.fromJson(result.data.toString(), CatePartyLittleInfoPage.class);
                    assert catePartyListInfo != null;
                    pageCount = catePartyListInfo.getPagecount();
                    // Page 1 replaces the data and sets the adapter, which is how the first load
                    // and a refresh put the list on screen. Later pages append.
                    if (page == 1) {
                        adapter.updateData(catePartyListInfo);
                        lv.setAdapter(adapter);
                    } else {
                        adapter.addDate(catePartyListInfo);
                    }
                } else {
                    // A bad recode on a later page is taken as the end of the list and shows the
                    // footer. On page 1 nothing is added, and the adapter is not set.
                    if (dataSrc == PULL_REFRESH && page != 1) {
                        initFootView();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // After a network failure the page is not counted, so the next idle stop asks for
                // the same pageCount + 1 again.
                scrollAble = true;
                view.findViewById(R.id.loading).setVisibility(View.GONE);
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
                ToastUtils.showShortTimeMsg(R.string.msg_error_net);
            }
        });
    }

    /**
     * Same flow as getMineListData, for another user's parties keyed by userId. The parameter
     * hides the field of the same name, and callers pass the field in.
     */
    private void getOtherListData(final int page, final int dataSrc, long userId) {
        RequestParams params = AsyncHttpHelper.buildGetOtherCatePartyParams(page, userId);
        AsyncHttpHelper.post("http://api.example/cate/3018", params, new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        scrollAble = true;
                        view.findViewById(R.id.loading).setVisibility(View.GONE);
                        if (refreshLayout.isRefreshing()) {
                            refreshLayout.setRefreshing(false);
                        }
                        BaseField result = GsonUtils.fromJson(response.toString(), BaseField.class);
                        assert result != null;
                        if (AppContext.netIfOk(result.recode)) {
                            catePartyListInfo = GsonUtils.fromJson(result.data.toString(), CatePartyLittleInfoPage.class);
                            assert catePartyListInfo != null;
                            pageCount = catePartyListInfo.getPagecount();
                            if (page == 1) {
                                adapter.updateData(catePartyListInfo);
                                lv.setAdapter(adapter);
                            } else {
                                adapter.addDate(catePartyListInfo);
                            }
                        } else {
                            // Once the footer is on, the last visible position runs one past
                            // adapter.getCount(), so idle stops send no more page requests until a
                            // refresh removes it.
                            if (dataSrc == PULL_REFRESH && page != 1) {
                                initFootView();
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        scrollAble = true;
                        view.findViewById(R.id.loading).setVisibility(View.GONE);
                        if (refreshLayout.isRefreshing()) {
                            refreshLayout.setRefreshing(false);
                        }
                        ToastUtils.showShortTimeMsg(R.string.msg_error_net);
                    }
                }
        );

    }

    /**
     * The general list for NEW, OLD, FAVOUR and any other flag, with states sent as the list kind
     * and page as the page number.
     */
    private void getListData(final int page, final int dataSrc) {
        RequestParams params = AsyncHttpHelper.buildGetCatePartyParams(page, states);
        AsyncHttpHelper.post("http://api.example/cate/3000", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                scrollAble = true;
                view.findViewById(R.id.loading).setVisibility(View.GONE);
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
                BaseField result = GsonUtils.fromJson(response.toString(), BaseField.class);
                assert result != null;
                if (AppContext.netIfOk(result.recode)) {
                    catePartyListInfo = GsonUtils.fromJson(result.data.toString(), CatePartyLittleInfoPage.class);
                    assert catePartyListInfo != null;
                    pageCount = catePartyListInfo.getPagecount();
                    if (page == 1) {
                        adapter.updateData(catePartyListInfo);
                    } else {
                        adapter.addDate(catePartyListInfo);
                    }
                } else {
                    if (dataSrc == PULL_REFRESH && page != 1) {
                        initFootView();
                    }
                }
                // Unlike the other two loaders, this sets the adapter on page 1 even when recode
                // is bad, so the list and its header still appear over empty data.
                if (page == 1) {
                    lv.setAdapter(adapter);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                scrollAble = true;
                view.findViewById(R.id.loading).setVisibility(View.GONE);
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
                // Network failure shows a toast, and scrollAble is already back to true so the
                // page can be asked for again.
                ToastUtils.showShortTimeMsg(R.string.msg_error_net);
            }
        });
    }

    @SuppressLint("InflateParams")
    private void initFootView() {
        // footAble makes sure the footer is added at most once. A pull-to-refresh removes it and
        // resets the flag.
        if (!footAble) {
            footAble = true;
            // Inflated fresh each time, since a refresh removes the old footer from the list.
            footView = inflater.inflate(R.layout.foot_list_default_logo, null);
            lv.addFooterView(footView);
        }
    }

    /**
     * INIT_DATA builds and sizes the header and adds it to the list. PULL_REFRESH reuses the views
     * from that first build and blanks their pictures. Both then fill the slots from
     * catePartyHeadInfo.
     */
    @SuppressLint("InflateParams")
    private void initHeadView(int type) {
        if (type == INIT_DATA) {
            float imgMargin = view.getResources().getDimension(R.dimen.cate_party_list_head_img_padding);
            float headMargin = view.getResources().getDimension(R.dimen.cate_party_list_head_around_padding);
            int scaleW = 3, scaleH = 4;
            // Three small columns share the screen width minus six image margins and two outer
            // margins. For example, a screen 1080 wide with margins 8 and 16 gives (1080 - (48 +
            // 32)) / 3 = 333.
            int smallWidth = (int) ((PhoneUtils.getScreenWidth() - (imgMargin * 6 + headMargin * 2)) / 3);
            // The big picture spans two small columns plus the margin between them: 333 * 2 + 16 =
            // 682 in that example.
            int bigWidth = (int) (smallWidth * 2 + (imgMargin * 2));
            // It is two 3:4 small pictures tall plus margins: 333 * 4 * 2 / 3 = 888 in integer
            // division, plus 16, gives 904.
            int bigHeight = (int) ((smallWidth * scaleH * 2) / scaleW + (imgMargin * 2));
            headView = inflater.inflate(R.layout.head_list_cate_party, null);

            imgBig = (ImageView) headView.findViewById(R.id.list_head_cate_party_img_big);
            ImageUtils.setImageViewSizeFixed(imgBig, bigWidth, bigHeight);

            imgOne = (ImageView) headView.findViewById(R.id.list_head_cate_party_img_1);
            // Each small slot gets the shared width and the scaleW:scaleH ratio of 3:4.
            ImageUtils.setImageViewSize(imgOne, smallWidth, scaleW, scaleH);

            imgTwe = (ImageView) headView.findViewById(R.id.list_head_cate_party_img_2);
            ImageUtils.setImageViewSize(imgTwe, smallWidth, scaleW, scaleH);

            imgThree = (ImageView) headView.findViewById(R.id.list_head_cate_party_img_3);
            ImageUtils.setImageViewSize(imgThree, smallWidth, scaleW, scaleH);

            imgFour = (ImageView) headView.findViewById(R.id.list_head_cate_party_img_4);
            ImageUtils.setImageViewSize(imgFour, smallWidth, scaleW, scaleH);

            imgFive = (ImageView) headView.findViewById(R.id.list_head_cate_party_img_5);
            ImageUtils.setImageViewSize(imgFive, smallWidth, scaleW, scaleH);

        } else if (type == PULL_REFRESH) {

            // A null URI makes the loader show the empty-URI image, which clears the old pictures
            // before the new head items are bound.
            ImageLoader.getInstance().displayImage(null, imgBig, imageOption);
            ImageLoader.getInstance().displayImage(null, imgOne, imageOption);
            ImageLoader.getInstance().displayImage(null, imgTwe, imageOption);
            ImageLoader.getInstance().displayImage(null, imgThree, imageOption);
            ImageLoader.getInstance().displayImage(null, imgFour, imageOption);
            ImageLoader.getInstance().displayImage(null, imgFive, imageOption);
        }
        // Positions 1 to 6 map to imgBig and then imgOne through imgFive, and any other position
        // is skipped. If two items share a position, the later one is bound last.
        if (catePartyHeadInfo.getCatepartylist() != null) {
            int sizeOfHead = catePartyHeadInfo.getCatepartylist().size();
            for (int i = 0; i < sizeOfHead; i++) {
                String imgUrl = catePartyHeadInfo.getCatepartylist().get(i).getPhoto();
                switch (catePartyHeadInfo.getCatepartylist().get(i).getPosition()) {
                    case 1:
                        ImageLoader.getInstance().displayImage(imgUrl, imgBig, imageOption);
                        imgBig.setTag(catePartyHeadInfo.getCatepartylist().get(i).getIdx());
                        imgBig.setOnClickListener(onClickListener);
                        break;
                    case 2:
                        ImageLoader.getInstance().displayImage(imgUrl, imgOne, imageOption);
                        imgOne.setTag(catePartyHeadInfo.getCatepartylist().get(i).getIdx());
                        imgOne.setOnClickListener(onClickListener);
                        break;
                    case 3:
                        ImageLoader.getInstance().displayImage(imgUrl, imgTwe, imageOption);
                        imgTwe.setTag(catePartyHeadInfo.getCatepartylist().get(i).getIdx());
                        imgTwe.setOnClickListener(onClickListener);
                        break;
                    case 4:
                        ImageLoader.getInstance().displayImage(imgUrl, imgThree, imageOption);
                        imgThree.setTag(catePartyHeadInfo.getCatepartylist().get(i).getIdx());
                        imgThree.setOnClickListener(onClickListener);
                        break;
                    case 5:
                        ImageLoader.getInstance().displayImage(imgUrl, imgFour, imageOption);
                        imgFour.setTag(catePartyHeadInfo.getCatepartylist().get(i).getIdx());
                        imgFour.setOnClickListener(onClickListener);
                        break;
                    case 6:
                        ImageLoader.getInstance().displayImage(imgUrl, imgFive, imageOption);
                        imgFive.setTag(catePartyHeadInfo.getCatepartylist().get(i).getIdx());
                        imgFive.setOnClickListener(onClickListener);
                        break;
                }
            }
        }
        // Added as not selectable, so taps on the header never reach onItemClick, and its pictures
        // open details through onClickListener. Only the first build adds it, so a refresh does
        // not stack a second header.
        if (type == INIT_DATA) {
            lv.addHeaderView(headView, null, false);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // getItem is called on the list's own adapter, which wraps CatePartyListAdapter. That
        // wrapper accounts for header rows in the position i, and gives null for the spacer header
        // and the end-of-list footer, which open nothing.
        CatePartyLittleInfo info = (CatePartyLittleInfo) adapterView.getAdapter().getItem(i);
        if (info == null) return;
        // Opens the detail screen with the row's idx, the same id the header pictures carry as
        // tags.
        CatePartyDetailActivity.newInstance(getActivity(),info.getIdx(),TagDetailOpenType.COMMON);
    }

}
