/*
 * Shows one category of the signed-in user's messages as a paged list. The MsgType passed in the
 * launch extras picks the category. Pages are fetched by POST: page 1 replaces the adapter's data
 * and later pages are appended. Pull-to-refresh reloads page 1, and an idle scroll that reaches
 * the last row asks for the page after currentPageNum. Row element clicks reach itemListener,
 * which opens detail screens, posts favour or collect toggles, or opens a share sheet. scrollAble
 * is cleared when a list request starts and set again when it ends, so no load-more is started
 * while a list request is in flight.
 */
package com.fenbelio.cate.ui.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import com.belvirix.frwe.ui.dialog.ActionSheet;
import com.belvirix.frwe.utils.GsonUtils;
import com.belvirix.frwe.utils.To;
import com.belvirix.frwe.utils.ToastUtils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.fenbelio.cate.AppContext;
import com.fenbelio.cate.R;
import com.fenbelio.cate.bean.BaseField;
import com.fenbelio.cate.bean.item.InformationInfo;
import com.fenbelio.cate.bean.page.InformationInfoPage;
import com.fenbelio.cate.module.AsyncHttpHelper;
import com.fenbelio.cate.module.share.ShareHelper;
import com.fenbelio.cate.type.MsgType;
import com.fenbelio.cate.type.TagDetailOpenType;
import com.fenbelio.cate.ui.adapter.MsgDetailListAdapter;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Note: 消息详情页,根据消息类型显示不同的内容
 * Note: 1.与我相关,2.评论与互动,3.赞的列表
 */
public class MsgDetailActivity extends MActivity {
    private TextView title;

    private ListView                     lv;
    private SwipeRefreshLayout           refreshLayout;
    private MsgDetailListAdapter         adapter;
    /**
     * Callbacks from elements inside list rows. The navigation callbacks act only on type 3 items
     * (show detail) and type 4 items (party detail), and do nothing for any other type.
     */
    private MsgDetailListAdapter.OnItemElementClickListener itemListener = new MsgDetailListAdapter.OnItemElementClickListener() {
        @Override
        public void onIconClick(long userId) {
            UserCenterActivity.newInstance(c, userId);
        }

        @Override
        public void onCollClick(long tagId, int type, boolean ifColl) {
            String url;
            if (ifColl) {
                url = "http://app-server.example/cate/2027";
            } else {
                url = "http://app-server.example/cate/2019";
            }
            doCollect(url, type, "" + tagId);

        }

        @Override
        public void onCommClick(long tagId, int type, String nickname) {
            switch (type) {
                case 3:
                    CateShowDetailActivity.newInstance(a, tagId, TagDetailOpenType.REPLY, nickname);
                    break;
                case 4:
                    CatePartyDetailActivity.newInstance(c, tagId, nickname, TagDetailOpenType.REPLY);
                    break;
            }
        }

        @Override
        public void onShareClick(InformationInfo info) {
            showActionSheet(info);
        }

        @Override
        public void onFavourClick(long tagId, int type, boolean ifFavour) {
            String url;
            if (ifFavour) {
                url = "http://app-server.example/cate/2013";
            } else {
                url = "http://app-server.example/cate/2011";
            }
            doFavour(url, type, "" + tagId);
        }

        @Override
        public void onContentClick(long tagId, int type) {
            switch (type) {
                case 3:
                    CateShowDetailActivity.newInstance(a, tagId, TagDetailOpenType.COMMON, "");
                    break;
                case 4:
                    CatePartyDetailActivity.newInstance(c, tagId, TagDetailOpenType.COMMON);
                    break;
            }
        }
    };

    private MsgType msgType;

    /**
     * Overwritten with the page number the server returns after each successful load rather than
     * incremented locally, so a load-more requests that value plus one.
     */
    private int currentPageNum = 1;    //当前页码
    /**
     * Gates load-more only. It is false from a request's onStart until its success or failure, and
     * pull-to-refresh ignores it.
     */
    private boolean scrollAble = true; //是否加载更多
    /**
     * Guards initFootView so the end-of-list footer is added at most once per screen.
     */
    private boolean footAble   = false;//是否显示初始到顶的Flag;

