/*
 * Shows the details of one party, with its crew, its enrolments, its likes and a paged comment
 * list, and lets the user comment, like, collect, share, apply, exit, cancel or delay. The party
 * id comes from the launching Intent. onCreate starts the comment request and the party request
 * side by side. Only the first successful party response builds the list header and wires the
 * views, so any code that needs the header runs after it. Later actions post to the server and
 * mostly call getCatePartyInfo with PULL_REFRESH, which refreshes fields such as deadline and
 * crewTag without rebuilding any view.
 */
package com.fenbelio.cate.ui.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.belvirix.frwe.CommonData;
import com.belvirix.frwe.MActivity;
import com.belvirix.frwe.ui.dialog.ActionSheet;
import com.belvirix.frwe.ui.dialog.CircleProgress;
import com.belvirix.frwe.ui.dialog.ConfirmDialog;
import com.belvirix.frwe.ui.view.CircleImageView;
import com.belvirix.frwe.ui.view.HorizontalListView;
import com.belvirix.frwe.utils.BeanUtils;
import com.belvirix.frwe.utils.GsonUtils;
import com.belvirix.frwe.utils.ImageUtils;
import com.belvirix.frwe.utils.InputCheckUtils;
import com.belvirix.frwe.utils.PhoneUtils;
import com.belvirix.frwe.utils.To;
import com.belvirix.frwe.utils.ToastUtils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenbelio.cate.AppContext;
import com.fenbelio.cate.R;
import com.fenbelio.cate.bean.BaseField;
import com.fenbelio.cate.bean.item.AssessHotelInfo;
import com.fenbelio.cate.bean.item.AssessUserInfo;
import com.fenbelio.cate.bean.item.CatePartyApplyInfo;
import com.fenbelio.cate.bean.item.CatePartyCrewInfo;
import com.fenbelio.cate.bean.item.CatePartyInfo;
import com.fenbelio.cate.bean.item.CommentInfo;
import com.fenbelio.cate.bean.item.FavourInfo;
import com.fenbelio.cate.bean.item.SimpleUserInfo;
import com.fenbelio.cate.bean.item.UserInfo;
import com.fenbelio.cate.bean.page.CatePartyApplyInfoPage;
import com.fenbelio.cate.bean.page.CatePartyAssessPage;
import com.fenbelio.cate.bean.page.CatePartyCrewInfoPage;
import com.fenbelio.cate.bean.page.CommentInfoPage;
import com.fenbelio.cate.bean.page.FavourInfoPage;
import com.fenbelio.cate.bean.tmpBean.UserIconBean;
import com.fenbelio.cate.db.DBFactory;
import com.fenbelio.cate.module.AsyncHttpHelper;
import com.fenbelio.cate.module.share.ShareHelper;
import com.fenbelio.cate.type.FavourType;
import com.fenbelio.cate.type.TagDetailOpenType;
import com.fenbelio.cate.ui.adapter.CommentListAdapter;
import com.fenbelio.cate.ui.adapter.UserIconListAdapter;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * The numeric status, crewTag and order status in the party response decide which header buttons,
 * seal images and action-sheet entries appear.
 */
public class CatePartyDetailActivity extends MActivity {

    /**
     * Read from the "extra_flag" extra. Requests keyed by catepartyid use this value directly.
     * Other requests use catePartyInfo.getIdx(), which can only be read after the party info has
     * loaded.
     */
    private long catePartyId;
    /**
     * When this equals REPLY, initView fills in a reply to atNickname before the user types. It
     * must not be null, because initView calls equals on it.
     */
    private TagDetailOpenType openType;
    /**
     * Stays null when the activity is started through the overload that takes no nickname.
     */
    private String atNickname;
    /**
     * Container that addFavourIcon clears and refills with at most six liker icons.
     */
    private LinearLayout llyUserIcon;
    /**
     * Action-bar menu button. It stays unclickable until a party response succeeds, because
     * showActionSheet reads catePartyInfo.
     */
    private ImageView menu;
    /**
     * Seal image in the header. Its picture and visibility are changed by initHeadView, by the
     * action callbacks and by onActivityResult.
     */
    private ImageView imgSeal;
    private TextView imgApply;
    private TextView imgOrder;
    private TextView imgDelay;
    private TextView imgInvite;
    /**
     * Shows the like total, capped as "999+". It also opens the full liker list when tapped.
     */
    private TextView txvFavNum;
    /**
     * Rewritten on every countdown tick.
     */
    private TextView txvDeadline;
    private ImageView imgFavour;
    private EditText etxComment;
    /**
     * Comment input area. It is made visible again whenever a comment tab is chosen.
     */
    private LinearLayout llyComment;
    private HorizontalListView crewList;
    private HorizontalListView enrollList;
    private ListView lv;
    /**
     * Header inflated once in initHeadView. getCrewList and getEnrollList look up their lists
     * inside it, so they must not run before it exists.
     */
    private View headView;

    /**
     * Logged-in user captured once in initData. canApply treats null as not logged in.
     */
    private UserInfo userInfo;
    private CommentListAdapter adapter;
    private UserIconListAdapter crewIconAdapter;
    private UserIconListAdapter enrollIconAdapter;
    /**
     * Rebuilt as a new list on each crew response, and empty when the recode is not OK.
     */
    private List<UserIconBean> userIconBeans;
    /**
     * Last successful crew page. jumpToAssess walks it when crewTag is 1, so the crew list must
     * have loaded before an assessment is started.
     */
    private CatePartyCrewInfoPage infoPage;
    private CatePartyInfo catePartyInfo;
    /**
     * Starts as an empty page from initData. It is replaced only when the like-list request
     * succeeds, and addFavourIcon edits it in place.
     */
    private FavourInfoPage favourInfoPage;
    private SwipeRefreshLayout refreshLayout;

    /**
     * Shared progress dialog. Each action's onStart replaces it, so any dismiss call acts on the
     * dialog created last.
     */
    private CircleProgress mDialog;

    /**
     * Comment filter sent with every comment request and every new comment. It holds COMMENT_ALL
     * or COMMENT_CREW and changes with the header radio group.
     */
    private int radPos = 1;
    /**
     * Tells the reason dialog in inputText which action to run: 1 exits the party and 2 cancels
     * it. The action sheet sets it just before it opens the dialog.
     */
    private int tipType = 0;
    /**
     * Milliseconds left before the deadline, in the form deadline minus the current time. It is
     * recomputed on each successful party response and lowered by 1000 on each tick. For example,
     * a deadline one hour ahead gives 3,600,000, and the value is 3,599,000 after the first tick.
     */
    private long deadline;
    /**
     * crewTag from the latest party response. initHeadView uses it to decide whether the crew-only
     * comment tab is shown.
     */
    private int crewTag;
    /**
     * Page count from the latest successful comment response. Scrolling to the end requests page
     * pageCount+1.
     */
    private int pageCount = 1;
    /**
     * Guards the load-more request when scrolling stops at the end. Every comment response and
     * every failure sets it back to true.
     */
    private boolean scrollAble = true;
    /**
     * Ensures initFootView adds the footer only once.
     */
    private boolean footAble = false;
    /**
     * Prefix put before the typed text in submitComment. It stays empty until addReply sets it.
     */
    private String atStr = "";


    /**
     * Values for radPos, sent to the server as the comment type.
     */
    private final static int COMMENT_ALL = 1;
    private final static int COMMENT_CREW = 2;

    /**
     * Values for dataSrc. INIT_DATA marks the first load and tab switches. PULL_REFRESH marks
     * swipe refresh, scroll paging and the refresh that follows an action.
     */
    private final static int INIT_DATA = 1;
    private final static int PULL_REFRESH = 2;

