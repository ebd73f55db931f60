/*
 * Settings screen that turns push delivery on or off, shows and clears the cache size, and checks
 * for app updates. Push state lives in the "is_push" preference: initView reads it once, and
 * pushSwitch rewrites it whenever the switch changes. Cache work runs through doAsync, where the
 * background step measures or clears the cache and onPost updates the size label; clearing then
 * starts a fresh size read. The update check posts the current version and, when the response code
 * is accepted, opens a dialog that hands the parsed update info to AppContext.doUpdateApp.
 */
package com.fenbelio.cate.ui.activity;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.afollestad.materialdialogs.MaterialDialog;
import com.belvirix.frwe.AppManager;
import com.belvirix.frwe.MFragmentActivity;
import com.belvirix.frwe.ui.dialog.CircleProgress;
import com.belvirix.frwe.ui.view.switchbutton.SwitchButton;
import com.belvirix.frwe.utils.FileUtil;
import com.belvirix.frwe.utils.GsonUtils;
import com.belvirix.frwe.utils.L;
import com.belvirix.frwe.utils.ToastUtils;
import com.belvirix.frwe.utils.async.AsyncTaskCallable;
import com.belvirix.frwe.utils.async.IProgressListener;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.fenbelio.cate.AppContext;
import com.fenbelio.cate.R;
import com.fenbelio.cate.bean.BaseField;
import com.fenbelio.cate.bean.item.AppUpdateInfo;
import com.fenbelio.cate.module.AsyncHttpHelper;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * @Description:设置页面
 */
public class SettingActivity extends MFragmentActivity {

	/**
	 * Shows the formatted cache size. It is written only from setCacheSize's onPost, so it keeps
	 * the layout's text until the first background read finishes.
	 */
	private TextView txvCacheSize;
	/* 进度弹框 */
	private CircleProgress mDialog;

	/**
	 * Starts this screen with an empty extras bundle; onCreate reads no extras.
	 */
	public static void newInstance(Context context) {

		Intent intent = new Intent(context, SettingActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);

		// Bundle
		Bundle bundle = new Bundle();
		intent.putExtras(bundle); // 放入intent中

		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		initActionbar();
		initView();
	}

	private void initView() {
		findViewById(R.id.setting_push).setOnClickListener(onClickListener);
		SwitchButton sthPush = (SwitchButton) findViewById(R.id.setting_push_switch);
		// Defaults to true when the key has never been written, so push counts as on until the
		// user turns it off.
		boolean isPush = AppContext.getInstance().getSettingSharedPreferences().getBoolean("is_push", true);
		L.i(isPush);
		// The checked state is set before the next line attaches the listener, so restoring the
		// saved value does not call pushSwitch or show its toast. If the two lines were swapped,
		// push would be re-applied and the toast shown every time the screen opens.
		if (isPush) sthPush.setChecked(true); else sthPush.setChecked(false);
		sthPush.setOnCheckedChangeListener(onCheckedChangeListener);

		findViewById(R.id.setting_clear_cache).setOnClickListener(onClickListener);
		txvCacheSize = (TextView) findViewById(R.id.setting_cache_size);
		// Fills the size label asynchronously, so the label updates after onCreate has returned.
		setCacheSize();

		TextView txvVersion = (TextView) findViewById(R.id.setting_version);
		txvVersion.setText(AppContext.getInstance().getVersionName());
		findViewById(R.id.setting_update).setOnClickListener(onClickListener);
	}