    /**
     * A value of 2 makes close() start IndexActivity instead of finishing. It is 0 when the launch
     * had no extra_tag.
     */
    private int openType;//代表从外部跳转过来

    /**
     * Stores only the message type under extra_flag, so onCreate reads openType as 0 and closing
     * just finishes. FLAG_ACTIVITY_NEW_TASK lets a non-activity Context start this screen.
     */
    public static void newInstance(Context c, MsgType msgType) {
        Intent i = new Intent(c, MsgDetailActivity.class);
        Bundle bd = new Bundle();
        bd.putSerializable("extra_flag", msgType);
        i.putExtras(bd);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        c.startActivity(i);
    }

    /**
     * Like the other launcher but also stores openType under extra_tag; pass 2 to have closing
     * return to IndexActivity.
     */
    public static void newInstance(Context c, MsgType msgType, int openType) {
        Intent i = new Intent(c, MsgDetailActivity.class);
        Bundle bd = new Bundle();
        bd.putSerializable("extra_flag", msgType);
        bd.putInt("extra_tag", openType);
        i.putExtras(bd);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        c.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_at);
        initActionBar();
        // Relies on a Bundle being present, which both launchers always attach. getInt yields 0
        // when extra_tag is absent.
        msgType = (MsgType) getIntent().getExtras().getSerializable("extra_flag");
        openType = getIntent().getExtras().getInt("extra_tag");

