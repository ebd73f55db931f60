/*
 * Shows one shared post with its favour avatars and a paged comment list, and lets the user
 * comment, favour, collect, share or delete it. The post arrives as a serialized extra; onCreate
 * reads it, starts the favour-list request, then builds the header, action bar and the
 * swipe-to-refresh list. Every server call goes through doAsync with an AsyncNetTask whose onAsync
 * parses the reply into BaseField, and AppContext.netIfOk on its recode decides the success path.
 * Fields such as content, hadCollect, url_collection, currentPageNum and scrollAble are shared
 * state that these callbacks read and rewrite, so later actions depend on earlier replies.
 */
package com.fenbelio.cate.ui.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvirix.frwe.CommonData;
import com.belvirix.frwe.MActivity;
import com.belvirix.frwe.ui.dialog.ActionSheet;
import com.belvirix.frwe.ui.view.CircleImageView;
import com.belvirix.frwe.utils.GsonUtils;
import com.belvirix.frwe.utils.ImageUtils;
import com.belvirix.frwe.utils.PhoneUtils;
import com.belvirix.frwe.utils.To;
import com.belvirix.frwe.utils.ToastUtils;
import com.belvirix.frwe.utils.async.AsyncNetTask;
import com.belvirix.frwe.utils.async.IProgressListener;
import com.belvirix.frwe.utils.net.NetUtils;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenbelio.cate.AppContext;
import com.fenbelio.cate.R;
import com.fenbelio.cate.bean.BaseField;
import com.fenbelio.cate.bean.item.CommentInfo;
import com.fenbelio.cate.bean.item.ShowtimeItemInfo;
import com.fenbelio.cate.bean.item.UserInfo;
import com.fenbelio.cate.bean.page.CommentInfoPage;
import com.fenbelio.cate.bean.page.FavourInfoPage;
import com.fenbelio.cate.ui.ParamsHelper;
import com.fenbelio.cate.ui.adapter.ShaishaiCommentAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The activity is the single click listener for the back and option views, the send button, the
 * portrait, the favour image and the seventh avatar; onClick routes these by view id.
 */
public class ShaiShaiDetailActivity extends MActivity implements View.OnClickListener {

    /**
     * Header view inflated in initHeadView and added to the ListView as its header, so it scrolls
     * with the comments.
     */
    private LinearLayout head;

    /**
     * The seven favour-avatar slots in the header. Slots one to six each show one user, and the
     * seventh shows either the seventh user or a count.
     */
    private CircleImageView icon1, icon2, icon3, icon4, icon5, icon6, icon7;
    private TextView txvNum;

    private ShaishaiCommentAdapter adapter;
    /**
     * Holds the comment list from the latest getData reply only; earlier pages live in the
     * adapter, not here.
     */
    private List<CommentInfo> list;

    private ShowtimeItemInfo content;
    private UserInfo userInfo;

    private SwipeRefreshLayout refreshLayout;

    private EditText et_content;
    private View tip_empty;
    /**
     * User ids collected from long-pressed comments, sent as a JSON array with the next comment
     * and cleared after a successful send. The same id can be added more than once.
     */
    private List<String> atArr;

    /**
     * Set from the pagecount field of each comment reply and reset to 1 after a comment is posted.
     * The scroll listener asks for this value plus one.
     */
    private int currentPageNum = 1;
    /**
     * Set to false while a comment request is running so the scroll listener cannot start a second
     * load-more.
     */
    private boolean scrollAble = true;

    private ImageView imgFavour;

    /**
     * Endpoint the collect action will call next. It starts from content's collected flag and
     * doCollect swaps it after each successful call, so one menu item toggles both ways.
     */
    private String url_collection;
    /**
     * Mirrors whether the post is collected; showActionSheet reads it to pick the checked or
     * unchecked collect icon.
     */
    boolean hadCollect = false;

