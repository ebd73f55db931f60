/*
 * Shows the raider web page in a WebView with pull-to-refresh, a progress bar and a two-way
 * JavaScript bridge. initUI sets up the action bar, fixes the page address, then initWebview
 * configures the WebView, loads the page and wires the clients. Links with the same scheme, host
 * and port as the page stay in the WebView, and others go to an external app. Page scripts call
 * native code through the object "fn", and callJSfunction calls page functions back.
 */
package com.fenbelio.cate.ui.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvirix.frwe.MActivity;
import com.belvirix.frwe.utils.ToastUtils;
import com.fenbelio.cate.R;

/**
 * 创建美食攻略
 */
public class BuildFoodRaiderActivity extends MActivity implements View.OnClickListener {

    private WebView webview;
    private String url;
    private ProgressBar progress;

    /**
     * Created with the activity on the main thread, so Runnables posted from the JavaScript bridge
     * run on the UI thread.
     */
    protected Handler mHandler = new Handler();

    public static void newInstance(Activity c) {
        Intent i = new Intent(c, BuildFoodRaiderActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        Bundle bd = new Bundle();
        // The bundle is empty; this screen needs no extras.
        i.putExtras(bd);
        c.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_food_raider);

        initUI();

    }

    private void initUI() {
        initActionbar();

        // Must run before initWebview, which loads url and compares every clicked link against it.
        getUrl();

        initWebview();
    }

    private void initActionbar() {
        ActionBar actionbar = getActionBar();
        if (null != actionbar) {
            actionbar.setCustomView(R.layout.actionbar_layout_subpage_with_title);
            actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionbar.setDisplayShowCustomEnabled(true);

            RelativeLayout actionview = (RelativeLayout) actionbar.getCustomView();

            TextView title = (TextView) actionview.findViewById(R.id.title);
            title.setText(getResources().getString(R.string.title_create_food_raider));

            ImageView back = (ImageView) actionview.findViewById(R.id.back);
            back.setOnClickListener(this);

        }
    }

    /** 参数地址 */
    private void getUrl() {
        // 设置远程地址
        url = "http://192.168.253.1:8080/Web/page/app/foodring_raiders/raider.html";
    }

    @SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
    private void initWebview() {
        webview = (WebView) findViewById(R.id.webview);
        progress = (ProgressBar) findViewById(R.id.progress);

        // webview设置
        WebSettings setting = webview.getSettings();
        setting.setJavaScriptEnabled(true);
        setting.setDefaultFontSize(16);

        // 加载链接
        refrashWeb();
        // 注入交互对象
        webview.addJavascriptInterface(new WebRequestHandler(), "fn");
        // 监听进度条
        webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {

                // The bar hides at 100, and any lower value makes it visible again, so each reload
                // shows it anew.
                if (newProgress == 100) {
                    progress.setVisibility(View.GONE);
                } else {
                    if (progress.getVisibility() == View.GONE) {
                        progress.setVisibility(View.VISIBLE);
                    }
                    progress.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        });

        webview.setWebViewClient(new WebViewClient() {
            // 重写该方法，站内链接在本应用内打开，其他链接交给系统浏览器
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Both branches return true, so the WebView never navigates on its own;
                // same-origin links are loaded explicitly.
                if (isRaiderPage(url)) {
                    view.loadUrl(url);
                } else {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        // 没有可打开该链接的应用
                    }
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Stops the refresh spinner started at the end of initWebview or by a swipe.
                refreshLayout.setRefreshing(false);
            }
        });

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_view);

        refreshLayout
                .setColorSchemeResources(R.color.main_apricot, R.color.main_grey, R.color.main_orange, R.color.main_yellow);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refrashWeb();
                // After each swipe reload, the page function mAlert is also called with a fixed
                // text through callJSfunction.
                callJSfunction("mAlert", "我是从android发来的数据");
            }
        });
        // Shows the spinner for the first load; onPageFinished turns it off.
        refreshLayout.setRefreshing(true);
    }

    private SwipeRefreshLayout refreshLayout;

    /** 判断链接是否与攻略页面同源 */
    private boolean isRaiderPage(String target) {
        // Ports must match exactly: a link on the same host with no explicit port gets -1 from
        // getPort and differs from the page's explicit port, so it opens externally.
        Uri base = Uri.parse(url);
        Uri uri = Uri.parse(target);
        return base.getScheme() != null && base.getScheme().equalsIgnoreCase(uri.getScheme())
                && base.getHost() != null && base.getHost().equalsIgnoreCase(uri.getHost())
                && base.getPort() == uri.getPort();
    }

    /** 刷新webview数据 */
    private void refrashWeb() {
        // Blanks the current page at once, then clears the cache, form data and back history so
        // the reload fetches a fresh copy.
        webview.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
        webview.clearCache(true);
        webview.clearFormData();
        webview.clearHistory();

        webview.loadUrl(url);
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
     * Backslashes are escaped first so the added escapes are not doubled; null becomes an empty
     * string. Example: "it's" becomes it\'s, giving javascript:mAlert('it\'s'). fnName is inserted
     * as is.
     */
    public void callJSfunction(String fnName, String jsonStr) {
        String params = jsonStr;
        if (jsonStr == null) {
            params = "";
        }
        // 转义参数，防止其跳出单引号字符串
        params = params.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
        String cmd = "javascript:" + fnName + "('" + params + "')";
        webview.loadUrl(cmd);
    }

    /**
     * 提供给网页端调用的方法
     */
    private class WebRequestHandler {

        @JavascriptInterface
        public void toastMsg(final String msg) {
            // Bridge methods run on a WebView background thread, so the toast is posted to the
            // main-thread handler.
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    ToastUtils.showShortTimeMsg(msg);
                }
            });
        }
    }

}
