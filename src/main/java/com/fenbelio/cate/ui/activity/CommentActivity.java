/*
 * Shows a paged list of comments for one target, identified by tagid and type, and posts new
 * comments to it. All loading goes through getData, which requests page 1 at start, on
 * pull-to-refresh and after a successful post, and the next page when the list comes to rest on
 * its last row. Each response either replaces or extends the adapter's rows. The scrollAble flag
 * is cleared while a request runs and set again when it ends, so the scroll listener cannot start
 * another page load meanwhile. Long-pressing a commenter appends a red @mention to the input and
 * records that user's id in atArr, which is sent with the next comment.
 */
package com.fenbelio.cate.ui.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvirix.frwe.MActivity;
import com.belvirix.frwe.utils.GsonUtils;
import com.belvirix.frwe.utils.L;
import com.belvirix.frwe.utils.ToastUtils;
import com.belvirix.frwe.utils.async.AsyncNetTask;
import com.belvirix.frwe.utils.async.IProgressListener;
import com.belvirix.frwe.utils.net.NetUtils;
import com.fenbelio.cate.AppContext;
import com.fenbelio.cate.R;
import com.fenbelio.cate.bean.BaseField;
import com.fenbelio.cate.bean.item.CommentInfo;
import com.fenbelio.cate.bean.page.CommentInfoPage;
import com.fenbelio.cate.ui.ParamsHelper;
import com.fenbelio.cate.ui.adapter.ShaishaiCommentAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CommentActivity extends MActivity implements View.OnClickListener {

    /**
     * Comment category taken from the launching intent; it is sent as a string with both the list
     * query and the new-comment post.
     */
    private int type;
    private List<CommentInfo> list;
    /**
     * Page number last reported by the server; the scroll listener asks for this plus one, and a
     * value of 1 makes the response replace rather than extend the adapter's rows.
     */
    private int currentPageNum;
    private ShaishaiCommentAdapter lAdapter;
    private String tagid;
    private EditText et_content;
    /**
     * Built on the main thread in submitComment and read by the background onAsync, so it must be
     * assigned before doAsync is called.
     */
    private Map<String, String> params_commit;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Total comment count from the latest successful list response; it is handed back to the
     * caller on exit.
     */
    private int comment_count;
    /**
     * False while a list request is in flight; only the scroll-to-end path checks it.
     */
    private boolean scrollAble = true;
    /**
     * User ids, as strings, mentioned in the current draft; a name long-pressed twice is added
     * twice.
     */
    private List<String> atArr;


    /**
     * 启动此Activity
     */
    public static void newInstance(Activity c, Fragment f, int commentType, String tagid) {
        Intent i = new Intent(c, CommentActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        Bundle bd = new Bundle();
        bd.putInt("type", commentType);
        bd.putString("tagid", tagid);
        i.putExtras(bd);
        if (f != null) {
            f.startActivityForResult(i, 10);
        } else {
            c.startActivityForResult(i, 10);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_comment);
        initData();
    }


    public void initData() {
        currentPageNum = 1;
        et_content = (EditText) findViewById(R.id.comment_content);
        findViewById(R.id.comment_btn_submit).setOnClickListener(this);
        Bundle bd = getIntent().getExtras();
        type = bd.getInt("type");
        tagid = bd.getString("tagid");
        atArr = new ArrayList<String>();
        // Every type currently takes the default branch, so all types get the same screen.
        switch (type) {
            default:
                initUI();
                break;
        }
    }

    private void initUI() {
        ActionBar actionbar = getActionBar();
        if (actionbar != null) {
            actionbar.setCustomView(R.layout.actionbar_layout_subpage_with_title);
            actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionbar.setDisplayShowCustomEnabled(true);
            final RelativeLayout actionview = (RelativeLayout) actionbar.getCustomView();
            actionview.findViewById(R.id.back).setOnClickListener(this);
            ((TextView) actionview.findViewById(R.id.title)).setText("评论");
        }


        // 顶部刷新
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_view);
        // Pull-to-refresh always reloads page 1, which replaces the adapter's rows.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getData(1);
            }
        });
        refreshLayout.setColorSchemeResources(R.color.main_apricot,
                R.color.main_grey,
                R.color.main_orange,
                R.color.main_yellow);

        // 底部加载更多
        getData(1);
        ListView listView = (ListView) findViewById(R.id.list);
        lAdapter = new ShaishaiCommentAdapter(LayoutInflater.from(this), list);
        listView.setAdapter(lAdapter);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        // Fires only once scrolling stops with the last row on screen; e.g. with
                        // 20 rows, last visible position 19 gives 19 + 1 == 20 and the next page
                        // is requested.
                        if (view.getLastVisiblePosition() + 1 == lAdapter.getCount()) {
                            // 滚动到了末端
                            if (scrollAble) {
                                getData(currentPageNum + 1);
                            }
                        }
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        lAdapter.setListener(new ShaishaiCommentAdapter.PortraitEvent() {
            @Override
            public void onClick(View v) {
                // 点击头像事件，进入个人中心
                long idx = ((CommentInfo) v.getTag()).getUserid();
                // The adapter puts the row's CommentInfo in the view tag, and its user id selects
                // whose page opens.
                L.i("click idx is --->" + idx);
                UserCenterActivity.newInstance(CommentActivity.this, idx);
            }

            @Override
            public void onLongClick(final View v) {
                // 长按昵称，进入输入框并且@其
                final CommentInfo data = (CommentInfo) v.getTag();
                // The spaces keep the mention apart from text typed before and after it; the span
                // covers the whole string, spaces included.
                final SpannableString str = new SpannableString(" @" + data.getNickname() + " ");
                str.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        SpannableStringBuilder s = SpannableStringBuilder.valueOf(et_content.getText());
                        // Only the span is removed on a tap; the " @name " text stays in the
                        // input.
                        s.removeSpan(this);
                    }

                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        ds.setColor(Color.RED);
                        ds.setUnderlineText(false);
                    }
                }, 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // LinkMovementMethod is needed for the ClickableSpan to receive taps inside the
                // EditText.
                et_content.setMovementMethod(LinkMovementMethod.getInstance());
                et_content.append(str);
                // The id is kept apart from the text, so deleting the mention by hand still leaves
                // the id in atArr until a successful post clears it.
                atArr.add(data.getUserid() + "");
            }
        });

        getData(currentPageNum);
    }


    /**
     * Posts the request for pageCount on a background task; on success the nested data field is
     * parsed a second time, into a CommentInfoPage.
     */
    private void getData(final int pageCount) {
        doAsync(new AsyncNetTask<BaseField>(false, "http://server.example/cate/2008", this) {
            @Override
            public BaseField onAsync(IProgressListener progressListener) throws Exception {

                // Cleared inside the background work, so the scroll listener ignores the list end
                // until onSuccess or onFailure sets it back.
                scrollAble = false;
                Map<String, String> params = ParamsHelper.buildCommentParams(tagid, type + "", pageCount + "");
                return GsonUtils.fromJson(NetUtils.executePost("http://server.example/cate/2008", params), BaseField.class);
            }

            @Override
            protected void onSuccess(BaseField result) {
                scrollAble = true;
                // A non-OK result code leaves the rows and page number untouched but still stops
                // the spinner and hides the loading view.
                if (AppContext.netIfOk(result.recode)) {
                    CommentInfoPage infoPage = GsonUtils.fromJson(result.data.toString(), CommentInfoPage.class);
                    assert infoPage != null;
                    list = infoPage.getCommentlist();
                    // The page number comes from the response, not from pageCount; e.g. a response
                    // reporting 3 makes the next scroll request page 4.
                    currentPageNum = infoPage.getPagecount();
                    comment_count = infoPage.getTotalcount();
                    if (currentPageNum == 1) {
                        lAdapter.updateDataSet(list);
                    } else {
                        lAdapter.addDataSet(list);
                    }
                }
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
                // The loading view is hidden only here, so it stays visible after a failed
                // request.
                findViewById(R.id.loading).setVisibility(View.GONE);
            }

            @Override
            protected void onFailure(String cache) {
                // On failure paging is enabled again and the spinner stops, without changing the
                // rows or currentPageNum.
                scrollAble = true;
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
            }
        });
    }


    private void submitComment() {
        String content = et_content.getText().toString();
        // Only exactly empty text is rejected; whitespace-only input is posted.
        if (content.equals("")) {
            ToastUtils.showLongTimeMsg("请填写评论内容！");
        } else {
            // Mentions are sent as JSON made from the collected user id strings.
            final String atlist = GsonUtils.toJson(atArr);
            params_commit = ParamsHelper.buildCommitCommentParams(tagid, type + "", content, atlist);
            doAsync(new AsyncNetTask<BaseField>(false, "http://server.example/cate/2007") {

                @Override
                public void onPre() {
                    super.onPre();
                    // The refresh spinner doubles as the progress indicator while posting.
                    refreshLayout.setRefreshing(true);
                }

                @Override
                protected void onSuccess(BaseField result) {
                    if (refreshLayout.isRefreshing()) {
                        refreshLayout.setRefreshing(false);
                    }
                    if (AppContext.netIfOk(result.recode)) {
                        // After a successful post the draft, its mentions and the keyboard are
                        // cleared and page 1 is reloaded, so the new comment appears in a fresh
                        // list.
                        currentPageNum = 1;
                        et_content.setText("");
                        atArr.clear();
                        // 数据清空后收起输入法
                        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        getData(currentPageNum);
                    } else {
                        // When the server rejects the comment, its message is shown and the draft
                        // is kept.
                        ToastUtils.showShortTimeMsg(result.msg);
                    }
                }

                @Override
                protected void onFailure(String cache) {
                    if (refreshLayout.isRefreshing()) {
                        refreshLayout.setRefreshing(false);
                    }
                }

                @Override
                public BaseField onAsync(IProgressListener progressListener) throws Exception {
                    return GsonUtils.fromJson(NetUtils.executePost("http://server.example/cate/2007", params_commit), BaseField.class);
                }
            });
        }
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.back:
                // Result code 11 carries the latest total count and the tagid back to the caller,
                // which launched with request code 10.
                Intent intent = new Intent();
                intent.putExtra("count", comment_count);
                intent.putExtra("idx", tagid);
                setResult(11, intent);
                finish();
                break;
            case R.id.comment_btn_submit:
                submitComment();
                break;
        }
    }


    @Override
    public void onBackPressed() {
        // Returns the same result as the action bar back button, so the caller gets the count
        // however the screen is left.
        Intent intent = new Intent();
        intent.putExtra("count", comment_count);
        intent.putExtra("idx", tagid);
        setResult(11, intent);
        finish();
    }
}