    /**
     * Ticks once per second for at most 604,800,000 ms, which is seven days. Each tick lowers
     * deadline by 1000 and rewrites the deadline text. It is started only from initHeadView when
     * time remains, and it is cancelled on back, on back press and on destroy.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(604800000,1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            deadline -= 1000;
            txvDeadline.setText(getString(R.string.cate_party_detail_deadline_msg) + To.longToCountDownTime(deadline));
        }
        @Override
        public void onFinish() {
            // Stops the timer once the seven-day span has run out.
            countDownTimer.cancel();
        }
    };

    /**
     * Starts the detail screen with the party id and open type only, so atNickname will be null.
     */
    public static void newInstance(Context context, long flag, TagDetailOpenType openType){
        Intent intent = new Intent(context, CatePartyDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putLong("extra_flag", flag);
        bundle.putSerializable("extra_tag", openType);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Same as the shorter overload, but also passes the nickname that a REPLY open type will
     * address.
     */
    public static void newInstance(Context context, long flag, String atNickname,
                                   TagDetailOpenType openType){
        Intent intent = new Intent(context, CatePartyDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putLong("extra_flag", flag);
        bundle.putSerializable("extra_tag", openType);
        bundle.putString("extra_data", atNickname);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * initActionBar runs before initData so that menu exists by the time a party response makes it
     * clickable.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cate_party_detail);
        initActionBar();
        initData();
    }

    /**
     * Reads the extras, so the activity must be launched with a Bundle, as both newInstance
     * methods do. The comment adapter is created empty here, before the ListView is found. A
     * comment response that arrives first fills the adapter, and initView attaches it later.
     */
    private void initData(){
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        catePartyId = bundle.getLong("extra_flag");
        openType = (TagDetailOpenType) bundle.getSerializable("extra_tag");
        atNickname = bundle.getString("extra_data");
        adapter = new CommentListAdapter(context, null);
        userInfo = AppContext.getUserInfo();
        favourInfoPage = new FavourInfoPage();
        // The comment request and the party request run side by side, and either may answer first.
        getCommentList(radPos, 1, INIT_DATA);
        getCatePartyInfo(INIT_DATA);
    }

    /**
     * Wires the input, refresh and list views. It uses lv, which initHeadView assigns, so it is
     * called only after initHeadView in the first party response.
     */
    private void initView() {
        Button submit = (Button) findViewById(R.id.cate_party_detail_comm_submit);
        submit.setOnClickListener(onClickListener);

        ImageView imgAt = (ImageView) findViewById(R.id.at);
        imgAt.setOnClickListener(onClickListener);

        etxComment = (EditText) findViewById(R.id.cate_party_detail_comment);
        // Returns true only for Enter key events, so the listener consumes them. Other editor
        // actions return false and get the default handling.
        etxComment.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent event) {
                return event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
            }
        });

        // Pre-addresses the reply when the screen was opened from a reply entry point.
        if(openType.equals(TagDetailOpenType.REPLY))
            addReply(atNickname);

