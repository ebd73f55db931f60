/*
 * Wraps a WebView inside a swipe-to-refresh layout and keeps a loading dialog up until a page
 * finishes. Construction inflates the layout, turns on JavaScript, DOM storage, database and
 * app-cache support, and starts the refresh spinner. setUrl loads a page and stores the url that a
 * later pull reloads. Each finished page dismisses the dialog, stops the spinner and calls the
 * listener, and each pull also calls it, so setListener must be called before the first page
 * completes. setRequestHandler exposes native objects to page script, and callJSfunction calls
 * into the page from Java.
 */
package com.fenbelio.cate.ui.view;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.fenbelio.cate.R;

public class MWebView extends FrameLayout {
    /**
     * Holds the last value given to setUrl; refrashWeb reloads it.
     */
    private String             url;
    private WebView            webview;
    private LinearLayout       rootview;
    private SwipeRefreshLayout refreshLayout;
    private MWebViewListener   listener;
    /**
     * Created and shown in init, and dismissed in onPageFinished.
     */
    private ProgressDialog     dialog;

    public MWebView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public MWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public MWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootview = (LinearLayout) vi.inflate(R.layout.custom_webview, null);
        addView(rootview);
        initWebview();
        dialog = new ProgressDialog(context);
        // show() runs first so the dialog is already created and its own setup does not replace
        // the custom loading layout set next.
        dialog.show();
        dialog.setContentView(R.layout.loading_animation);
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    private void initWebview() {
        webview = (WebView) rootview.findViewById(R.id.webview);
        WebSettings setting = webview.getSettings();
        setting.setJavaScriptEnabled(true);
        setting.setAppCacheEnabled(true);
        setting.setAppCachePath("/data/data/com.fenbelio.cate/cache");
        setting.setDatabaseEnabled(true);
        setting.setDomStorageEnabled(true);
        setting.setBuiltInZoomControls(false);

        // Scroll bars are drawn over the content at the view's edge instead of taking space inside
        // the padding.
        webview.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

        webview.setWebChromeClient(new WebChromeClient() {
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {

                return super.onJsAlert(view, url, message, result);
            }
        });

        webview.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every navigation, including links tapped in the page, is loaded in this same
                // WebView; returning true marks the URL as handled here.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // Runs on every finished load; after the first time, dismiss acts on a dialog that
                // is already closed.
                dialog.dismiss();
                refreshLayout.setRefreshing(false);
                listener.onPageFinished(view, url);
            }
        });

        refreshLayout = (SwipeRefreshLayout) rootview.findViewById(R.id.refresh_view);
        refreshLayout.setColorSchemeResources(R.color.main_apricot, R.color.main_grey, R.color.main_orange, R.color.main_yellow);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The reload starts before the listener is told about the refresh.
                refrashWeb();
                listener.onRefresh();
            }
        });
        // The spinner starts visible so it shows during the first load; onPageFinished turns it
        // off.
        refreshLayout.setRefreshing(true);

    }

    private void refrashWeb() {
        // Loading empty HTML first blanks the view, so old content does not stay visible while
        // cache, form data and history are cleared and url is fetched again.
        webview.loadDataWithBaseURL("", "", "text/html", "utf-8", null);
        webview.clearCache(true);
        webview.clearFormData();
        webview.clearHistory();
        webview.loadUrl(url);
    }

    public void setUrl(String url) {
        this.url = url;
        webview.loadUrl(url);
    }

    public void setListener(MWebViewListener listener) {
        this.listener = listener;
    }

    public void setRequestHandler(Object handler, String name) {

        // The handler's methods become callable from page JavaScript under the given name.
        webview.addJavascriptInterface(handler, name);
    }

    public void callJSfunction(String fnName, String jsonStr) {
        if (jsonStr == null)
            jsonStr = "";
        // keep the argument inside the single-quoted JS string literal
        jsonStr = jsonStr.replace("\\", "\\\\").replace("'", "\\'");
        // Backslashes are doubled before quotes are escaped; otherwise the backslash put in front
        // of each quote would be doubled too and the quote would end the literal. Example: fnName
        // addImg and {"f":"a'b"} give javascript:addImg('{"f":"a\'b"}'), and null becomes ''.
        webview.loadUrl("javascript:" + fnName + "('" + jsonStr + "')");
    }

    /**
     * onRefresh fires after a pull has started the reload; onPageFinished fires on every finished
     * page load.
     */
    public interface MWebViewListener {
        void onRefresh();

        void onPageFinished(WebView view, String url);
    }
}
