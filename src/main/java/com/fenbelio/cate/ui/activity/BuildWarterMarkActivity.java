/*
 * Lets the user lay stickers and text over a chosen photo, then renders the composed area and
 * writes it back over the same image file. The photo sits in an ImageView beneath a transparent
 * WebView that loads a bundled page. Java talks to the page through callJSfunction, and the page
 * talks back through the inner WebRequestHandler, registered under the name "wm". A sticker
 * fragment and a text fragment share one frame and are switched by showing one and hiding the
 * other. onCreate must run initView before resizeView and initWebview, because both use the views
 * that initView looks up.
 */
package com.fenbelio.cate.ui.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvirix.frwe.MFragment;
import com.belvirix.frwe.MFragmentActivity;
import com.belvirix.frwe.utils.GsonUtils;
import com.belvirix.frwe.utils.ImageUtils;
import com.belvirix.frwe.utils.PhoneUtils;
import com.belvirix.frwe.utils.ToastUtils;
import com.fenbelio.cate.R;
import com.fenbelio.cate.ui.fragment.WmStrickerFragment;
import com.fenbelio.cate.ui.fragment.WmTextFragment;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BuildWarterMarkActivity extends MFragmentActivity implements View.OnClickListener {
	/**
	 * Aspect ratio of the editable area; it travels inside the start Intent, which is why it is
	 * Serializable.
	 */
	public static enum Scale implements Serializable {
		SCALE_1_1, SCALE_3_4
	}

	/**
	 * Starts the editor with request code 3. On "next" the caller gets RESULT_OK with "filepath"
	 * holding the same path it passed in, because the edited image replaces that file.
	 */
	public static void newInstanceForResult(Activity c, String imgPath, Scale scale) {
		Intent intent = new Intent(c, BuildWarterMarkActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		Bundle bundle = new Bundle();
		bundle.putString("imgPath", imgPath);
		bundle.putSerializable("scale", scale);
		intent.putExtras(bundle);
		c.startActivityForResult(intent, 3);
	}

	protected Handler mHandler = new Handler();

	private ImageView wmimg;

	private WebView wmweb;

	private RelativeLayout wmc, wmcontainer;

	private FragmentManager fragmentManager;

	/**
	 * Index 0 is the sticker fragment and index 1 the text fragment, matching the indexes onClick
	 * passes to setCurrentFragment.
	 */
	private List<MFragment> fgs = new ArrayList<MFragment>();

	private TextView icon_sticker, icon_text;

	private Drawable sticker, text, sticker_checked, text_checked;

	/**
	 * Grows by 90 on each tap with no wrap-around, so five taps give 450, which setRotation draws
	 * the same as 90.
	 */
	private int rotateDegree = 0;

	private String imgPath;

	private Scale scale;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_build_warter_mark);
		Bundle bundle = getIntent().getExtras();
		imgPath = bundle.getString("imgPath");
		scale = (Scale) bundle.getSerializable("scale");
		initView();
		resizeView();
		initWebview();
		initActionBar();
		initFragment();
		setCurrentFragment(0);
	}

	private void initView() {
		wmcontainer = (RelativeLayout) findViewById(R.id.wmcontainer);
		wmc = (RelativeLayout) findViewById(R.id.wmcontainer_n);
		wmimg = (ImageView) findViewById(R.id.wmimg);
		wmweb = (WebView) findViewById(R.id.wm);
		FrameLayout layout = (FrameLayout) findViewById(R.id.fragment);

		icon_sticker = (TextView) findViewById(R.id.icon_sticker);
		icon_text = (TextView) findViewById(R.id.icon_text);

		Button btn_next = (Button) findViewById(R.id.next);

		sticker = getResources().getDrawable(R.drawable.paster);
		sticker_checked = getResources().getDrawable(R.drawable.paster_checked);
		text = getResources().getDrawable(R.drawable.label);
		text_checked = getResources().getDrawable(R.drawable.label_checked);

		sticker.setBounds(0, 0, sticker.getMinimumWidth(), sticker.getMinimumHeight());
		sticker_checked.setBounds(0, 0, sticker_checked.getMinimumWidth(), sticker_checked.getMinimumHeight());
		text.setBounds(0, 0, text.getMinimumWidth(), text.getMinimumHeight());
		text_checked.setBounds(0, 0, text_checked.getMinimumWidth(), text_checked.getMinimumHeight());

		wmimg.setImageResource(R.drawable.cate_show_default);
		wmimg.setImageBitmap(BitmapFactory.decodeFile(imgPath));

		icon_sticker.setOnClickListener(this);
		icon_text.setOnClickListener(this);
		findViewById(R.id.icon_rotate).setOnClickListener(this);

		btn_next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Rendering and saving finish synchronously before the result is set, so the
				// caller reads a file that has already been overwritten.
				createViewBitmap(wmc);
				Intent intent = new Intent();
				intent.putExtra("filepath", imgPath);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});
	}

	private void resizeView() {
		{// 重设wmcontainer的大小
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// The outer container becomes a square, one screen width on each side.
			layoutParams.height = PhoneUtils.getScreenWidth();
			layoutParams.width = PhoneUtils.getScreenWidth();
			wmcontainer.setLayoutParams(layoutParams);
		}
		{// 重设wmc的大小
			if (scale == Scale.SCALE_1_1) {
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				layoutParams.width = PhoneUtils.getScreenWidth();
				layoutParams.height = PhoneUtils.getScreenWidth();
				wmc.setLayoutParams(layoutParams);
			} else if (scale == Scale.SCALE_3_4) {
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				layoutParams.height = PhoneUtils.getScreenWidth();
				// Height stays at screen width and width is three quarters of it; the division
				// truncates first, so 1080 gives 270*3 = 810, and 1082 also gives 810.
				layoutParams.width = (layoutParams.height / 4) * 3;
				wmc.setLayoutParams(layoutParams);
			}
		}
	}

	private void initActionBar() {
		ActionBar actionbar = getActionBar();
		if (actionbar != null) {
			actionbar.setCustomView(R.layout.actionbar_layout_subpage_with_title);
			actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM); // 不显示logo
			actionbar.setDisplayShowCustomEnabled(true);
			RelativeLayout actionview = (RelativeLayout) actionbar.getCustomView();
			TextView title = (TextView) actionview.findViewById(R.id.title);
			title.setText("添加水印");
			actionview.findViewById(R.id.back).setOnClickListener(this);
		}
	}

	private void initFragment() {
		fgs.add(WmStrickerFragment.newInstance());
		fgs.add(WmTextFragment.newInstance());
		// 初始化FragmentManager
		fragmentManager = getSupportFragmentManager();
		// 初始化布局
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		// All fragments go into the manager in one transaction; they must be added before
		// setCurrentFragment can show or hide them.
		for (int i = 0; i < fgs.size(); ++i) {
			fragmentTransaction.add(R.id.fragment, fgs.get(i));
		}
		fragmentTransaction.commit();
	}

	/**
	 * Shows only the fragment at index and hides every other one; an index outside 0..size-1 hides
	 * them all.
	 */
	private void setCurrentFragment(int index) {
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		for (int i = 0; i < fgs.size(); ++i) {
			if (i == index) {
				fragmentTransaction.show(fgs.get(i));
			} else {
				fragmentTransaction.hide(fgs.get(i));
			}
		}
		fragmentTransaction.commit();
	}

	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	private void initWebview() {
		wmweb.getSettings().setJavaScriptEnabled(true);
		wmweb.loadUrl("file:///android_asset/wm/wm.html");
		// Exposes WebRequestHandler to page scripts as the global object wm.
		wmweb.addJavascriptInterface(new WebRequestHandler(), "wm");
		wmweb.getSettings().setUseWideViewPort(false);
		// Fully transparent, so views behind the WebView stay visible.
		wmweb.setBackgroundColor(0x00000000);
		wmweb.getSettings().setSupportZoom(false);
		wmweb.getSettings().setBuiltInZoomControls(false);
		wmweb.setInitialScale(100);
		wmweb.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
			}
		});
		wmweb.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every navigation stays inside this WebView instead of being handed to another
				// app.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// 页面加载完成后把容器尺寸和屏幕密度传给页面
				HashMap<String, Object> map = new HashMap<String, Object>();
				// Sends the container's measured size in pixels, plus the display density, so the
				// page can size its layer; this runs once per finished page load.
				map.put("width", wmcontainer.getWidth());
				map.put("height", wmcontainer.getHeight());
				map.put("dpi", c.getResources().getDisplayMetrics().density);
				callJSfunction("setContainerSize", GsonUtils.toJson(map));
			}
		});
	}

	private class WebRequestHandler {
		// this is the callback handler in java part
		@JavascriptInterface
		public void toastMsg(String msg) {
			ToastUtils.showShortTimeMsg(msg);
		}

		@JavascriptInterface
		public void wmclick(final String index) {
			mHandler.post(new Runnable() {

				@Override
				public void run() {

					AlertDialog.Builder b = new AlertDialog.Builder(c);
					// Cancel has no listener, so dismissing leaves the sticker in place; only
					// confirming sends deleteWm with a body such as {"id":"3"}.
					b.setTitle("删除当前贴纸？").setNegativeButton("取消", null);
					b.setPositiveButton("删除", new android.content.DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							Map<String, String> map = new HashMap<String, String>();
							map.put("id", index);
							String jsonp = GsonUtils.toJson(map);

							callJSfunction("deleteWm", jsonp);
						}
					});
					b.show();
				}
			});
		}
	}

	/**
	 * 请求JavaScript在浏览器中执行一个函数调用，携带一个字符串参数
	 * @param fnName
	 * @param jsonStr
	 */
	public void callJSfunction(String fnName, String jsonStr) {
		// A null argument becomes an empty one. The text is wrapped in single quotes, so deleteWm
		// with {"id":"3"} loads javascript:deleteWm('{"id":"3"}') and the page receives it as a
		// string.
		if (jsonStr == null)
			jsonStr = "";
		wmweb.loadUrl("javascript:" + fnName + "('" + jsonStr + "')");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.icon_sticker:
			// The tapped tab gets its checked icon and the other tab its plain one; these
			// drawables show only because initView gave them bounds.
			icon_sticker.setCompoundDrawables(sticker_checked, null, null, null);
			icon_text.setCompoundDrawables(text, null, null, null);
			setCurrentFragment(0);
			break;
		case R.id.icon_text:
			icon_sticker.setCompoundDrawables(sticker, null, null, null);
			icon_text.setCompoundDrawables(text_checked, null, null, null);
			setCurrentFragment(1);
			break;
		case R.id.icon_rotate:
			rotateDegree += 90;
			wmimg.setRotation(rotateDegree);
			break;

		default:
			break;
		}
	}

	/**
	 * Draws v at its current on-screen size into an ARGB_8888 bitmap, then scales and center-crops
	 * it to 720 pixels wide with the height kept in proportion. The result overwrites imgPath at
	 * quality 100. v must already be laid out, since its width is a divisor and its size sets the
	 * bitmap size.
	 */
	public void createViewBitmap(View v) {

		int desWidth = 720;
		// Keeps the aspect ratio of v: an 810x1080 view gives 1080*720/810 = 960, and a 1080x1080
		// view gives 720.
		int desHeight = v.getHeight() * desWidth / v.getWidth();

		Bitmap bm = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bm);
		v.draw(canvas);

		try {
			ImageUtils.saveImage(imgPath, ThumbnailUtils.extractThumbnail(bm, desWidth, desHeight), 100);
		} catch (IOException e) {
			// A failed save is only logged; the caller still sets RESULT_OK and finishes.
			e.printStackTrace();
		}
	}

}