        llyComment = (LinearLayout) findViewById(R.id.comment);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_view);
        // Swipe refresh reloads the party info without rebuilding the header. It also reloads the
        // first page of the current filter, the crew list and the enrolment list, whatever the
        // crewTag. The spinner is stopped only by the comment response.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getCatePartyInfo(PULL_REFRESH);
                getCommentList(radPos, 1, PULL_REFRESH);
                getCrewList();
                getEnrollList();
            }
        });
        refreshLayout.setColorSchemeResources(R.color.main_apricot, R.color.main_grey,
                R.color.main_orange, R.color.main_yellow);

        // The header was added in initHeadView, so it comes before setAdapter here.
        lv.setAdapter(adapter);
        lv.setDividerHeight(0);
        lv.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState){
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        // The header takes position 0, so comments sit at positions 1 to
                        // getCount(). The last visible position equals getCount() only when the
                        // last comment is on screen. For example, with 10 comments the request
                        // fires once position 10 is visible and the scroll has stopped.
                        if(view.getLastVisiblePosition() == adapter.getCount() && scrollAble){
                            getCommentList(radPos, pageCount+1, PULL_REFRESH);
                        }
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        break;
                }
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
            }
        });

        // A tap on an avatar opens that user's page. A tap on the row opens a dialog to reply or
        // copy.
        adapter.setOnItemElementClickListener(new CommentListAdapter.OnItemElementClickListener() {
            @Override
            public void onIconClick(int pos) {
                CommentInfo info = (CommentInfo) adapter.getItem(pos);
                UserCenterActivity.newInstance(activity, info.getUserid());
            }

            @Override
            public void onItemClick(int pos) {
                final CommentInfo info = (CommentInfo) adapter.getItem(pos);
                final String nickname = info.getNickname();
                new MaterialDialog.Builder(activity)
                        .title(R.string.dig_title_comm)
                        .items(R.array.dig_item_comm)
                        .itemsCallback(new MaterialDialog.ListCallback() {
                            @Override
                            public void onSelection(MaterialDialog materialDialog, View view, int pos, CharSequence
                                    charSequence) {
                                // The positions follow R.array.dig_item_comm: 0 addresses a reply
                                // to the commenter, and 1 copies the comment text to the
                                // clipboard.
                                switch(pos){
                                    case 0:
                                        addReply(nickname);
                                        break;
                                    case 1:
                                        ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                        clip.setPrimaryClip(ClipData.newPlainText("comment", info.getContent()));
                                        ToastUtils.showShortTimeMsg(R.string.dig_msg_copy);
                                        break;
                                }
                            }
                        }).show();
            }
        });
    }

    /**
     * Installs the custom bar, sets the title and wires the back and menu buttons. If the action
     * bar is null, menu stays unassigned.
     */
    private void initActionBar(){
        ActionBar actionbar = getActionBar();
        if(actionbar != null) {
            actionbar.setCustomView(R.layout.actionbar_layout_subpage_with_title);
            actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionbar.setDisplayShowCustomEnabled(true);
            RelativeLayout customView = (RelativeLayout) actionbar.getCustomView();

            TextView title = (TextView) customView.findViewById(R.id.title);
            title.setText(getString(R.string.title_cate_party_detail));
            title.setTextColor(getResources().getColor(R.color.white));

            ImageView back = (ImageView) customView.findViewById(R.id.back);
            back.setOnClickListener(onClickListener);
            menu = (ImageView) customView.findViewById(R.id.option);
            menu.setVisibility(View.VISIBLE);
            menu.setOnClickListener(onClickListener);
            menu.setClickable(false);
        }
    }

    /**
     * Loads the party. The loading view is hidden on success and on failure. When the recode is
     * OK, it enables the menu, stores catePartyInfo and recomputes deadline and crewTag. Only
     * INIT_DATA builds the header and views, so if the first response is not OK the header is
     * never built.
     */
    private void getCatePartyInfo(final int dataSrc){
        RequestParams params = AsyncHttpHelper.buildKeyValueParam("catepartyid", ""+catePartyId);
        AsyncHttpHelper.post("http://dining-app.example/cate/3024", params, new
                JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        BaseField result = GsonUtils.fromJson(response.toString(), BaseField.class);
                        // The loading view is hidden before the recode is checked, so it goes away
                        // even when the data is rejected.
                        activity.findViewById(R.id.loading).setVisibility(View.GONE);
                        assert result != null;
                        if(AppContext.netIfOk(result.recode)) {
                            menu.setClickable(true);
                            catePartyInfo = GsonUtils.fromJson(result.data.toString(), CatePartyInfo.class);
                            assert catePartyInfo != null;
                            // getDeadline is an absolute time in milliseconds, so the difference
                            // is the time left. A past deadline gives a value of zero or below,
                            // and initHeadView then shows the ended text.
                            deadline = catePartyInfo.getDeadline() - System.currentTimeMillis();
                            crewTag = catePartyInfo.getCrewTag();
                            // On PULL_REFRESH only the fields change. Header views keep whatever
                            // they showed when they were built, unless an action callback changes
                            // them.
                            if(dataSrc == INIT_DATA){
                                initHeadView();
                                initView();
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString,
                                          Throwable throwable) {
                        activity.findViewById(R.id.loading).setVisibility(View.GONE);
                        ToastUtils.showShortTimeMsg(R.string.msg_error_net);
                    }
                });
    }

    /**
     * Adds the logo footer the first time a later comment page comes back with a recode that is
     * not OK.
     */
    @SuppressLint("InflateParams")
    private void initFootView(){
        if(!footAble) {
            footAble = true;
            View footView = getLayoutInflater().inflate(R.layout.foot_list_default_logo, null);
            lv.addFooterView(footView);
        }
    }

    /**
     * Builds the header from catePartyInfo, which must already be set. It assigns lv and adds the
     * header, so it must run before initView.
     */
    @SuppressLint("InflateParams")
    private void initHeadView(){
        LayoutInflater inflater = getLayoutInflater();
        headView = inflater.inflate(R.layout.head_list_cate_pary_detail, null);

        ImageView imgIcon = (ImageView) headView.findViewById(R.id.cate_party_detail_user_icon);
        imgIcon.setOnClickListener(onClickListener);
        ImageLoader.getInstance().displayImage(catePartyInfo.getUsericon(),
                imgIcon);

        TextView txvUserName = (TextView) headView.findViewById(R.id.cate_party_detail_username);
        txvUserName.setText(catePartyInfo.getUsername());

        TextView txvSignature = (TextView) headView.findViewById(R.id.cate_party_detail_signature);
        txvSignature.setText(catePartyInfo.getSignature());

        TextView txvTitle = (TextView) headView.findViewById(R.id.cate_party_detail_title);
        txvTitle.setText(catePartyInfo.getTitle());

        ImageView imgCover = (ImageView) headView.findViewById(R.id.cate_party_detail_cover);
        ImageUtils.setImageViewSize(imgCover, PhoneUtils.getScreenWidth()/3, 3, 4);
        ImageLoader.getInstance().displayImage(catePartyInfo.getPhoto(), imgCover);
        // The cover and the seal both open the full-screen viewer with the party photo.
        imgCover.setOnClickListener(onTouchImage);

        imgSeal = (ImageView) headView.findViewById(R.id.cate_party_detail_seal);
        ImageUtils.setImageViewSize(imgSeal, PhoneUtils.getScreenWidth()/3, 3, 4);
        imgSeal.setOnClickListener(onTouchImage);

        TextView txvHotel = (TextView) headView.findViewById(R.id.cate_party_detail_hotel);
        txvHotel.setText(catePartyInfo.getHotelname());

        TextView txvTime = (TextView) headView.findViewById(R.id.cate_party_detail_time);
        txvTime.setText(To.long2YMDHM(catePartyInfo.getBtime()));

        TextView txvPlace = (TextView) headView.findViewById(R.id.cate_party_detail_place);
        txvPlace.setText(catePartyInfo.getPlace());
        txvPlace.setOnClickListener(onClickListener);

        TextView txvDesc = (TextView) headView.findViewById(R.id.cate_party_detail_desc);
        txvDesc.setText(catePartyInfo.getContent());

        TextView txvPhone = (TextView) headView.findViewById(R.id.cate_party_detail_phone);
        txvPhone.setText(catePartyInfo.getPhone());
        final LinearLayout llyPhone = (LinearLayout) headView.findViewById(R.id.cate_party_detail_phone_item);
        // The phone row is hidden by default and shown below only for crewTag 1 or 2.
        llyPhone.setVisibility(View.GONE);

        // Official and non-official parties use different label prefixes. Both append the cost and
        // the unit text.
        TextView txvCost = (TextView) headView.findViewById(R.id.cate_party_detail_cost);
        if(catePartyInfo.isofficial()) {
            txvCost.setText(getString(R.string.cate_party_detail_cost)
                    + String.valueOf(catePartyInfo.getCost())
                    + getString(R.string.cate_party_detail_cost_unit));
        }else
            txvCost.setText(getString(R.string.cate_party_detail_cost_desc)
                    + String.valueOf(catePartyInfo.getCost())
                    + getString(R.string.cate_party_detail_cost_unit));

        txvDeadline = (TextView)
                headView.findViewById(R.id.cate_party_detail_deadline);
        // The timer starts only while time remains. Otherwise a fixed ended message is shown and
        // no ticks run.
        if(deadline > 0)
            countDownTimer.start();
        else
            txvDeadline.setText(getString(R.string.cate_party_detail_deadline_end));

        // Must run after headView is assigned, because it looks up its list inside the header.
        getCrewList();

        // crewTag 1 shows the enrolment section, loads it and shows the phone row. crewTag 2 shows
        // only the phone row. Any other value keeps the phone row hidden.
        if(catePartyInfo.getCrewTag() == 1) {
            LinearLayout llyEnroll = (LinearLayout) headView.findViewById(R.id.cate_party_detail_enroll);
            llyEnroll.setVisibility(View.VISIBLE);
            getEnrollList();
            llyPhone.setVisibility(View.VISIBLE);
        }else if(catePartyInfo.getCrewTag() == 2){
            llyPhone.setVisibility(View.VISIBLE);
        }else
            llyPhone.setVisibility(View.GONE);

        imgFavour = (ImageView) headView.findViewById(R.id.cate_party_detail_favour);
        imgFavour.setOnClickListener(onClickListener);
        // The checked icon appears only when the user has already liked the party. Otherwise the
        // layout's default image stays.
        if(catePartyInfo.isHadfavour())
            imgFavour.setImageDrawable(getResources().getDrawable(R.drawable.zan_checked));
        llyUserIcon = (LinearLayout) headView.findViewById(R.id.favour_user_icon);
        txvFavNum = (TextView) headView.findViewById(R.id.favour_num);
        txvFavNum.setOnClickListener(onClickListener);
        // When the like list arrives, addFavourIcon(INITIALIZE) redraws the icons and the count
        // without changing them.
        getFavourList(FavourType.INITIALIZE);

        imgApply = (TextView) headView.findViewById(R.id.cate_party_detail_apply);
        imgInvite = (TextView) headView.findViewById(R.id.cate_party_detail_invite);
        imgDelay = (TextView) headView.findViewById(R.id.cate_party_detail_delay);
        imgOrder = (TextView) headView.findViewById(R.id.cate_party_detail_order);
        TextView imgAssess = (TextView) headView.findViewById(R.id.cate_party_detail_assess);
        TextView imgShowAssess = (TextView) headView.findViewById(R.id.cate_party_detail_show_assess);
        // The status picks the seal. Status 1 hides it and, depending on crewTag, shows invite
        // (1), apply (3) or the apply seal (4). Status 4 shows view-assessments, plus the assess
        // button when the user has not assessed yet and crewTag is 1 or 2. Status 7 offers delay
        // to crewTag 1. Any other status leaves the seal as the layout defines it.
        switch (catePartyInfo.getStatus()) {
            case 0:
                imgSeal.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.seal_audit));
                break;
            case 1:
                imgSeal.setVisibility(View.GONE);
                if(catePartyInfo.getCrewTag() == 1) {
                    imgInvite.setVisibility(View.VISIBLE);
                    imgInvite.setOnClickListener(onClickListener);
                }else if(catePartyInfo.getCrewTag() == 3){
                    imgApply.setVisibility(View.VISIBLE);
                    imgApply.setOnClickListener(onClickListener);
                }else if(catePartyInfo.getCrewTag() == 4){
                    imgSeal.setVisibility(View.VISIBLE);
                    imgSeal.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.seal_apply));
                }
                break;
            case 2:
                imgSeal.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.seal_plan));
                break;
            case 3:
                imgSeal.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.seal_goto));
                break;
            case 4:
                imgSeal.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.seal_finish));
                imgShowAssess.setVisibility(View.VISIBLE);
                imgShowAssess.setOnClickListener(onClickListener);
                if(!catePartyInfo.isHadassess()){
                    if(catePartyInfo.getCrewTag() == 1 || catePartyInfo.getCrewTag() == 2) {
                        imgAssess.setClickable(true);
                        imgAssess.setVisibility(View.VISIBLE);
                        imgAssess.setOnClickListener(onClickListener);
                    }
                }
                break;
            case 5:
                imgSeal.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.seal_reject));
                break;
            case 6:
                imgSeal.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.seal_cancel));
                break;
            case 7:
                imgSeal.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.seal_delay));
                if(catePartyInfo.getCrewTag() == 1) {
                    imgDelay.setVisibility(View.VISIBLE);
                    imgDelay.setOnClickListener(onClickListener);
                }
                break;
            case 8:
                imgSeal.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.seal_spite_cancel));
                break;
        }
        // For official parties, order status 1 or 2 replaces whatever seal the status chose and
        // shows the order button. onClickListener sends that button to payment or to the order
        // details.
        if(catePartyInfo.isofficial()){
            if(catePartyInfo.getOrderstatus() == 1){
                imgSeal.setVisibility(View.VISIBLE);
                imgSeal.setImageBitmap(BitmapFactory.decodeResource(getResources(),
                        R.drawable.seal_wait_pay));
                imgOrder.setVisibility(View.VISIBLE);
                imgOrder.setOnClickListener(onClickListener);
            }else if(catePartyInfo.getOrderstatus() == 2){
                imgSeal.setVisibility(View.VISIBLE);
                imgSeal.setImageBitmap(BitmapFactory.decodeResource(getResources(),
                        R.drawable.seal_pay_success));
                imgOrder.setVisibility(View.VISIBLE);
                imgOrder.setOnClickListener(onClickListener);
            }
        }

        RadioGroup radioGroup = (RadioGroup) headView.findViewById(R.id.cate_party_comment_group);
        // Switching tabs stores the filter and reloads page 1 as INIT_DATA. If that response is
        // not OK, the list is cleared.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                switch (i) {
                    case R.id.cate_party_comment_radio_1:
                        llyComment.setVisibility(View.VISIBLE);
                        radPos = COMMENT_ALL;
                        getCommentList(COMMENT_ALL, 1, INIT_DATA);
                        break;
                    case R.id.cate_party_comment_radio_2:
                        llyComment.setVisibility(View.VISIBLE);
                        radPos = COMMENT_CREW;
                        getCommentList(COMMENT_CREW, 1, INIT_DATA);
                        break;
                }
            }
        });

        RadioButton radBtnTwo = (RadioButton) radioGroup.findViewById(R.id.cate_party_comment_radio_2);
        // The crew-only tab appears only for crewTag 1 or 2, using the crewTag recorded from the
        // same response.
        if(crewTag == 1 || crewTag == 2){
            radBtnTwo.setVisibility(View.VISIBLE);
        }

        // lv is assigned here and the header is added before initView calls setAdapter.
        lv = (ListView) findViewById(R.id.list);
        lv.addHeaderView(headView);
    }

    /**
     * Rebinds the item listener and reloads the crew. The listener reads crewIconAdapter when it
     * is clicked, so it always uses the newest adapter. A response that is not OK still installs
     * an adapter, with an empty list. infoPage changes only when the recode is OK.
     */
    private void getCrewList(){
        crewList = (HorizontalListView) headView.findViewById(R.id.cate_party_crew_icon_list);
        crewList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                UserIconBean bean = (UserIconBean) crewIconAdapter.getItem(position);
                if(bean != null) {
                    UserCenterActivity.newInstance(activity, bean.getUserid());
                }
            }
        });
        RequestParams params = AsyncHttpHelper.buildKeyValueParam("catepartyid", ""+catePartyId);
        AsyncHttpHelper.post("http://dining-app.example/cate/3002", params, new
                JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        BaseField result = GsonUtils.fromJson(response.toString(), BaseField.class);
                        userIconBeans = new ArrayList<>();
                        assert result != null;
                        if(AppContext.netIfOk(result.recode)){
                            infoPage = GsonUtils.fromJson(result.data.toString(), CatePartyCrewInfoPage.class);
                            assert infoPage != null;
                            for (CatePartyCrewInfo info : infoPage.getCatepartycrewlist()) {
                                UserIconBean bean = new UserIconBean();
                                // Each crew entry is copied into a new UserIconBean, which is the
                                // type the icon adapter takes.
                                BeanUtils.copy(bean, info);
                                userIconBeans.add(bean);
                            }
                        }
                        // The adapter also receives the party's maximum number of people, so
                        // catePartyInfo must be loaded. It is, because this is called from the
                        // header build or after a refresh.
                        crewIconAdapter = new UserIconListAdapter(context,
                                catePartyInfo.getMaxnop(),
                                userIconBeans);
                        crewList.setAdapter(crewIconAdapter);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString,
                                          Throwable throwable) {
                        ToastUtils.showShortTimeMsg(R.string.msg_error_net);
                    }
                });
    }

    /**
     * Loads page 1 of the enrolments by party idx. A response that is not OK still installs an
     * adapter, with an empty list. The list itself is clickable and opens the approval screen
     * through its view id in onClickListener.
     */
    private void getEnrollList(){
        RequestParams params = AsyncHttpHelper.buildGetCatePartyEnrollParams(
                catePartyInfo.getIdx(), 1
        );
        AsyncHttpHelper.post("http://dining-app.example/cate/3003", params,
                new
                        JsonHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers,
                                                  JSONObject response) {
                                BaseField result = GsonUtils.fromJson(response.toString(),
                                        BaseField.class);
                                // This local list hides the userIconBeans field, so the crew icons
                                // are left alone.
                                List<UserIconBean> userIconBeans = new ArrayList<>();
                                assert result != null;
                                if (AppContext.netIfOk(result.recode)) {
                                    CatePartyApplyInfoPage page = GsonUtils.fromJson(result.data.toString(),
                                            CatePartyApplyInfoPage.class);
                                    assert page != null;
                                    for (CatePartyApplyInfo info : page.getCatepartyapplylist()) {
                                        UserIconBean bean = new UserIconBean();
                                        BeanUtils.copy(bean, info);
                                        userIconBeans.add(bean);
                                    }
                                }
                                enrollList = (HorizontalListView) headView.findViewById
                                        (R.id.cate_party_enroll_icon_list);
                                enrollList.setOnClickListener(onClickListener);
                                enrollIconAdapter = new UserIconListAdapter(context,
                                        userIconBeans);
                                enrollList.setAdapter(enrollIconAdapter);
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, String responseString,
                                                  Throwable throwable) {
                                ToastUtils.showShortTimeMsg(R.string.msg_error_net);
                            }
                        });
    }

    /**
     * Requests the likers with the party idx and the fixed values "4" and "1". On an OK recode it
     * replaces favourInfoPage and redraws using the given type. Otherwise the empty page from
     * initData remains.
     */
    private void getFavourList(final FavourType type){
        RequestParams params = AsyncHttpHelper.buildGetFavorParams(
                String.valueOf(catePartyInfo.getIdx()),
                "4",
                "1"
        );
        AsyncHttpHelper.post("http://dining-app.example/cate/2012",
                params,
                new
                        JsonHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers,
                                                  JSONObject response) {
                                BaseField result = GsonUtils.fromJson(response.toString(),
                                        BaseField.class);
                                assert result != null;
                                if (AppContext.netIfOk(result.recode)) {
                                    favourInfoPage = GsonUtils.fromJson(result.data.toString(),
                                            FavourInfoPage.class);
                                    addFavourIcon(type);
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
     * type is the radPos filter and page is 1-based. Page 1 replaces the adapter data and later
     * pages are appended. When the recode is not OK, INIT_DATA clears the list, PULL_REFRESH
     * beyond page 1 adds the footer, and a page-1 PULL_REFRESH keeps what is shown.
     */
    private void getCommentList(final int type, final int page, final int dataSrc){
        RequestParams params = AsyncHttpHelper.buildCatePartyCommParams(
                catePartyId,
                4,
                type,
                page
        );
        AsyncHttpHelper.post("http://dining-app.example/cate/2008",
                params,
                new
                        JsonHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers,
                                                  JSONObject response) {
                                BaseField result = GsonUtils.fromJson(response.toString(),
                                        BaseField.class);
                                // Reset before any other step so the next scroll to the end can
                                // ask again.
                                scrollAble = true;
                                // Scroll paging also passes PULL_REFRESH. The isRefreshing check
                                // means only a real swipe refresh gets stopped.
                                if(dataSrc == PULL_REFRESH)
                                    if(refreshLayout.isRefreshing())
                                        refreshLayout.setRefreshing(false);
                                assert result != null;
                                if (AppContext.netIfOk(result.recode)) {
                                    CommentInfoPage commentInfoPage = GsonUtils.fromJson(result.data.toString(), CommentInfoPage.class);
                                    assert commentInfoPage != null;
                                    // Updated from every OK response, including appended pages.
                                    pageCount = commentInfoPage.getPagecount();
                                    if (page == 1)
                                        adapter.updateDataSet(commentInfoPage.getCommentlist());
                                    else
                                        adapter.addDataSet(commentInfoPage.getCommentlist());
                                }else{
                                    if(dataSrc == INIT_DATA)
                                        adapter.updateDataSet(null);
                                    else if(dataSrc == PULL_REFRESH && page>1){
                                        initFootView();
                                    }
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers,
                                                  String responseString,
                                                  Throwable throwable) {
                                ToastUtils.showShortTimeMsg(R.string.msg_error_net);
                                scrollAble = true;
                            }
                        });
    }

    /**
     * Empty text only shows a toast. Otherwise it posts atStr followed by the text under the
     * current filter. On an OK recode the list is replaced with the returned page, the input and
     * hint are cleared and the keyboard is hidden. The dialog is dismissed after either branch.
     */
    private void submitComment(){
        String comm = etxComment.getText().toString();
        if(comm.equals(""))
            ToastUtils.showShortTimeMsg(R.string.msg_cate_party_comment_null);
        else {
            RequestParams params = AsyncHttpHelper.buildCommitCommentParams(
                    catePartyInfo.getIdx(),
                    4,
                    radPos,
                    atStr+comm,
                    "");
            AsyncHttpHelper.post("http://dining-app.example/cate/2007",
                    params,
                    new JsonHttpResponseHandler() {
                        @Override
                        public void onStart() {
                            // Shown while the comment is sent, and dismissed in both onSuccess and
                            // onFailure.
                            mDialog = new CircleProgress(context, true);
                            mDialog.setText(R.string.dig_comment).show();
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            BaseField result = GsonUtils.fromJson(response.toString(), BaseField.class);
                            assert result != null;
                            if (AppContext.netIfOk(result.recode)) {
                                CommentInfoPage commentInfoPage = GsonUtils.fromJson(result.data.toString(),
                                        CommentInfoPage.class);
                                assert commentInfoPage != null;
                                adapter.updateDataSet(commentInfoPage.getCommentlist());
                                etxComment.setText("");
                                etxComment.setHint("");
                                // peekDecorView can return null before the window's decor exists,
                                // so the keyboard is hidden only when a view is available.
                                View view = getWindow().peekDecorView();
                                if (view != null) {
                                    InputMethodManager manager = (InputMethodManager) getSystemService
                                            (INPUT_METHOD_SERVICE);
                                    manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                                }
                            } else {
                                // The server's own message explains why the comment was rejected.
                                ToastUtils.showShortTimeMsg(result.msg);
                            }
                            mDialog.dismiss();
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                            mDialog.dismiss();
                            ToastUtils.showShortTimeMsg(R.string.msg_error_net);
                        }
                    });
        }
    }

    /**
     * Requires a login token. Any successful HTTP reply counts as done: it shows apply, hides the
     * seal and the order button, then refreshes the fields without rebuilding the header.
     */
    private void doExitCateParty(String reason){
        if(CommonData.CONFIG.TOKEN == null || CommonData.CONFIG.TOKEN.isEmpty())
            ToastUtils.showShortTimeMsg(R.string.msg_login_null);
        else {
            RequestParams params = AsyncHttpHelper.buildExitCateParty(catePartyInfo.getIdx(), reason);
            AsyncHttpHelper.post("http://dining-app.example/cate/3020", params, new
                    JsonHttpResponseHandler() {
                        @Override
                        public void onStart() {
                            mDialog = new CircleProgress(context, true);
                            mDialog.setText(R.string.msg_exit_cate_party).show();
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            // Dismissed before the views change, so the progress dialog never
                            // stays on screen over the updated header.
                            mDialog.dismiss();
                            imgApply.setVisibility(View.VISIBLE);
                            imgApply.setOnClickListener(onClickListener);
                            imgSeal.setVisibility(View.GONE);
                            imgOrder.setVisibility(View.GONE);
                            getCatePartyInfo(PULL_REFRESH);
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable
                                throwable) {
                            mDialog.dismiss();
                            ToastUtils.showShortTimeMsg(R.string.msg_error_net);
                        }
                    });
        }
    }

    /**
     * Requires a login token. Only an OK recode hides the order button, shows apply again and
     * refreshes. Any other recode just dismisses the dialog without a message.
     */
    private void doCancelCatePartyApply(){
        if(CommonData.CONFIG.TOKEN == null || CommonData.CONFIG.TOKEN.isEmpty())
            ToastUtils.showShortTimeMsg(R.string.msg_login_null);
        else {
            RequestParams params = AsyncHttpHelper.buildKeyValueParam("catepartyid",
                    ""+catePartyId);
            AsyncHttpHelper.post("http://dining-app.example/cate/3021", params, new
                    JsonHttpResponseHandler() {
                        @Override
                        public void onStart() {
                            mDialog = new CircleProgress(context, true);
                            mDialog.setText(R.string.msg_cancel_apply).show();
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            BaseField result = GsonUtils.fromJson(response.toString(), BaseField.class);
                            assert result != null;
                            if(AppContext.netIfOk(result.recode)) {
                                imgOrder.setVisibility(View.GONE);
                                imgApply.setVisibility(View.VISIBLE);
                                imgApply.setOnClickListener(onClickListener);
                                getCatePartyInfo(PULL_REFRESH);
                            }
                            mDialog.dismiss();
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString,
                                              Throwable throwable) {
                            mDialog.dismiss();
                            ToastUtils.showShortTimeMsg(R.string.msg_error_net);
                        }
                    });
        }
    }

    /**
     * Sends the reason through the same parameter builder as exit. Any successful HTTP reply hides
     * invite and refreshes the fields.
     */
    private void doCancelCateParty(String reason){
        if(CommonData.CONFIG.TOKEN == null || CommonData.CONFIG.TOKEN.isEmpty())
            ToastUtils.showShortTimeMsg(R.string.msg_login_null);
        else {
            RequestParams params = AsyncHttpHelper.buildExitCateParty(catePartyInfo.getIdx(), reason);
            AsyncHttpHelper.post("http://dining-app.example/cate/3019", params, new
                    JsonHttpResponseHandler() {
                        @Override
                        public void onStart() {
                            mDialog = new CircleProgress(context, true);
                            mDialog.setText(R.string.msg_cancel_cate_party).show();
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            mDialog.dismiss();
                            imgInvite.setVisibility(View.GONE);
                            getCatePartyInfo(PULL_REFRESH);
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable
                                throwable) {
                            mDialog.dismiss();
                            ToastUtils.showShortTimeMsg(R.string.msg_error_net);
                        }
                    });
        }
    }

    /**
     * Posts the application. Its login and profile checks live in canApply. An OK recode swaps the
     * apply button for the apply seal and refreshes. Either way the server message is shown.
     */
    private void doApply(){
        RequestParams params = AsyncHttpHelper.buildKeyValueParam("catepartyid", ""+catePartyId);
        AsyncHttpHelper.post("http://dining-app.example/cate/3011", params, new
                JsonHttpResponseHandler() {
                    @Override
                    public void onStart() {
                        mDialog = new CircleProgress(context, true);
                        mDialog.setText(R.string.msg_apply_cate_party).show();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        BaseField result = GsonUtils.fromJson(response.toString(), BaseField.class);
                        assert result != null;
                        if (AppContext.netIfOk(result.recode)) {
                            ToastUtils.showShortTimeMsg(result.msg);
                            imgApply.setVisibility(View.GONE);
                            imgSeal.setVisibility(View.VISIBLE);
                            imgSeal.setImageBitmap(BitmapFactory.decodeResource(getResources(),
                                    R.drawable.seal_apply));
                            getCatePartyInfo(PULL_REFRESH);
                        } else {
                            ToastUtils.showShortTimeMsg(result.msg);
                        }
                        mDialog.dismiss();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
                    {
                        mDialog.dismiss();
                        ToastUtils.showShortTimeMsg(R.string.msg_error_net);
                    }
                });
    }

    /**
     * The server message is shown whatever the recode. Only an OK recode hides the delay button
     * and the seal and refreshes.
     */
    private void doDelay(){
        RequestParams params = AsyncHttpHelper.buildKeyValueParam("catepartyid", ""+catePartyId);
        AsyncHttpHelper.post("http://dining-app.example/cate/3025", params, new
                JsonHttpResponseHandler() {
                    @Override
                    public void onStart() {
                        mDialog = new CircleProgress(context, true);
                        mDialog.setText(R.string.msg_delay_cate_Party).show();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        BaseField result = GsonUtils.fromJson(response.toString(), BaseField.class);
                        assert result != null;
                        ToastUtils.showShortTimeMsg(result.msg);
                        if (AppContext.netIfOk(result.recode)) {
                            getCatePartyInfo(PULL_REFRESH);
                            imgDelay.setVisibility(View.GONE);
                            imgSeal.setVisibility(View.GONE);
                        }
                        mDialog.dismiss();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
                    {
                        mDialog.dismiss();
                        ToastUtils.showShortTimeMsg(R.string.msg_error_net);
                    }
                });
    }

    /**
     * Checks run in order: user present, token, valid mobile, nickname, signature, eat. The first
     * profile field that fails sends the user to jumpToEditUserInfo. An official party asks for
     * confirmation and applies only on the right button. Other parties apply at once.
     */
    private void canApply(){
        if(userInfo == null) {
            ToastUtils.showShortTimeMsg(R.string.msg_login_null);
        }else{
            String nickname = userInfo.getNickname();
            String sign = userInfo.getSignature();
            String eat = userInfo.getEat();
            String phone = userInfo.getMobile();
            if(AppContext.getInstance().getToken() == null
                    || AppContext.getInstance().getToken().isEmpty()){
                ToastUtils.showShortTimeMsg(R.string.msg_login_null);
            }else if(phone == null || phone.isEmpty() || !InputCheckUtils.isValidMobile(phone)){
                jumpToEditUserInfo();
            }else if(nickname == null || nickname.isEmpty()){
                jumpToEditUserInfo();
            }else if(sign == null || sign.isEmpty()){
                jumpToEditUserInfo();
            }else if(eat == null || eat.isEmpty()){
                jumpToEditUserInfo();
            }else{
                if(catePartyInfo.isofficial()){
                    final ConfirmDialog confirmDialog = new ConfirmDialog(context);
                    confirmDialog.getTitleView().setVisibility(View.GONE);
                    confirmDialog.getContentView().setGravity(Gravity.START);
                    confirmDialog.setMessage(R.string.msg_official_tip).show();
                    confirmDialog.setLeftBtn(R.string.CANCEL, new ConfirmDialog
                            .OnButtonClickListener() {
                        @Override
                        public void onClick(View v) {
                            confirmDialog.dismiss();
                        }
                    }).setRightBtn(R.string.OK, new ConfirmDialog.OnButtonClickListener() {
                        @Override
                        public void onClick(View v) {
                            confirmDialog.dismiss();
                            doApply();
                        }
                    }).show();
                }else
                    doApply();
            }
        }
    }

    /**
     * Both buttons close this screen. OK first opens the profile editor, so the user comes back to
     * the party only by opening it again.
     */
    private void jumpToEditUserInfo(){
        final ConfirmDialog confirmDialog = new ConfirmDialog(context);
        confirmDialog.getTitleView().setVisibility(View.GONE);
        confirmDialog.setMessage(R.string.msg_info_lack).show();
        confirmDialog.setLeftBtn(R.string.CANCEL, new ConfirmDialog
                .OnButtonClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
                finish();
            }
        }).setRightBtn(R.string.OK, new ConfirmDialog.OnButtonClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
                EditUserInfoActivity.newInstance(context);
                finish();
            }
        }).show();
    }

    /**
     * The endpoint is chosen from isHadfavour before the login check. If the user is not logged
     * in, only a toast is shown. Otherwise the icon, the flag and the liker icons change before
     * the request is sent. The handler overrides no callbacks, so the server's answer does not
     * change the screen.
     */
    private void doFavour(){
        String url;
        if(catePartyInfo.isHadfavour())
            url = "http://dining-app.example/cate/2013";
        else
            url = "http://dining-app.example/cate/2011";
        if(!AppContext.isLogin()){
            ToastUtils.showShortTimeMsg(R.string.msg_login_null);
        }else {
            if (url.equals("http://dining-app.example/cate/2013")) {
                imgFavour.setImageDrawable(getResources().getDrawable(R.drawable.zan));
                catePartyInfo.setHadfavour(false);
                // Updates the local total and the icons at once, keeping the like count in step
                // with the toggled flag.
                addFavourIcon(FavourType.UNFAVOUR);
            }else if (url.equals("http://dining-app.example/cate/2011")) {
                imgFavour.setImageDrawable(getResources().getDrawable(R.drawable.zan_checked));
                catePartyInfo.setHadfavour(true);
                addFavourIcon(FavourType.FAVOUR);
            }
            RequestParams params = AsyncHttpHelper.buildFavourParams(
                    4,
                    ""+catePartyInfo.getIdx());
            AsyncHttpHelper.post(url, params, new
                    JsonHttpResponseHandler() {
                    });
        }
    }

    /**
     * Chooses the endpoint from isHadcollect and captures it as final for the callback. The flag
     * flips only on an OK recode, so the next call picks the opposite endpoint only after a
     * success. The sheet has already swapped the button image before this runs.
     */
    private void doCollect(){
        String collectUrl;
        if(catePartyInfo.isHadcollect())
            collectUrl = "http://dining-app.example/cate/2027";
        else
            collectUrl = "http://dining-app.example/cate/2019";
        RequestParams params = AsyncHttpHelper.buildFavourParams(
                4,
                ""+catePartyInfo.getIdx());
        final String url = collectUrl;
        AsyncHttpHelper.post(collectUrl, params, new
                JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        BaseField result = GsonUtils.fromJson(response.toString(),
                                BaseField.class);
                        assert result != null;
                        if(AppContext.netIfOk(result.recode)) {
                            if (url.equals("http://dining-app.example/cate/2027"))
                                catePartyInfo.setHadcollect(false);
                            else if (url.equals("http://dining-app.example/cate/2019"))
                                catePartyInfo.setHadcollect(true);
                        }
                    }
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        ToastUtils.showShortTimeMsg(R.string.msg_error_net);
                    }
        });
    }

    /**
     * title and content are string resources. content is the input hint and R.string.NULL the
     * prefill. The callback runs on the positive button. Empty text shows a toast and reopens the
     * dialog. Otherwise tipType routes the reason to exit or to cancel.
     */
    private void inputText(int title, int content){
        new MaterialDialog.Builder(activity)
                .title(title)
                .positiveText(android.R.string.ok)
                .widgetColorRes(R.color.general_app_orange)
                .positiveColorRes(R.color.general_app_orange)
                .negativeText(android.R.string.cancel)
                .negativeColorRes(R.color.gray_level_4)
                .input(content, R.string.NULL, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog materialDialog, CharSequence charSequence) {
                        String text = charSequence.toString();
                        switch(tipType){
                            case 1:
                                if(text.isEmpty()) {
                                    ToastUtils.showShortTimeMsg(R.string.msg_input_reason);
                                    materialDialog.show();
                                }else
                                    doExitCateParty(text);
                                break;
                            case 2:
                                if(text.isEmpty()) {
                                    ToastUtils.showShortTimeMsg(R.string.msg_input_reason);
                                    materialDialog.show();
                                }else
                                    doCancelCateParty(text);
                                break;
                        }
                    }
                }).show();
    }

    /**
     * INITIALIZE only redraws. FAVOUR adds 1 to the total and appends the user only while fewer
     * than six are shown. UNFAVOUR subtracts 1 and removes the user's entries among the first six.
     * The redraw then shows up to six icons and the total, capped as "999+".
     */
    private void addFavourIcon(FavourType type){
        // Read fresh from AppContext, so this local value hides the userInfo field captured in
        // initData.
        UserInfo userInfo = AppContext.getUserInfo();
        int showNum = favourInfoPage.getFavourinfo().size();
        FavourInfo info;
        switch (type){
            case FAVOUR:
                favourInfoPage.setTotalcount(favourInfoPage.getTotalcount()+1);
                if(showNum < 6){
                    info = new FavourInfo();
                    info.setUserid(userInfo.getIdx());
                    info.setUserphoto(userInfo.getUsericon());
                    favourInfoPage.getFavourinfo().add(info);
                }
                break;
            case UNFAVOUR:
                favourInfoPage.setTotalcount(favourInfoPage.getTotalcount()-1);
                // i and j advance together, so at most six entries are examined. showNum shrinks
                // with each removal, keeping i inside the list.
                for(int i=0, j=0; i<showNum && j<6; i++, j++){
                    if(userInfo.getIdx().equals(favourInfoPage.getFavourinfo().get(i).getUserid())){
                        favourInfoPage.getFavourinfo().remove(i);
                        showNum--;
                    }
                }
                break;
        }
        // Everything is cleared and hidden first. Only the loop makes things visible again, so an
        // empty liker list leaves both the icons and the count hidden.
        llyUserIcon.removeAllViews();
        txvFavNum.setVisibility(View.GONE);
        llyUserIcon.setVisibility(View.GONE);
        showNum = favourInfoPage.getFavourinfo().size();
        // Draws at most six icons. For example, nine likers produce six icons while the count
        // shows the full total.
        for(int i=0, j=0; i<showNum && j<6; i++, j++) {
            final FavourInfo favourInfo  = favourInfoPage.getFavourinfo().get(i);
            View view = getLayoutInflater().inflate(R.layout.item_layout_user_icon, null);
            CircleImageView imgIcon = (CircleImageView) view.findViewById(R.id.user_icon);
            ImageUtils.setImageViewSize(imgIcon, PhoneUtils.getScreenWidth()/10, 1, 1);
            ImageLoader.getInstance().displayImage(favourInfo.getUserphoto(),
                    imgIcon);
            imgIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UserCenterActivity.newInstance(context, favourInfo.getUserid());
                }
            });
            llyUserIcon.addView(view);
            llyUserIcon.setVisibility(View.VISIBLE);
            // The total is capped for display: 1000 shows "999+" and 42 shows "42".
            if(favourInfoPage.getTotalcount() > 999)
                txvFavNum.setText("999+");
            else
                txvFavNum.setText(""+favourInfoPage.getTotalcount());
            txvFavNum.setVisibility(View.VISIBLE);
        }
    }

    private void addReply(String nickname){
        etxComment.setHint(getString(R.string.reply)+"@"+nickname+":");
        atStr = getString(R.string.reply)+"@"+nickname+" \uff1a";
    }

    /**
     * For crewTag 1, the list holds every crew member except the party's creator, as listed in
     * infoPage. For crewTag 2, it holds only the creator. Any other crewTag gives an empty list.
     * The hotel part is built from the party cost.
     */
    private void jumpToAssess(){
        CatePartyAssessPage assessPage  = new CatePartyAssessPage();
        List<AssessUserInfo> userInfoList = new ArrayList<>();
        AssessUserInfo userInfo = new AssessUserInfo();
        assessPage.setCatepartyid(catePartyId);
        if(catePartyInfo.getCrewTag() == 1){
            for(CatePartyCrewInfo info: infoPage.getCatepartycrewlist()){
                userInfo = new AssessUserInfo();
                if(!info.getUserid().equals(catePartyInfo.getUserid())){
                    BeanUtils.copy(userInfo, info);
                    userInfoList.add(userInfo);
                }
            }
        }else if(catePartyInfo.getCrewTag() == 2){
            userInfo.setUsername(catePartyInfo.getUsername());
            userInfo.setUserid(catePartyInfo.getUserid());
            userInfo.setUserphoto(catePartyInfo.getUsericon());
            userInfoList.add(userInfo);
        }
        assessPage.setUserInfoList(userInfoList);
        assessPage.setAssessHotelInfo(new AssessHotelInfo(catePartyInfo.getCost()));
        BuildCatePartyAssessActivity.newInstance(context, assessPage);
    }
    /**
     * The cover and the seal both open the full-screen viewer with the single party photo.
     */
    private View.OnClickListener onTouchImage = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            List<String> imageUrls = new ArrayList<>();
            imageUrls.add(catePartyInfo.getPhoto());
            TouchImageActivity.newInstance(context, imageUrls);
        }
    };

    /**
     * One listener serves every clickable view and dispatches on the view id. Back cancels the
     * countdown before finishing.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch(view.getId()){
                case R.id.back:
                    countDownTimer.cancel();
                    finish();
                    break;
                case R.id.at:
                    AtUserListActivity.newInstance(activity);
                    break;
                case R.id.option:
                    showActionSheet();
                    break;
                case R.id.cate_party_detail_comm_submit:
                    submitComment();
                    break;
                case R.id.cate_party_detail_user_icon:
                    UserCenterActivity.newInstance(CatePartyDetailActivity.this, catePartyInfo.getUserid());
                    break;
                case R.id.cate_party_enroll_icon_list:
                    CatePartyPassActivity.newInstance(activity, catePartyInfo.getIdx());
                    break;
                case R.id.cate_party_detail_assess:
                    jumpToAssess();
                    break;
                case R.id.cate_party_detail_invite:
                    CatePartyInviteActivity.newInstance(context, catePartyInfo.getIdx());
                    break;
                case R.id.cate_party_detail_show_assess:
                    CatePartyAssessActivity.newInstance(CatePartyDetailActivity.this,
                            (catePartyInfo.getIdx()+""));
                    break;
                case R.id.cate_party_detail_apply:
                    canApply();
                    break;
                case R.id.cate_party_detail_order:
                    // Order status 1 opens payment and status 2 opens the order details, both
                    // keyed by the order id.
                    if(catePartyInfo.isofficial() && catePartyInfo.getOrderstatus() == 1){
                        OrderPayActivity.newInstance(activity, catePartyInfo.getCatepartyorderid());
                    }else if(catePartyInfo.isofficial() && catePartyInfo.getOrderstatus() == 2){
                        OrderDetailActivity.newInstance(context, catePartyInfo.getCatepartyorderid());
                    }
                    break;
                case R.id.cate_party_detail_delay:
                    doDelay();
                    break;
                case R.id.cate_party_detail_favour:
                    doFavour();
                    break;
                case R.id.favour_num:
                    FavourListActivity.newInstance(activity, ""+catePartyId, 4);
                    break;
            }
        }
    };

    /**
     * Builds the sheet fresh each time. Row one holds five share targets, with button ids 1 to 5.
     * Row two holds collect plus at most one party action. Each row's listener looks up the button
     * id at the tapped position, so the ids pick the action rather than the order.
     */
    private void showActionSheet(){
        ActionSheet dialog = new ActionSheet(context);
        final List<ActionSheet.ButtonBean> listOne = new ArrayList<>();

        listOne.add(dialog.getButtonBean(1, BitmapFactory.decodeResource(getResources(), R.drawable.moments),
                getString(R.string.action_share_moments)));
        listOne.add(dialog.getButtonBean(2, BitmapFactory.decodeResource(getResources(), R.drawable.wechat),
                getString(R.string.action_share_wechat)));
        listOne.add(dialog.getButtonBean(3, BitmapFactory.decodeResource(getResources(), R.drawable.weibo),
                getString(R.string.action_share_weibo)));
        listOne.add(dialog.getButtonBean(4, BitmapFactory.decodeResource(getResources(), R.drawable.qq),
                getString(R.string.action_share_qq)));
        listOne.add(dialog.getButtonBean(5, BitmapFactory.decodeResource(getResources(), R.drawable.qzone),
                getString(R.string.action_share_qzone)));

        dialog.setActionTitle(R.string.action_share_title).setBottom(R.string.action_share_cancel);
        dialog.setButtonListOne(context, listOne)
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Every share target gets the same link, made by appending the party id,
                        // along with the title, the description and the app icon.
                        String shareUrl = "http://dining-app.example/cate/page/app/share/cateparty/cateparty.html?catepartyid="
                                + catePartyId;
                        Bitmap shareImg = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
                        String title = catePartyInfo.getTitle();
                        String desc = catePartyInfo.getContent();

                        switch (listOne.get(position).getBtnId()) {
                            // Ids 1 and 2 both call shareWechat and differ only in the last
                            // argument. Ids 4 and 5 both open QQShareActivity and differ only in
                            // the last argument.
                            case 1:
                                ShareHelper.Builder().shareWechat(title, desc, shareUrl, shareImg, 1);
                                break;
                            case 2:
                                ShareHelper.Builder().shareWechat(title, desc, shareUrl, shareImg, 0);
                                break;
                            case 3:
                                WBShareActivity.newInstance(activity, title, desc, shareUrl, "", WBShareActivity
                                        .WBShareType
                                        .WEB_PAGE);
                                break;
                            case 4:
                                QQShareActivity.newInstance(activity, title,
                                        "http://dining-cdn.example/sys/app/general/default-image/logo_192.png", shareUrl,
                                        desc, getString(R.string.app_name), 1);
                                break;
                            case 5:
                                QQShareActivity.newInstance(activity, title,
                                        "http://dining-cdn.example/sys/app/general/default-image/logo_192.png", shareUrl,
                                        desc, getString(R.string.app_name), 2);
                                break;
                        }
                    }
                });
        final List<ActionSheet.ButtonBean> listTwo = new ArrayList<>();
        try {
            // Shown as collected if either the server flag or the local database says so. If the
            // database check throws SQLException, the trace is printed and no collect button is
            // added.
            if(catePartyInfo.isHadcollect() || DBFactory.getCollCateParty().hadCollect(catePartyId))
                listTwo.add(dialog.getButtonBean(5, BitmapFactory.decodeResource(getResources(), R
                                .drawable.collectround_checked), getString(R.string.action_collect_ed)));
            else
                listTwo.add(dialog.getButtonBean(4, BitmapFactory.decodeResource(getResources(), R
                                .drawable.collectround), getString(R.string.action_collect)));
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Status 0 offers cancel. Status 1 or 7 offers cancel for crewTag 1, exit for crewTag 2
        // and cancel-apply for crewTag 4. Other cases add nothing more.
        if(catePartyInfo.getStatus() == 0){
            listTwo.add(dialog.getButtonBean(1, BitmapFactory.decodeResource(getResources(), R
                            .drawable.deleteround), getString(R.string.action_cancel_cate_party)));
        }else if(catePartyInfo.getStatus() == 1 || catePartyInfo.getStatus() == 7){
            if(catePartyInfo.getCrewTag() == 1){
                listTwo.add(dialog.getButtonBean(1, BitmapFactory.decodeResource(getResources(),
                        R.drawable.deleteround),
                        getString(R.string.action_cancel_cate_party)));
            }else if(catePartyInfo.getCrewTag() == 2){
                listTwo.add(dialog.getButtonBean(2, BitmapFactory.decodeResource(getResources(),
                        R.drawable.quitround),
                        getString(R.string.action_exit_cate_party)));
            }else if(catePartyInfo.getCrewTag() == 4){
                listTwo.add(dialog.getButtonBean(3, BitmapFactory.decodeResource(getResources(),
                        R.drawable.deleteround),
                        getString(R.string.action_cancel_apply)));
            }
        }
        dialog.setButtonListTwo(context, listTwo)
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Ids 1 and 2 set tipType and then open the reason dialog. Ids 1 to 3
                        // remove their button and refresh the sheet, so they cannot be chosen
                        // again while it stays open. Ids 4 and 5 only swap the image and call
                        // doCollect. Their ids stay the same, so a second tap in the same sheet
                        // toggles again, based on the server flag.
                        switch (listTwo.get(position).getBtnId()){
                            case 1:
                                tipType = 2;
                                inputText(R.string.cate_party_detail_cancel_tip_title,
                                        R.string.cate_party_detail_cancel_tip);
                                listTwo.remove(position);
                                dialog.upButtonListTwo(listTwo);
                                break;
                            case 2:
                                tipType = 1;
                                inputText(R.string.cate_party_detail_exit_tip_title,
                                        R.string.cate_party_detail_exit_tip);
                                listTwo.remove(position);
                                dialog.upButtonListTwo(listTwo);
                                break;
                            case 3:
                                doCancelCatePartyApply();
                                listTwo.remove(position);
                                dialog.upButtonListTwo(listTwo);
                                break;
                            case 4:
                                ToastUtils.showShortTimeMsg(R.string.msg_cate_party_coll);
                                listTwo.get(position).setBtnImgSrc(BitmapFactory.decodeResource
                                        (getResources(), R.drawable.collectround_checked));
                                dialog.upButtonListTwo(listTwo);
                                doCollect();
                                break;
                            case 5:
                                listTwo.get(position).setBtnImgSrc(BitmapFactory.decodeResource
                                        (getResources(), R.drawable.collectround));
                                dialog.upButtonListTwo(listTwo);
                                doCollect();
                                break;
                        }
                    }
                });
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == CatePartyPassActivity.RESPONSE_BACK){
            getCrewList();
            getEnrollList();
        }else if(resultCode == OrderPayActivity.RESPONSE_PAY){
            imgSeal.setVisibility(View.VISIBLE);
            imgSeal.setImageBitmap(BitmapFactory.decodeResource(getResources(),
                    R.drawable.seal_pay_success));
            // Order status 2 makes the order case in onClickListener open the details instead of
            // payment.
            catePartyInfo.setOrderstatus(2);
        }else if(resultCode == AtUserListActivity.REP_AT_USER) {
            SimpleUserInfo info = (SimpleUserInfo)
                    data.getSerializableExtra(AtUserListActivity.RES_AT_USER);
            // The span is appended to the current text, so earlier mentions and typed text are
            // kept.
            etxComment.setText(etxComment.getText().append(Html.fromHtml("<font color='#ff8b00'> @" + info
                    .getNickname() + " </font>")));
            etxComment.setSelection(etxComment.getText().toString().length());
        }
    }



    /**
     * super already finishes the activity, and the timer is cancelled so no more ticks write to
     * the header.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        countDownTimer.cancel();
        finish();
    }

    /**
     * The timer is cancelled before super so that no tick touches txvDeadline on a destroyed
     * screen.
     */
    @Override
    protected void onDestroy() {
        countDownTimer.cancel();
        super.onDestroy();
    }
}