	@SuppressWarnings("deprecation")
	private void initActionbar() {
		final ActionBar actionbar = getActionBar();
		if (actionbar != null) {
			// Loads a custom layout and makes DISPLAY_SHOW_CUSTOM the only display option, so the
			// title text and back arrow both come from this layout.
			actionbar.setCustomView(R.layout.actionbar_layout_subpage_with_title);
			actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
			actionbar.setDisplayShowCustomEnabled(true);

			RelativeLayout view = (RelativeLayout) actionbar.getCustomView();
			TextView title = (TextView) view.findViewById(R.id.title);
			title.setText(R.string.title_setting);

			view.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}

			});

		}
	}

	/**
	 * Applies the switch state to JPush, then saves it with commit. commit writes synchronously,
	 * so the next initView reads the same value. The toast confirms which way the switch went.
	 */
	private void pushSwitch(boolean isPush) {
		if (isPush) { // 开启推送
			JPushInterface.resumePush(context);
			AppContext.getInstance().getSettingSharedPreferences().edit().putBoolean("is_push", true)
				.commit();
			ToastUtils.showShortTimeMsg("已开启消息推送");
		} else { // 关闭推送
			JPushInterface.stopPush(context);
			AppContext.getInstance().getSettingSharedPreferences().edit().putBoolean("is_push", false)
				.commit();
			ToastUtils.showShortTimeMsg("已关闭消息推送");
		}
	}

	/**
	 * Fires on every toggle after initView attaches it and passes the new checked state straight
	 * to pushSwitch.
	 */
	private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			pushSwitch(isChecked);
		}

	};

	/**
	 * Shared click handler with cases only for the clear-cache and update ids; any other id falls
	 * through to default and does nothing.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.setting_clear_cache:
					clearCache();
					break;
				case R.id.setting_update:
					checkUpdate();
					break;
				default:
					break;
			}
		}

	};

	/**
	 * 清除所有缓存数据
	 */
	private void clearCache() {
		// onPre runs before the background step and onPost after it, so the progress dialog covers
		// the whole clear. checkUpdate's onStart also reassigns the same mDialog field.
		doAsync(new AsyncTaskCallable<Void>() {

			@Override
			public void onPre() {
				mDialog = new CircleProgress(context, true);
				mDialog.setText("正在清除缓存").show();
			}

			@Override
			public Void onAsync(IProgressListener progressListener) throws Exception {
				AppManager.getAppManager().clearCache();
				return null;
			}

			@Override
			public void onPost(Void result) {
				// Starts a second background read so the label shows the size measured after
				// clearing rather than an assumed value.
				setCacheSize();
				mDialog.dismiss();
				ToastUtils.showShortTimeMsg("已清除所有缓存");
			}

		});
	}
	
	private void setCacheSize() {
		doAsync(new AsyncTaskCallable<String>() {

			@Override
			public String onAsync(IProgressListener progressListener) throws Exception {
				// Computed in the background step; only onPost touches the TextView.
				return getCacheSize();
			}

			@Override
			public void onPost(String result) {
				txvCacheSize.setText(result);
			}

		});
	}

	/**
	 * 获得缓存数据的大小
	 */
	private String getCacheSize() {
		// Turns the raw size from AppManager into a display string with a unit via
		// FileUtil.sizeAtUnit.
		return FileUtil.sizeAtUnit(AppManager.getAppManager().getCacheDataSize());
	}
	
	private void checkUpdate() {
		// The request parameters are built from the installed version returned by AppContext.
		RequestParams params = AsyncHttpHelper.buildCheckUpdateParams(AppContext.getInstance().getVersion());

		AsyncHttpHelper.post("https://server.example/cate/1000", params, new JsonHttpResponseHandler() {
			@Override
			public void onStart() {
				mDialog = new CircleProgress(context, true);
				mDialog.setText("正在检查更新").show();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				// The envelope is parsed first: recode decides success, data holds the payload,
				// and msg holds the text shown when the code is not accepted.
				BaseField result = GsonUtils.fromJson(response.toString(), BaseField.class);
				assert result != null;
				// On an accepted code, data is parsed a second time into AppUpdateInfo before the
				// dialog is shown; otherwise the server's msg is shown as a toast.
				if (AppContext.netIfOk(result.recode)) {
					//得到更新信息
					final AppUpdateInfo info = GsonUtils.fromJson(result.data.toString(), AppUpdateInfo.class);
					//提示用户更新
					tipUpdate(info);
				} else {
					ToastUtils.showShortTimeMsg(result.msg);
				}
				// Dismissed after either branch, so the progress dialog closes whether or not an
				// update is offered.
				mDialog.dismiss();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				// Network or HTTP failures skip parsing entirely and show the generic network
				// error string.
				mDialog.dismiss();
				ToastUtils.showShortTimeMsg(R.string.msg_error_net);
			}

		});
	}

	/**
	 * 提示用户更新
	 */
	private void tipUpdate(final AppUpdateInfo info) {
		// Only the positive button has a callback, so it alone starts the update; the negative
		// button has none attached here.
		new MaterialDialog.Builder(activity)
			.title(R.string.dig_title_update).content(R.string.dig_msg_update).positiveColorRes(R.color.general_app_orange)
			.positiveText(R.string.dig_btn_update).negativeText(R.string.dig_btn_no_update).callback(new MaterialDialog.ButtonCallback() {

				@Override
				public void onPositive(MaterialDialog materialDialog) {
					AppContext.doUpdateApp(context, info);
				}

			}).show();
	}

}
