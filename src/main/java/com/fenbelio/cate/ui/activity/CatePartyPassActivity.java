/*
 * Lists the applications to one party page by page and lets the user pass or reject each one. A
 * handled application's row is removed once the server returns an OK code. The screen is started
 * for a result, and both the back key and the action-bar back button finish it with RESPONSE_BACK
 * and an empty intent. Page 1 loads on create or pull-to-refresh, and the next page loads when
 * scrolling stops at the end, with scrollAble blocking a second scroll load while one is waiting.
 * Pass and reject start from the adapter's row buttons through passOrRejectClickListener.
 */
package com.fenbelio.cate.ui.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvirix.frwe.MFragmentActivity;
import com.belvirix.frwe.utils.GsonUtils;
import com.belvirix.frwe.utils.ToastUtils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.fenbelio.cate.AppContext;
import com.fenbelio.cate.R;
import com.fenbelio.cate.bean.BaseField;
import com.fenbelio.cate.bean.item.CatePartyApplyInfo;
import com.fenbelio.cate.bean.page.CatePartyApplyInfoPage;
import com.fenbelio.cate.module.AsyncHttpHelper;
import com.fenbelio.cate.ui.adapter.CatePartyApplyListAdapter;

import org.apache.http.Header;
import org.json.JSONObject;

public class CatePartyPassActivity extends MFragmentActivity {

    private SwipeRefreshLayout refreshLayout;

    /**
     * Read from the launching intent in initView. It is sent with every list request and returned
     * by getIdx.
     */
    private long idx; //美食派对ID
    /**
     * Set from the page-count field of each successful response; the next scroll load asks for
     * this value + 1.
     */
    private int currentPageNum = 1;
    private CatePartyApplyListAdapter adapter;

    /**
     * True when no list request is waiting. Only the scroll-end trigger checks it.
     */
    private boolean scrollAble = true;

    /**
     * request code
     */
    public static final int REQUEST_PASS = 2001;

    /**
     * response code
     */
    public static final int RESPONSE_BACK = 2011;

    /**
     * 启动Activity
     *
     * @param activity activity
     * @param idx      美食派对ID
     */
    public static void newInstance(Activity activity, long idx) {
        // An Activity is required because the result goes back to it through
        // startActivityForResult, with REQUEST_PASS as the request code to match in
        // onActivityResult.
        Intent intent = new Intent(activity, CatePartyPassActivity.class);
        Bundle bundle = new Bundle();
        bundle.putLong("extra_flag", idx);
        intent.putExtras(bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivityForResult(intent, REQUEST_PASS);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cate_party_pass);
        initActionBar();
        initView();
    }

    private void initActionBar() {
        ActionBar actionbar = getActionBar();
        if (actionbar != null) {
            actionbar.setCustomView(R.layout.actionbar_layout_subpage_with_title);
            actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionbar.setDisplayShowCustomEnabled(true);
            RelativeLayout actionView = (RelativeLayout) actionbar.getCustomView();
            TextView title = (TextView) actionView.findViewById(R.id.title);
            title.setText(getString(R.string.title_cate_party_apply));
            title.setTextColor(getResources().getColor(R.color.white));
            ImageView back = (ImageView) actionView.findViewById(R.id.back);
            back.setOnClickListener(onClickListener);
        }
    }