    /**
     * Starts this screen for one post. The post is stored as a Serializable under the key
     * "content", which initData reads back with the same key.
     */
    public static void newInstance(Context c, ShowtimeItemInfo t) {

        Intent i = new Intent(c, ShaiShaiDetailActivity.class);
        // The two flags are distinct bits, so adding them gives the same value as OR-ing them.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP + Intent.FLAG_ACTIVITY_CLEAR_TASK);
        Bundle bd = new Bundle();
        bd.putSerializable("content", t);

        i.putExtras(bd);

        c.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shai_shai_detail);
        // initData must run before initView because the header and the request parameters read
        // content.
        initData();
        initView();
    }

    @SuppressWarnings("unchecked")
    private void initData() {
        // Throws if the intent has no extras, so this screen must be opened through newInstance or
        // with the same extra.
        content = (ShowtimeItemInfo) getIntent().getExtras().getSerializable("content");

        getFavourList();

    }

    private void initView() {
        Button send = (Button) findViewById(R.id.send);

        et_content = (EditText) findViewById(R.id.et_content);
        tip_empty = findViewById(R.id.tip_empty);

        // A fresh list each time the view is built, so mentions start empty.
        atArr = new ArrayList<String>();
        send.setOnClickListener(this);

        initData();
        initActionbar();
        initHeadView();
        initPullToRefreshView();
    }

    private void initActionbar() {
        ActionBar actionbar = getActionBar();
        if (actionbar != null) {
            actionbar.setCustomView(R.layout.actionbar_layout_subpage_with_title);
            actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionbar.setDisplayShowCustomEnabled(true);

            RelativeLayout actionview = (RelativeLayout) actionbar.getCustomView();
            TextView title = (TextView) actionview.findViewById(R.id.title);
            title.setText(R.string.title_shaishai_detail);

            ImageView back = (ImageView) actionview.findViewById(R.id.back);
            back.setOnClickListener(this);

            actionview.findViewById(R.id.option).setVisibility(View.VISIBLE);
            actionview.findViewById(R.id.option).setOnClickListener(this);

        }
    }

    @SuppressLint("InflateParams")
    private void initHeadView() {
        // Inflated with no parent because the ListView takes ownership once it is added as a
        // header.
        head = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.head_list_shai_shai_detail, null);

        TextView username, date, content_text;
        ImageView portrait, content_img;

        username = (TextView) head.findViewById(R.id.username);
        date = (TextView) head.findViewById(R.id.date);
        content_text = (TextView) head.findViewById(R.id.content_text);
        portrait = (ImageView) head.findViewById(R.id.portrait);

        content_img = (ImageView) head.findViewById(R.id.content_img);
        ImageUtils.setImageViewSize(content_img, 1, 1);

        // Picks the collect endpoint from the post's current state. For example, a post not yet
        // collected starts with the 2019 endpoint, and a successful doCollect then switches it to
        // 2027.
        hadCollect = content.getHadcollect();
        if (hadCollect) {
            url_collection = "http://api.foodshare.example/v1/2027";
        } else {
            url_collection = "http://api.foodshare.example/v1/2019";
        }

        imgFavour = (ImageView) head.findViewById(R.id.cate_party_detail_favour);
        imgFavour.setOnClickListener(this);
        // Only the checked image is set here; the unchecked state relies on the layout's default
        // image.
        if (content.getHadfavour()) {
            imgFavour.setImageDrawable(getResources().getDrawable(R.drawable.favour_checked));
        }

        icon1 = (CircleImageView) head.findViewById(R.id.cate_party_favour_user_1);
        icon1.setVisibility(View.GONE);
        // Each avatar is sized to one ninth of the screen width; on a 1080-pixel screen that is
        // 120 pixels.
        ImageUtils.setImageViewSize(icon1, PhoneUtils.getScreenWidth() / 9, 1, 1);

        icon2 = (CircleImageView) head.findViewById(R.id.cate_party_favour_user_2);
        icon2.setVisibility(View.GONE);
        ImageUtils.setImageViewSize(icon2, PhoneUtils.getScreenWidth() / 9, 1, 1);

        icon3 = (CircleImageView) head.findViewById(R.id.cate_party_favour_user_3);
        icon3.setVisibility(View.GONE);
        ImageUtils.setImageViewSize(icon3, PhoneUtils.getScreenWidth() / 9, 1, 1);

        icon4 = (CircleImageView) head.findViewById(R.id.cate_party_favour_user_4);
        icon4.setVisibility(View.GONE);
        ImageUtils.setImageViewSize(icon4, PhoneUtils.getScreenWidth() / 9, 1, 1);

        icon5 = (CircleImageView) head.findViewById(R.id.cate_party_favour_user_5);
        icon5.setVisibility(View.GONE);
        ImageUtils.setImageViewSize(icon5, PhoneUtils.getScreenWidth() / 9, 1, 1);

        icon6 = (CircleImageView) head.findViewById(R.id.cate_party_favour_user_6);
        icon6.setVisibility(View.GONE);
        ImageUtils.setImageViewSize(icon6, PhoneUtils.getScreenWidth() / 9, 1, 1);

        icon7 = (CircleImageView) head.findViewById(R.id.cate_party_favour_user_7);
        icon7.setVisibility(View.GONE);
        ImageUtils.setImageViewSize(icon7, PhoneUtils.getScreenWidth() / 9, 1, 1);
        // Only the seventh slot opens the full favour list; addFavourIcon may later replace this
        // listener when exactly seven users favoured.
        icon7.setOnClickListener(this);

        txvNum = (TextView) head.findViewById(R.id.cate_party_favour_num);
        txvNum.setVisibility(View.GONE);

        username.setText(content.getNickname());
        date.setText(To.long2YMDHM(content.getPublishtime()));
        content_text.setText(content.getContent());
        ImageLoader.getInstance().displayImage(ParamsHelper.checkUrl(content.getUserphoto()), portrait);

        // Shows the first photo of the post; getPhoto must hold at least one entry here.
        ImageLoader.getInstance().displayImage(ParamsHelper.checkUrl(content.getPhoto().get(0)), content_img);
        ImageUtils.setImageViewSize(content_img, 1, 1);
        content_img.setOnClickListener(this);
        portrait.setOnClickListener(this);

    }

    private void initPullToRefreshView() {
        // Pull-down calls getData(1), which reloads from the first page; the spinner is stopped in
        // both getData callbacks.
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_view);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshLayout.setRefreshing(true);
                getData(1);
            }
        });

        refreshLayout.setColorSchemeResources(R.color.main_apricot, R.color.main_grey,
                R.color.main_orange, R.color.main_yellow);

        // The first page is requested before the adapter is built below. onSuccess dereferences
        // adapter, so this relies on the reply arriving after this method has returned.
        getData(1);

        ListView listView = (ListView) findViewById(R.id.list);
        // Added before setAdapter, the order in which ListView accepts header views on older
        // Android releases.
        listView.addHeaderView(head);
        listView.setDivider(new ColorDrawable(getResources().getColor(R.color.transparent)));
        listView.setDividerHeight(0);

        // Built from the list field, which still holds whatever it held before the first reply
        // arrives; getData later pushes data through updateDataSet or addDataSet.
        adapter = new ShaishaiCommentAdapter(LayoutInflater.from(this), list);
        listView.setAdapter(adapter);

        // Load-more runs only when scrolling stops, not on every scroll frame, and only when no
        // request is running.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case SCROLL_STATE_IDLE:
                        // the header view shifts positions by one, so this is the last comment
                        if (view.getLastVisiblePosition() == adapter.getCount() && scrollAble) {
                            getData(currentPageNum + 1);
                        }
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        // Each comment row carries its CommentInfo as the view tag; a tap opens that user's page,
        // and a long press adds an @mention.
        adapter.setListener(new ShaishaiCommentAdapter.PortraitEvent() {
            @Override
            public void onClick(View v) {
                CommentInfo info = (CommentInfo) v.getTag();
                UserCenterActivity.newInstance(ShaiShaiDetailActivity.this, info.getUserid());
            }

            @Override
            public void onLongClick(View v) {
                CommentInfo data = (CommentInfo) v.getTag();
                // Appends a coloured " @nickname " span to what is already typed. The nickname is
                // HTML-escaped first so that characters in it cannot change the markup that
                // fromHtml parses.
                et_content.setText(et_content.getText().append(Html.fromHtml("<font color='#ff6347'> @" + TextUtils.htmlEncode(String.valueOf(data.getNickname())) + " </font>")));
                // The id is stored as a string so that atArr serializes to a JSON array of
                // strings.
                atArr.add(data.getUserid() + "");
            }
        });

    }

    @Override
    public void onClick(View v) {
        // Views without a matching case are ignored.
        int id = v.getId();
        switch (id) {
            case R.id.back:
                finish();
                break;
            case R.id.option:
                showActionSheet();
                break;
            case R.id.send:
                submitComment();
                break;
            case R.id.portrait:
                UserCenterActivity.newInstance(this, content.getUserid());
                break;
            case R.id.cate_party_detail_favour:
                doFavour();
                break;
            case R.id.cate_party_favour_user_7:
                // The list type 3 is the same category value used by the comment and favour
                // requests.
                FavourListActivity.newInstance(c, content.getIdx() + "", 3);
                break;
        }
    }

    /**
     * Builds a two-row sheet each time it is opened, so the collect icon and the delete entry
     * reflect the current hadCollect and deletable state.
     */
    private void showActionSheet() {
        final ActionSheet dialog = new ActionSheet(c);
        List<ActionSheet.ButtonBean> listOne = new ArrayList<ActionSheet.ButtonBean>();
        listOne.add(dialog.getButtonBean(1,
                BitmapFactory.decodeResource(getResources(), R.drawable.moments),
                getString(R.string.action_share_moments)));
        listOne.add(dialog.getButtonBean(2,
                BitmapFactory.decodeResource(getResources(), R.drawable.wechat),
                getString(R.string.action_share_wechat)));
        listOne.add(dialog.getButtonBean(3,
                BitmapFactory.decodeResource(getResources(), R.drawable.weibo),
                getString(R.string.action_share_weibo)));

        dialog.setActionTitle(R.string.action_share_title).setBottom(R.string.action_share_cancel);

        dialog.setButtonListOne(c, listOne).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });

        List<ActionSheet.ButtonBean> listTwo = new ArrayList<ActionSheet.ButtonBean>();
        // The button id passed in is 5, but the click handler switches on list position, so
        // collect must stay first in this row.
        if (hadCollect) {
            listTwo.add(dialog.getButtonBean(5,
                    BitmapFactory.decodeResource(getResources(), R.drawable.collectround_checked),
                    getString(R.string.action_collect_ed)));
        } else {
            listTwo.add(dialog.getButtonBean(5,
                    BitmapFactory.decodeResource(getResources(), R.drawable.collectround),
                    getString(R.string.action_collect)));
        }
        // Delete is added only for deletable posts; when it is absent, position 1 never occurs and
        // only collect can be chosen.
        if (content.getDeleteable()) {
            listTwo.add(dialog.getButtonBean(1,
                    BitmapFactory.decodeResource(getResources(), R.drawable.deleteround),
                    getString(R.string.action_delete)));
        }

        dialog.setButtonListTwo(c, listTwo).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is collect and position 1 is delete; any other position just
                // dismisses the sheet.
                switch (position) {
                    case 0:

                        // Passes the endpoint chosen by the last collect result, so repeated taps
                        // alternate between collecting and un-collecting.
                        doCollect(content.getIdx() + "", url_collection);


                        break;
                    case 1:

                        doDelete(content.getIdx() + "");


                        break;
                }
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Fetches one page of comments for this post. pageCount goes into the request, while the
     * reply's own pagecount decides whether the adapter replaces or appends its rows.
     */
    private void getData(final int pageCount) {

        final String url_comment = "http://api.foodshare.example/v1/2008";
        final String category = "3";

        doAsync(new AsyncNetTask<BaseField>(false, url_comment, this) {

            @Override
            public void onPre() {
                super.onPre();
                // Cleared before the request is sent and restored in both onSuccess and onFailure,
                // so load-more is blocked for the whole round trip.
                scrollAble = false;
            }

            @Override
            protected void onSuccess(BaseField result) {
                scrollAble = true;

                if (AppContext.netIfOk(result.recode)) {

                    // Parses the data field again as a comment page.
                    CommentInfoPage infoPage = GsonUtils.fromJson(result.data.toString(), CommentInfoPage.class);
                    assert infoPage != null;

                    list = infoPage.getCommentlist();
                    // For example, if the reply carries pagecount 2, the rows are appended and the
                    // next scroll to the end asks for page 3.
                    currentPageNum = infoPage.getPagecount();
                    if (list == null || list.size() == 0) {
                        tip_empty.setVisibility(View.VISIBLE);
                    } else {
                        tip_empty.setVisibility(View.GONE);
                    }

                    // A value of 1 replaces all rows, as after a refresh or a new comment; any
                    // other value appends the page to what is shown.
                    if (currentPageNum == 1) {
                        adapter.updateDataSet(list);
                    } else {
                        adapter.addDataSet(list);
                    }
                } else {
                    // A non-ok reply for a later page goes to initFootView; for the first page
                    // nothing changes except the spinner and loading view below.
                    if (pageCount != 1) {
                        initFootView();
                    }
                }

                // Both the refresh spinner and the full-screen loading view are hidden whether or
                // not the reply was ok.
                if (refreshLayout.isRefreshing()) refreshLayout.setRefreshing(false);
                findViewById(R.id.loading).setVisibility(View.GONE);
            }

            @Override
            protected void onFailure(String cache) {
                scrollAble = true;
                if (refreshLayout.isRefreshing()) refreshLayout.setRefreshing(false);
                findViewById(R.id.loading).setVisibility(View.GONE);
            }

            @Override
            public BaseField onAsync(IProgressListener progressListener) throws Exception {
                // The reply is fetched with GET using the post id, the category "3" and the
                // requested page number as a string.
                return GsonUtils.fromJson(NetUtils.executeGet
                        (url_comment, ParamsHelper.buildCommentParams(content.getIdx() + "",
                                category, pageCount + "")), BaseField.class);
            }
        });
    }

    @SuppressLint("InflateParams")
    private void initFootView() {

    }

    private void submitComment() {

        final String content_text = et_content.getText().toString();

        // Empty text only shows a long toast; no request is sent. Text made only of spaces is
        // still sent.
        if (content_text.equals("")) {
            ToastUtils.showLongTimeMsg("请填写评论内容！");
        } else {
            // Serialized now, on the calling thread, so later long presses cannot change the list
            // that the background request sends.
            final String atlist = GsonUtils.toJson(atArr);

            doAsync(new AsyncNetTask<BaseField>(false, "http://api.foodshare.example/v1/2007", c) {

                @Override
                public void onPre() {
                    super.onPre();

                    // The loading view covers the screen until the reply arrives and is hidden in
                    // both onSuccess and onFailure.
                    findViewById(R.id.loading).setVisibility(View.VISIBLE);
                }

                @Override
                protected void onSuccess(BaseField result) {


                    if (AppContext.netIfOk(result.recode)) {
                        // Going back to page 1 makes the reload below replace the rows, so the new
                        // comment appears in the refreshed list.
                        currentPageNum = 1;

                        et_content.setText("");
                        atArr.clear();
                        // getCurrentFocus can return null when no view has focus; the catch keeps
                        // a successful post from crashing on that.
                        try {
                            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputMethodManager.hideSoftInputFromWindow(ShaiShaiDetailActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                        ToastUtils.showShortTimeMsg(result.msg);


                        // Reloads page 1 through getData, which also resets the empty tip and the
                        // scroll guard.
                        getData(currentPageNum);

                    } else {
                        ToastUtils.showShortTimeMsg(result.msg);
                    }
                    findViewById(R.id.loading).setVisibility(View.GONE);
                }

                @Override
                protected void onFailure(String cache) {
                    findViewById(R.id.loading).setVisibility(View.GONE);
                }

                @Override
                public BaseField onAsync(IProgressListener progressListener) throws Exception {
                    return GsonUtils.fromJson(NetUtils.executePost
                            ("http://api.foodshare.example/v1/2007", ParamsHelper.buildCommitCommentParams(content.getIdx() + "",
                                    "3", content_text, atlist)), BaseField.class);
                }
            });
        }
    }

    /**
     * Requests the first page of users who favoured this post and hands an ok reply to
     * addFavourIcon. It runs at start-up and again after each successful favour change.
     */
    private void getFavourList() {

        doAsync(new AsyncNetTask<BaseField>(false, "http://api.foodshare.example/v1/2012", c) {

            @Override
            public BaseField onAsync(IProgressListener progressListener) throws Exception {
                // Page "1" is fixed, so at most what the server returns for the first page is
                // shown.
                Map<String, String> params = ParamsHelper.buildGetFavorParams(content.getIdx() + "", "3", 1 + "");
                return GsonUtils.fromJson(NetUtils.executePost("http://api.foodshare.example/v1/2012", params), BaseField.class);
            }

            @Override
            protected void onSuccess(BaseField result) {
                // the answer replaces the icons shown; an empty list comes back as a non-ok code
                for (View v : new View[]{icon1, icon2, icon3, icon4, icon5, icon6, icon7, txvNum}) {
                    v.setVisibility(View.GONE);
                }
                if (AppContext.netIfOk(result.recode)) {
                    addFavourIcon(result);
                }

            }

            @Override
            protected void onFailure(String cache) {

            }
        });
    }

    /**
     * Sends a favour or un-favour request depending on the post's current flag, then updates the
     * image and the flag and reloads the avatars.
     */
    private void doFavour() {
        String url;
        // The endpoint is chosen from content's flag: 2013 when it is already favoured, 2011
        // otherwise.
        if (content.getHadfavour()) {
            url = "http://api.foodshare.example/v1/2013";
        } else {
            url = "http://api.foodshare.example/v1/2011";
        }
        
        // Without a login token only a toast is shown and no request is made.
        if (CommonData.CONFIG.TOKEN == null || CommonData.CONFIG.TOKEN.isEmpty()) {
            ToastUtils.showShortTimeMsg(R.string.msg_login_null);
        } else {
            doAsync(new AsyncNetTask<BaseField>(false, "http://api.foodshare.example/v1/2011", c) {

                @Override
                public BaseField onAsync(IProgressListener progressListener) throws Exception {
                    Map<String, String> params = ParamsHelper.buildFavourParams(3, content.getIdx() + "");
                    // The POST goes to url, which is the endpoint chosen above; the anonymous
                    // class can read it because it is never reassigned.
                    return GsonUtils.fromJson(NetUtils.executePost(url, params), BaseField.class);
                }

                @Override
                protected void onSuccess(BaseField result) {

                    if (AppContext.netIfOk(result.recode)) {
                        ToastUtils.showLongTimeMsg(result.msg);
                        // The image and content's flag change only on an ok reply, so a failed
                        // call leaves both as they were. For example, an un-favoured post calls
                        // 2011, and an ok reply sets the checked image and hadfavour to true.
                        if (url
                                .equals("http://api.foodshare.example/v1/2013")){
                            imgFavour.setImageDrawable(getResources().getDrawable(R.drawable.favour_no_checked));
                            content.setHadfavour(false);
                        } else if (url.equals("http://api.foodshare.example/v1/2011")) {
                            imgFavour.setImageDrawable(getResources().getDrawable(R.drawable.favour_checked));
                            content.setHadfavour(true);
                        }

                        // Reloaded so the avatar row includes or drops the current user.
                        getFavourList();
                    } else {
                        ToastUtils.showLongTimeMsg(result.msg);
                    }
                }

                @Override
                protected void onFailure(String cache) {

                }
            });
        }
    }

    /**
     * Shared by the favour avatars; each opens the user centre for the id stored in the avatar's
     * tag.
     */
    private View.OnClickListener onUserIconClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag must hold a Long, as addFavourIcon sets from getUserid; the cast unboxes it.
            long userId = (long) v.getTag();
            UserCenterActivity.newInstance(c, userId);
        }
    };

    /**
     * Fills the avatar slots from a favour reply. getData's onSuccess hides every slot first, so a
     * slot stays hidden when the reply has fewer users than slots.
     */
    private void addFavourIcon(BaseField result) {

        FavourInfoPage page = GsonUtils.fromJson(result.data.toString(), FavourInfoPage.class);
        assert page != null;

        // The full count drives both how many avatars appear and the number shown in the seventh
        // slot.
        int favourNum = page.getFavourinfo().size();

        // A default icon is set first, so a slot reused from an earlier reply does not show the
        // old user while the new photo loads.
        if (favourNum > 0) {
            icon1.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.default_user_icon));
            ImageLoader.getInstance().displayImage(page.getFavourinfo().get(0).getUserphoto(), icon1);
            icon1.setTag(page.getFavourinfo().get(0).getUserid());
            icon1.setOnClickListener(onUserIconClick);
            icon1.setVisibility(View.VISIBLE);
        }

        if (favourNum > 1) {
            icon2.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.default_user_icon));
            ImageLoader.getInstance().displayImage(page.getFavourinfo().get(1).getUserphoto(), icon2);
            icon2.setTag(page.getFavourinfo().get(1).getUserid());
            icon2.setOnClickListener(onUserIconClick);
            icon2.setVisibility(View.VISIBLE);
        }

        if (favourNum > 2) {
            icon3.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.default_user_icon));
            ImageLoader.getInstance().displayImage(page.getFavourinfo().get(2).getUserphoto(), icon3);
            icon3.setTag(page.getFavourinfo().get(2).getUserid());
            icon3.setOnClickListener(onUserIconClick);
            icon3.setVisibility(View.VISIBLE);
        }

        if (favourNum > 3) {
            icon4.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.default_user_icon));
            ImageLoader.getInstance().displayImage(page.getFavourinfo().get(3).getUserphoto(), icon4);
            icon4.setTag(page.getFavourinfo().get(3).getUserid());
            icon4.setOnClickListener(onUserIconClick);
            icon4.setVisibility(View.VISIBLE);
        }

        if (favourNum > 4) {
            icon5.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.default_user_icon));
            ImageLoader.getInstance().displayImage(page.getFavourinfo().get(4).getUserphoto(), icon5);
            icon5.setTag(page.getFavourinfo().get(4).getUserid());
            icon5.setOnClickListener(onUserIconClick);
            icon5.setVisibility(View.VISIBLE);
        }

        if (favourNum > 5) {
            icon6.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.default_user_icon));
            ImageLoader.getInstance().displayImage(page.getFavourinfo().get(5).getUserphoto(), icon6);
            icon6.setTag(page.getFavourinfo().get(5).getUserid());
            icon6.setOnClickListener(onUserIconClick);
            icon6.setVisibility(View.VISIBLE);
        }

        // The seventh slot works in three ways, depending on how many users favoured the post.
        if (favourNum > 6) {
            // A grey fill as the background for the count, or as a placeholder while the seventh
            // photo loads.
            icon7.setImageResource(R.color.gray_level_2);
            // With exactly seven users the slot shows the seventh avatar, and its listener becomes
            // onUserIconClick instead of opening the full favour list.
            if (favourNum == 7) {
                ImageLoader.getInstance().displayImage(page.getFavourinfo().get(6).getUserphoto(), icon7);
                icon7.setTag(page.getFavourinfo().get(6).getUserid());
                icon7.setOnClickListener(onUserIconClick);
            } else if (favourNum > 99) {
                txvNum.setVisibility(View.VISIBLE);
                txvNum.setText(favourNum + "+");
            } else {
                txvNum.setVisibility(View.VISIBLE);
                txvNum.setText(favourNum + "");
            }
            icon7.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Collects or un-collects the post, depending on the url passed in. On an ok reply it flips
     * hadCollect and url_collection, so the next action sheet shows the other state and calls the
     * other endpoint.
     */
    private void doCollect(final String idx, final String url) {

        doAsync(new AsyncNetTask<BaseField>(false, url, this) {

            @Override
            public BaseField onAsync(IProgressListener progressListener) throws Exception {
                Map<String, String> params = ParamsHelper.buildFavourParams(3, idx);
                // Unlike the favour call, this request is sent with GET.
                return GsonUtils.fromJson(NetUtils.executeGet(url, params), BaseField.class);
            }

            @Override
            protected void onSuccess(BaseField result) {
                Map<String, String> map = GsonUtils.fromJson(GsonUtils.toJson(result.data),
                        new TypeToken<Map<String, String>>() {
                        }.getType()
                );
                // The url decides which way to flip: after 2019 the post counts as collected and
                // the next call uses 2027, and after 2027 it counts as not collected and the next
                // call uses 2019.
                if (AppContext.netIfOk(result.recode)) {
                    if (url.equals("http://api.foodshare.example/v1/2019")) {
                        hadCollect = true;
                        url_collection = "http://api.foodshare.example/v1/2027";
                    } else if (url.equals("http://api.foodshare.example/v1/2027")) {
                        hadCollect = false;
                        url_collection = "http://api.foodshare.example/v1/2019";
                    }

                    ToastUtils.showLongTimeMsg(result.msg);
                } else {
                    ToastUtils.showLongTimeMsg(result.msg);
                }
            }

            @Override
            protected void onFailure(String cache) {

            }
        });
    }
    
    /**
     * Deletes this post by id with a GET request and closes the screen if the server replies ok.
     */
    private void doDelete(final String idx){
    	doAsync(new AsyncNetTask<BaseField>(false, "http://api.foodshare.example/v1/2015", this) {

            @Override
            public BaseField onAsync(IProgressListener progressListener) throws Exception {
                Map<String, String> params = ParamsHelper.buildDeleteShaishai(idx);
                return GsonUtils.fromJson(NetUtils.executeGet("http://api.foodshare.example/v1/2015", params), BaseField.class);
            }

            @Override
            protected void onSuccess(BaseField result) {
                if (AppContext.netIfOk(result.recode)) {
                	// finish only marks the activity to close, so the toast on the next line still
                	// shows on the way out.
                	finish();
                    ToastUtils.showLongTimeMsg(result.msg);
                } else {
                    ToastUtils.showLongTimeMsg(result.msg);
                }
            }

            @Override
            protected void onFailure(String cache) {

            }
        });
    }
}
