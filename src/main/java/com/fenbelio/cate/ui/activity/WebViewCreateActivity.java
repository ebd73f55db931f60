/*
 * Hosts a fixed article-editor web page in a WebView with JavaScript enabled, and exposes a bridge
 * object named fn to it. The page calls the bridge to show a toast, to switch which of three
 * toolbars is visible, or to open an image picker. The picker's result goes back to the page by
 * loading a javascript: URL through callJSfunction. Links on the page's own host stay in the
 * WebView, and any other link is handed to an external app. A theme chooser dialog opens as soon
 * as the views are set up. initData must set url before initView, since loadUrl and isPageHost
 * read it.
 */
package com.fenbelio.cate.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.belvirix.frwe.MActivity;
import com.belvirix.frwe.utils.PhoneUtils;
import com.belvirix.frwe.utils.ToastUtils;
import com.fenbelio.cate.R;
import com.fenbelio.cate.ui.adapter.FoodArticlaThemeAdapter;

import java.util.ArrayList;

public class WebViewCreateActivity extends MActivity  {


	private Button btn_choose_model;

	private WebView webview;
	private String url;
	private Button btn;
	private ProgressBar progress;
	private MActivity aty;
	private ClickListener clickListener;
	/**
	 * Created with the activity on the main thread, so runnables posted to it run where views may
	 * be touched; the bridge methods rely on this.
	 */
	protected Handler mHandler = new Handler();

	private LinearLayout tools_normal,tools_text,tools_image;
	
	public static void newInstance(Context context) {
		Intent intent = new Intent(context, WebViewCreateActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_CLEAR_TASK);
		Bundle bundle = new Bundle();
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview_create);