    /**
     * Handles only the action-bar back button. It reports RESPONSE_BACK exactly as onBackPressed
     * does, so the caller sees one result code however the user leaves.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.back:
                    Intent intent = new Intent();
                    setResult(RESPONSE_BACK, intent);
                    finish();
                    break;
            }
        }
    };

    private void initView() {
        // Reads the party id that newInstance put under "extra_flag".
        idx = getIntent().getExtras().getLong("extra_flag");

        ListView listView = (ListView) findViewById(R.id.list);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_view);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh asks for page 1 again.
                getEnrollList(1);
            }
        });
        refreshLayout.setColorSchemeResources(R.color.main_apricot, R.color.main_grey,
                R.color.main_orange, R.color.main_yellow);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        // This list has no header, so positions run from 0 to count - 1. With 20
                        // rows, the end is on screen when the last visible position is 19, and
                        // page currentPageNum + 1 is then asked for unless a request is waiting.
                        if (view.getLastVisiblePosition() + 1 == adapter.getCount()
                                && scrollAble) {
                            getEnrollList(currentPageNum + 1);
                        }
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        // Starts with no data; getEnrollList fills it.
        adapter = new CatePartyApplyListAdapter(context, null);
        adapter.setPassOrRejectClickListener(passOrRejectClickListener);
        listView.setAdapter(adapter);

        getEnrollList(1);
    }

    /**
     * Loads one page of applications for the party. A non-OK result code shows the server's
     * message and leaves the rows unchanged. On any answer the scroll lock is released, a running
     * refresh is stopped and the loading view is hidden.
     */
    private void getEnrollList(final int pageCount) {
        RequestParams reqParams = AsyncHttpHelper.buildGetCatePartyEnrollParams(idx, pageCount);
        AsyncHttpHelper.post("http://cate-api.example/cate/3003", reqParams,
                new JsonHttpResponseHandler() {

                    @Override
                    public void onStart() {
                        super.onStart();
                        // Blocks scroll-end loads until this request answers.
                        scrollAble = false;
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        BaseField result = GsonUtils.fromJson(response.toString(), BaseField.class);
                        assert result != null;
                        scrollAble = true;
                        if (AppContext.netIfOk(result.recode)) {
                            CatePartyApplyInfoPage page = GsonUtils
                                    .fromJson(result.data.toString(), CatePartyApplyInfoPage.class);
                            assert page != null;
                            currentPageNum = page.getPagecount();

                            if (currentPageNum == 1) {
                                adapter.updateDataSet(page);
                            } else {
                                adapter.addDataSet(page);
                            }
                        } else {
                            ToastUtils.showShortTimeMsg(result.msg);
                        }

                        // The refresh is stopped only when one is showing, because scroll loads
                        // and the first load never start it.
                        if (refreshLayout.isRefreshing()) {
                            refreshLayout.setRefreshing(false);
                        }
                        activity.findViewById(R.id.loading).setVisibility(View.GONE);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        ToastUtils.showShortTimeMsg(R.string.msg_error_net);
                        scrollAble = true;
                        if (refreshLayout.isRefreshing()) {
                            refreshLayout.setRefreshing(false);
                        }
                        activity.findViewById(R.id.loading).setVisibility(View.GONE);
                    }
                });
    }

    /**
     * 拒绝操作
     *
     * @param position 申请在列表中的位置
     */
    private void refuseApply(final int position) {

        // The application's id is taken at click time; the callback removes the row that holds it
        // then, as rows may have shifted in between.
        final long applyID = ((CatePartyApplyInfo) adapter.getItem(position)).getIdx();

        RequestParams params = AsyncHttpHelper.buildSingleCatePartyApplyID(applyID);

        // On an OK code the row holding applyID is removed. The server's message is toasted
        // whether the code was OK or not.
        AsyncHttpHelper.post("http://cate-api.example/cate/3023", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                BaseField result = GsonUtils.fromJson(response.toString(), BaseField.class);
                assert result != null;
                if (AppContext.netIfOk(result.recode)) {
                    removeApply(applyID);
                }
                ToastUtils.showShortTimeMsg(result.msg);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                ToastUtils.showShortTimeMsg(R.string.msg_error_net);
            }
        });
    }

    /**
     * 入围操作
     *
     * @param position 申请在列表中的位置
     */
    private void passApply(final int position) {
        // Same rule as in refuseApply: the callback removes the row of the id taken at click time.
        final long applyID = ((CatePartyApplyInfo) adapter.getItem(position)).getIdx();

        RequestParams params = AsyncHttpHelper.buildSingleCatePartyApplyID(applyID);

        // Same handling as the reject call: remove the row by id on an OK code and always toast
        // the message.
        AsyncHttpHelper.post("http://cate-api.example/cate/3012", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                BaseField result = GsonUtils.fromJson(response.toString(), BaseField.class);
                assert result != null;
                if (AppContext.netIfOk(result.recode)) {
                    removeApply(applyID);
                }

                ToastUtils.showShortTimeMsg(result.msg);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                ToastUtils.showShortTimeMsg(R.string.msg_error_net);
            }
        });
    }

    /** Removes the row of the application, wherever the list holds it now. */
    private void removeApply(long applyID) {
        // Linear search by id that stops at the first match. If the row is already gone, for
        // example because a refresh replaced the list before the answer came, nothing is removed.
        for (int i = 0; i < adapter.getCount(); i++) {
            if (((CatePartyApplyInfo) adapter.getItem(i)).getIdx() == applyID) {
                adapter.removeItem(i);
                return;
            }
        }
    }

    /**
     * Row buttons report only a position; passApply and refuseApply turn it into an id straight
     * away.
     */
    private CatePartyApplyListAdapter.PassOrRejectClickListener passOrRejectClickListener = new CatePartyApplyListAdapter.PassOrRejectClickListener() {
        @Override
        public void onPassClick(int position) {
            passApply(position);
        }

        @Override
        public void onRejectClick(int position) {
            refuseApply(position);
        }
    };


    /**
     * Party id read in initView; it stays 0 until onCreate has run.
     */
    public long getIdx() {
        return idx;
    }

    /**
     * Replaces the default back handling, which would finish with the cancel result, so the caller
     * gets RESPONSE_BACK instead.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        setResult(RESPONSE_BACK, intent);
        finish();
    }
}
