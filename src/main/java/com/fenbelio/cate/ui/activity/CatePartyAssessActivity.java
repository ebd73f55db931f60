/*
 * Hosts a bundled HTML page in an MWebView for the item whose id arrives in the start Intent.
 * After each page load the page receives a base address and that id. The page calls back through
 * the "assess" interface to show toasts, open a user's profile and report whether its detail layer
 * is open. That reported state decides whether back closes the layer inside the page or leaves the
 * activity.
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
import com.belvirix.frwe.utils.ToastUtils;
import com.fenbelio.cate.R;
import com.fenbelio.cate.ui.view.MWebView;

public class CatePartyAssessActivity extends MActivity implements View.OnClickListener {
	public static void newInstance(Activity c, String id) {
		Intent intent = new Intent(c, CatePartyAssessActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		Bundle bundle = new Bundle();
		bundle.putString("id", id);
		intent.putExtras(bundle);
		c.startActivity(intent);
	}

	protected Handler mHandler = new Handler();

	private String id;
	private MWebView blowser;
	/**
	 * Set only by the page through setFlag; true while the page reports its detail layer as open.
	 */
	private boolean isOpen = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_assess);

		initActionbar();

		initUI();
	}

	private void initActionbar() {
		ActionBar actionbar = getActionBar();
		if (actionbar != null) {
			actionbar.setCustomView(R.layout.actionbar_layout_subpage_with_title);
			actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM); // 不显示logo
			actionbar.setDisplayShowCustomEnabled(true);
			RelativeLayout actionview = (RelativeLayout) actionbar.getCustomView();
			TextView title = (TextView) actionview.findViewById(R.id.title);
			title.setText(R.string.title_show_assess);
			ImageView back = (ImageView) actionview.findViewById(R.id.back);
			back.setOnClickListener(this);
		}
	}

	private void initUI() {
		id = getIntent().getExtras().getString("id");
		String url = "file:///android_asset/cate_party_assess/cate_party_assess.html";
		blowser = (MWebView) findViewById(R.id.webview);
		blowser.setUrl(url);
		blowser.setListener(new MWebView.MWebViewListener() {

			@Override
			public void onRefresh() {}

			@Override
			public void onPageFinished(WebView view, String url) {
				// Runs on every finished load, and the base address is always sent before the id.
				blowser.callJSfunction("setUrl", "http://food-host.example/cate/");
				blowser.callJSfunction("setId", id);
			}
		});
		blowser.setRequestHandler(new WebRequestHandler(), "assess");
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back:
			// The toolbar back button behaves like the hardware back key in onBackPressed.
			if (isOpen) {
				blowser.callJSfunction("close", "");
			} else
				finish();

			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		if (isOpen) {
			blowser.callJSfunction("close", "");
		} else {
			super.onBackPressed();
		}
	}

	private class WebRequestHandler {
		@JavascriptInterface
		public void toastMsg(final String msg) {
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					ToastUtils.showShortTimeMsg(msg);
				}
			});
		}

		@JavascriptInterface
		public void userIconClick(final String userId) {
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					// A non-numeric userId makes parseLong throw NumberFormatException on the main
					// thread.
					long id = Long.parseLong(userId);
					UserCenterActivity.newInstance(CatePartyAssessActivity.this, id);
				}
			});
		}

		@JavascriptInterface
		public void setFlag(final String flag) {
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					// "0" 表示页面打开了详情层，"1" 表示已关闭
					if (flag.equals("0")) {
						isOpen = true;
					} else if (flag.equals("1")) {
						isOpen = false;
					}
				}
			});
		}
	}
}