        refreshLayout = (SwipeRefreshLayout) a.findViewById(R.id.refresh_view);
        refreshLayout.setColorSchemeResources(R.color.main_apricot, R.color.main_grey, R.color.main_orange, R.color.main_yellow);
        // Refresh always asks for page 1, so its success replaces the list instead of appending.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshLayout.setRefreshing(true);
                getMsgListData(1);
            }
        });

        // The adapter starts with no data; the first successful response fills it through
        // updateDataSet.
        adapter = new MsgDetailListAdapter(c, null, msgType);
        adapter.setOnItemElementClickListener(itemListener);
        lv = (ListView) findViewById(R.id.list);
        // The header occupies list position 0 and shifts every data row down by one, which the
        // load-more check below depends on.
        lv.addHeaderView(getLayoutInflater().inflate(R.layout.head_list_tran, null));
        lv.setAdapter(adapter);
        lv.setDividerHeight(To.dip2px(c, 8));
        lv.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case SCROLL_STATE_IDLE:
                        // Because of the header, the last list position equals the adapter count.
                        // With 10 items, positions run 0..10, so seeing position 10 means the last
                        // data row is visible and the next page is requested.
                        if (view.getLastVisiblePosition() == adapter.getCount() && scrollAble) {
                            getMsgListData(currentPageNum + 1);
                            //加载更多
                        }
                        break;
                    case SCROLL_STATE_TOUCH_SCROLL:
                        break;
                    case SCROLL_STATE_FLING:

                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        // The initial load; page 1 also sets the action bar title inside getMsgListData.
        getMsgListData(1);

    }

    /**
     * Keeps the title view in a field for getMsgListData to fill per message type. The back button
     * goes through close() so openType is honoured.
     */
    private void initActionBar() {
        ActionBar actionbar = getActionBar();
        if (actionbar != null) {
            actionbar.setCustomView(R.layout.actionbar_layout_subpage_with_title);
            actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionbar.setDisplayShowCustomEnabled(true);
            RelativeLayout customView = (RelativeLayout) actionbar.getCustomView();
            title = (TextView) customView.findViewById(R.id.title);
            title.setTextColor(getResources().getColor(R.color.white));

            //设置返回事件
            ImageView back = (ImageView) customView.findViewById(R.id.back);
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    close();
                }
            });
        }
    }

    /**
     * With no logged-in user or a non-positive idx, it toasts and finishes without a request.
     * Otherwise it sets the title and endpoint from msgType and posts pageCount as the pagecount
     * parameter.
     */
    private void getMsgListData(final int pageCount) {
        if (AppContext.getUserInfo() == null || AppContext.getUserInfo().getIdx() == null || AppContext.getUserInfo().getIdx() <= 0) {
            ToastUtils.showShortTimeMsg(R.string.msg_login_null);
            finish();
            return;
        }
        String url = null;
        switch (msgType) {
            case AT: //与我相关
                title.setText(getString(R.string.title_msg_at));
                url = "http://app-server.example/cate/2057";
                break;
            case COMMENT://评论与互动
                title.setText(getString(R.string.title_msg_comment));
                url = "http://app-server.example/cate/2058";
                break;
            case FAVOUR://赞的列表
                title.setText(getString(R.string.title_msg_favour));
                url = "http://app-server.example/cate/2059";
                break;
        }

        //发起请求
        RequestParams params = AsyncHttpHelper.buildKeyValueParam("pagecount", pageCount + "");
        AsyncHttpHelper.post(url, params, new JsonHttpResponseHandler() {

            @Override
            public void onStart() {
                // Blocks further scroll-triggered loads until this request finishes.
                scrollAble = false;
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                scrollAble = true;
                // Hides the initial loading view and stops the refresh spinner before parsing, so
                // both clear even if the body reports an error.
                a.findViewById(R.id.loading).setVisibility(View.GONE);
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
                // The reply is an envelope: recode decides success, and data holds the page, which
                // is parsed a second time into InformationInfoPage.
                BaseField result = GsonUtils.fromJson(response.toString(), BaseField.class);
                assert result != null;
                // A non-OK recode is treated as "no data". On page 1 nothing changes; on later
                // pages the end-of-list footer is shown.
                if (AppContext.netIfOk(result.recode)) {
                    InformationInfoPage page = GsonUtils.fromJson(result.data.toString(), InformationInfoPage.class);
                    assert page != null;
                    // The page number comes from the server reply, not from the pageCount
                    // argument.
                    currentPageNum = page.getPagecount();
                    // Page 1 (first load or refresh) replaces the rows; any later page is
                    // appended.
                    if (pageCount == 1) {
                        adapter.updateDataSet(page.getInfoList());
                    } else {
                        adapter.addDataSet(page.getInfoList());
                    }
                } else {
                    //没有数据的情况,分
                    if (pageCount == 1) {
                        //1.第一页加载都没有数据

                    } else {
                        //2.刷新到底都没有了
                        initFootView();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Re-enables load-more so a later idle scroll can retry the failed page.
                scrollAble = true;
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
                a.findViewById(R.id.loading).setVisibility(View.GONE);
                ToastUtils.showShortTimeMsg(R.string.msg_error_net);
            }
        });
    }


    /**
     * Adds the end-of-list logo footer once; later calls do nothing because footAble is already
     * true.
     */
    @SuppressLint("InflateParams")
    private void initFootView() {
        if (!footAble) {
            footAble = true;
            View footView = getLayoutInflater().inflate(R.layout.foot_list_default_logo, null);
            lv.addFooterView(footView);
        }
    }

    //点赞或取消
    private void doFavour(String url, int type, String idx) {
        // Fire-and-forget toggle. The success response is not read here, and only a network
        // failure shows a toast.
        RequestParams params = AsyncHttpHelper.buildFavourParams(type, idx);
        AsyncHttpHelper.post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                ToastUtils.showShortTimeMsg(R.string.msg_error_net);
            }
        });
    }

    /**
     * Builds its parameters with the same helper as doFavour; only the endpoint chosen by
     * onCollClick differs.
     */
    private void doCollect(String url, int type, String idx) {
        RequestParams params = AsyncHttpHelper.buildFavourParams(type, idx);
        AsyncHttpHelper.post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                ToastUtils.showShortTimeMsg(R.string.msg_error_net);
            }
        });
    }

    /**
     * 分享底部弹出对话框
     */
    private void showActionSheet(final InformationInfo info) {
        // Builds five share buttons with ids 1 to 5, each a decoded icon plus label, under a title
        // and a cancel button.
        ActionSheet dialog = new ActionSheet(a);
        final List<ActionSheet.ButtonBean> listOne = new ArrayList<>();

        listOne.add(dialog.getButtonBean(1, BitmapFactory.decodeResource(getResources(), R.drawable.moments), getString(R.string.action_share_moments)));
        listOne.add(dialog.getButtonBean(2, BitmapFactory.decodeResource(getResources(), R.drawable.wechat), getString(R.string.action_share_wechat)));
        listOne.add(dialog.getButtonBean(3, BitmapFactory.decodeResource(getResources(), R.drawable.weibo), getString(R.string.action_share_weibo)));
        listOne.add(dialog.getButtonBean(4, BitmapFactory.decodeResource(getResources(), R.drawable.qq), getString(R.string.action_share_qq)));
        listOne.add(dialog.getButtonBean(5, BitmapFactory.decodeResource(getResources(), R.drawable.qzone), getString(R.string.action_share_qzone)));

        dialog.setActionTitle(R.string.action_share_title)
                .setBottom(R.string.action_share_cancel);
        dialog.setButtonListOne(a, listOne).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The share link and title depend on the item type: type 3 builds a show link and
                // a "分享…晒晒" title, and type 4 uses a party link and the item title. Any other type
                // leaves both empty. The description is always the tag content.
                String shareUrl = "";
                Bitmap shareImg = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
                String title = "";
                String desc = info.getTagcontent();
                switch (info.getType()) {
                    case 3:
                        shareUrl = "http://app-server.example/cate/page/app/share/shaishai/shaishai.html?showtimeitemid=" + info.getTagid();
                        title = "分享" + info.getTagnickname() + "晒晒";
                        break;
                    case 4:
                        shareUrl = "http://app-server.example/cate/page/app/share/cateparty/cateparty.html?catepartyid=" + info.getTagid();
                        title = info.getTitle();
                        break;
                }
                // The clicked position is mapped back to a button id through listOne, so this
                // relies on the sheet listing buttons in listOne's order.
                switch (listOne.get(position).getBtnId()) {
                    case 1:
                        // Ids 1 and 2 both go through shareWechat and differ only in the final
                        // argument, 1 versus 0.
                        ShareHelper.Builder().shareWechat(title, desc, shareUrl, shareImg, 1);
                        break;
                    case 2:
                        ShareHelper.Builder().shareWechat(title, desc, shareUrl, shareImg, 0);
                        break;
                    case 3:
                        // Id 3 opens WBShareActivity as a web-page share with an empty fourth
                        // argument.
                        WBShareActivity.newInstance(a, title, desc, shareUrl, "", WBShareActivity.WBShareType.WEB_PAGE);
                        break;
                    case 4:
                        // Ids 4 and 5 open QQShareActivity with a fixed logo image URL and the app
                        // name, differing only in the final argument, 1 versus 2.
                        QQShareActivity.newInstance(a, title, "http://static-files.example/sys/app/general/default-image/logo_192.png", shareUrl, desc, getString(R.string.app_name), 1);
                        break;
                    case 5:
                        QQShareActivity.newInstance(a, title, "http://static-files.example/sys/app/general/default-image/logo_192.png", shareUrl, desc, getString(R.string.app_name), 2);
                        break;
                }
            }
        });

        dialog.show();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        close();
    }

    /**
     * A launch with openType 2 returns to IndexActivity; any other value just finishes this
     * screen.
     */
    private void close() {
        if (openType == 2) {
            IndexActivity.newInstance(c);
        } else {
            finish();
        }
    }
}
