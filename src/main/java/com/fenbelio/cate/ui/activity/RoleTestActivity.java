/*
 * Runs a role quiz in a local HTML page and returns the role the page picks. onCreate sets up the
 * title bar and the web view, which loads a page from the app's assets and registers
 * WebRequestHandler under the name role. After the page loads, the activity passes it a server
 * base URL through setUrl. When the page calls selectRole, the choice moves to the main thread, is
 * returned under REP_ROLE_TEST with the extra key role, and the screen closes.
 */
package com.fenbelio.cate.ui.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvirix.frwe.MActivity;
import com.belvirix.frwe.utils.L;
import com.fenbelio.cate.R;
import com.fenbelio.cate.ui.view.MWebView;

public class RoleTestActivity extends MActivity {

    /**
     * Request code the caller sees in onActivityResult alongside REP_ROLE_TEST.
     */
    public static final int REQ_ROLE_TEST = 10;
    public static final int REP_ROLE_TEST = 11;
    /**
     * Extra key under which the chosen role string is returned.
     */
    public static final String RES_ROLE_TEST = "role";

    /**
     * Created with the activity on the main thread, so runnables posted to it run on that thread.
     */
    protected Handler handler = new Handler();
    private MWebView blowser;

    public static void newInstance(Activity activity) {
        Intent intent = new Intent(activity, RoleTestActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        Bundle bd = new Bundle();
        intent.putExtras(bd);
        activity.startActivityForResult(intent, REQ_ROLE_TEST);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_role_test);
        initActionbar();
        initView();
    }


    public class WebRequestHandler {
        @JavascriptInterface
        public void selectRole(final String role) {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    L.i(role);
                    Intent intent = new Intent();
                    intent.putExtra(RES_ROLE_TEST, role);
                    RoleTestActivity.this.setResult(REP_ROLE_TEST, intent);
                    RoleTestActivity.this.finish();
                }
            });
        }
    }


    private void initView() {

        String url = "file:///android_asset/page_test/test_template.html";

        blowser = (MWebView) findViewById(R.id.role_select_blower);
        blowser.setUrl(url);

        blowser.setRequestHandler(new WebRequestHandler(), "role");

        blowser.setListener(new MWebView.MWebViewListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Passes the server base URL to the page's setUrl function only once the page has
                // loaded, when its scripts are available.
                blowser.callJSfunction("setUrl", "http://api.example/app/");
            }
        });
    }

    /**
     * 初始化标题栏
     */
    private void initActionbar() {
        ActionBar actionbar = getActionBar();
        if (actionbar != null) {
            actionbar.setCustomView(R.layout.actionbar_layout_subpage_with_title);
            actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionbar.setDisplayShowCustomEnabled(true);
            RelativeLayout view = (RelativeLayout) actionbar.getCustomView();
            TextView title = (TextView) view.findViewById(R.id.title);
            title.setText(R.string.title_role_test);
            ImageView back = (ImageView) view.findViewById(R.id.back);
            back.setOnClickListener(titleBtnClick);
        }
    }

    private View.OnClickListener titleBtnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.back:
                    // The title-bar back behaves like the system back key, so the caller gets no
                    // REP_ROLE_TEST result.
                    onBackPressed();
                    break;
            }
        }
    };

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.finish();
    }
}