		initData();
	}



	/**
	 * Expects url and clickListener to be set already, which initData does before calling it.
	 */
	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	private void initView() {
		progress=(ProgressBar)findViewById(R.id.progress);
		webview = (WebView) findViewById(R.id.webview);
		WebSettings ws = webview.getSettings();
		ws.setJavaScriptEnabled(true);
		webview.loadUrl(url);
		// Exposes the bridge to the page as window.fn, the name the page scripts use to call the
		// bridge methods.
		webview.addJavascriptInterface(new WebRequestHandler(), "fn");//不要对接口对象使用混淆(方法名要与页面中定义对应)
		webview.setWebChromeClient(new WebChromeClient() {
		     public void onProgressChanged(WebView view, int newProgress) {
				 // At 100 the bar hides; any lower value makes it visible again and sets the
				 // value, e.g. 40 shows the bar at 40.
				 if (newProgress == 100) {  
			            progress.setVisibility(View.GONE);//加载完网页进度条消失  
			        } else {  
			            if (progress.getVisibility() == View.GONE)//开始加载网页时显示进度条  
			                progress.setVisibility(View.VISIBLE);  
			            progress.setProgress(newProgress);//设置进度值  
			        }  
		    	 super.onProgressChanged(view, newProgress);
		     }
		});
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every branch returns true, so the WebView never loads a link by itself:
				// same-host http(s) links are loaded into it explicitly, and all others go to an
				// ACTION_VIEW intent.
				Uri target = Uri.parse(url);
				if (isPageHost(target)) {
					view.loadUrl(url);
					return true;
				}
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, target));
				} catch (ActivityNotFoundException e) {
					// 没有可打开该链接的应用
				}
				return true;
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}
		});
		
		btn_choose_model = (Button) findViewById(R.id.btn_choose_model);
		tools_normal = (LinearLayout) findViewById(R.id.tools_normal);
		tools_text = (LinearLayout) findViewById(R.id.tools_text);
		tools_image = (LinearLayout) findViewById(R.id.tools_image);
		btn_choose_model.setOnClickListener(clickListener);
		
		popWindow();
	}

	/**
	 * True only when the target's host matches the page's host, ignoring case, and the scheme is
	 * http or https; e.g. a link on the page's own host over https passes, while a tel: link has
	 * no host and fails.
	 */
	private boolean isPageHost(Uri target) {
		String scheme = target.getScheme();
		String host = target.getHost();
		String pageHost = Uri.parse(url).getHost();
		return host != null && pageHost != null && host.equalsIgnoreCase(pageHost)
				&& ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme));
	}

	private void initData() {


		clickListener = new ClickListener();
		url = "http://server.example/cate/page/app/createFoodArticle/createFoodArticle.html";
		aty = this;
		initView();
	}



	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Back first walks the WebView history; only when there is none left does it fall through
		// to the default back handling. Any other key returns false without reaching super.
		if (keyCode == KeyEvent.KEYCODE_BACK && webview.canGoBack()) {
			webview.goBack();
			result = true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK && !webview.canGoBack()) {
			onBack();
			result = super.onKeyDown(keyCode, event);

		}
		
		return result;
	}

	private void onBack() {
		
	}




	@Override  
	protected void onActivityResult(int requestCode, int resultCode, Intent result) {  
	  super.onActivityResult(requestCode, resultCode, result);  
	  // Request code 10 is the image picker started from getImage (MActivity keeps 0-2).
	  if (Activity.RESULT_OK == resultCode && requestCode == 10) {  
	    // Only reached for a successful pick with the request code getImage uses; the result is
	    // then expected to carry a data Uri.
	    Uri uri = result.getData();  
	    String fileName = uri.getPath();  
	    System.out.println("file path:"+"------>"+fileName);
	    callJSfunction("setImage", "file:///android_asset/icon.jpg");
	  }  
	}
	private class ClickListener implements android.view.View.OnClickListener {  
		 
		 @Override  
		 public void onClick(View v) {  
		 }  
	}
	
	
    /**
     * Null or empty data becomes an empty string.
     */
    public void callJSfunction(String fnName, String data) {
    	if(data==null || "".equals(data)) { data = "";    	}
    	// 转义后再放入JS字符串参数中
    	data = data.replace("\\", "\\\\").replace("'", "\\'");
    	
        webview.loadUrl("javascript:" + fnName + "('" + data + "')");
    }

	/**
	 * Bridge methods run on a WebView background thread, so every method that changes views posts
	 * its work to mHandler.
	 */
	private class WebRequestHandler {
		@JavascriptInterface
		public void toastMsg(String msg) {
			ToastUtils.showShortTimeMsg(msg);
		}
		@JavascriptInterface
        public void showTextTools() {  
			mHandler.post(new Runnable() {  
                public void run() { 
                		// Each show call leaves exactly one of the three toolbars visible; the
                		// others go INVISIBLE and keep their layout space.
                		tools_normal.setVisibility(View.INVISIBLE);
                		tools_text.setVisibility(View.VISIBLE);
                		tools_image.setVisibility(View.INVISIBLE);
                    }  
            });  
        }  
		
		@JavascriptInterface
        public void showImageTools() {  
			mHandler.post(new Runnable() {  
                public void run() { 
                		tools_normal.setVisibility(View.INVISIBLE);
                		tools_text.setVisibility(View.INVISIBLE);
                		tools_image.setVisibility(View.VISIBLE);
                    }  
            });  
        }  
		@JavascriptInterface
        public void showNormalTools() {  
			
			mHandler.post(new Runnable() {  
                public void run() { 
                		tools_normal.setVisibility(View.VISIBLE);
                		tools_text.setVisibility(View.INVISIBLE);
                		tools_image.setVisibility(View.INVISIBLE);
                    }  
            });  
        }  
		@JavascriptInterface
        public void getImage() {  
			
			mHandler.post(new Runnable() {  
                public void run() { 
                	 
				    Intent it_sdcard = new Intent();
				    it_sdcard.setType("image/*");
				    it_sdcard.setAction(Intent.ACTION_GET_CONTENT);  
				    // Request code 10 is the one onActivityResult matches before calling the page
				    // back.
				    startActivityForResult(it_sdcard, 10);
                    }  
            });  
        }  
		
	}
	
	@SuppressLint("InflateParams")
	private void popWindow(){
		 final Dialog dialog = new Dialog(c);
		 
		 // 获取布局
		 LayoutInflater inflater = LayoutInflater.from(c); 
		 View view = inflater.inflate(R.layout.popwindow_theme_chooser, null); 
		 
		 // view设置大小
		 LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
         dialog.addContentView(view, layoutParams);
         
         // 获取内部元素
		 Button btn_sure = ((Button)dialog.findViewById(R.id.btn_sure));
		 ListView theme_list = ((ListView)dialog.findViewById(R.id.theme_list));
		 ArrayList<String> list = new ArrayList<String>();
		 // The list holds the five strings "0" to "4".
		 for(int i=0; i<5; i++) list.add(i+"");
		 FoodArticlaThemeAdapter adapter = new FoodArticlaThemeAdapter(inflater, list);
		 theme_list.setAdapter(adapter);
         
		 // dialog显示
         dialog.show();  
           
		 // Attributes are changed after show(): the window is set to 95% of the screen in each
		 // direction (e.g. 1080 px wide gives 1026), with alpha 0.8.
		 WindowManager.LayoutParams params =dialog.getWindow().getAttributes(); //获取对话框当前的参值  
		 params.width= (int) (PhoneUtils.getScreenWidth()*0.95); //宽度  
		 params.height= (int) (PhoneUtils.getScreenHeight()*0.95); //高度  
		 params.alpha=0.8f;   //透明度  
		 dialog.getWindow().setAttributes(params); 
		 
		 // 监听器
		 btn_sure.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		 });
	}
	
}
