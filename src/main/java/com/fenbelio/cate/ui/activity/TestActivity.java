/*
 * Test screen whose buttons open other activities, pick a gallery image or take a photo, and
 * upload the result. onActivityResult turns the chosen image into a 600-pixel-wide thumbnail in
 * the cache directory and stores it in fileDes; uploadImage then posts fileDes in the background.
 * The camera's target Uri is kept in imgUri and survives recreation through onSaveInstanceState
 * and onCreate. onKeyDown needs two back presses within two seconds before it asks AppContext to
 * exit the app.
 */
package com.fenbelio.cate.ui.activity;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.belvirix.frwe.MActivity;
import com.belvirix.frwe.ui.dialog.ConfirmDialog;
import com.belvirix.frwe.utils.GsonUtils;
import com.belvirix.frwe.utils.ImageUtils;
import com.belvirix.frwe.utils.L;
import com.belvirix.frwe.utils.PathUtils;
import com.belvirix.frwe.utils.ToastUtils;
import com.belvirix.frwe.utils.async.AsyncNetTask;
import com.belvirix.frwe.utils.async.IProgressListener;
import com.belvirix.frwe.utils.net.FileDesc;
import com.belvirix.frwe.utils.net.NetUtils;
import com.fenbelio.cate.AppContext;
import com.fenbelio.cate.R;
import com.fenbelio.cate.bean.BaseField;
import com.fenbelio.cate.bean.item.AppUpdateInfo;

import java.io.File;
import java.io.IOException;

public class TestActivity extends MActivity {

	/**
	 * Time of the last back press that showed the exit toast. It starts at 0, so the first press
	 * always takes the toast branch.
	 */
	private long mExitTime;
	/**
	 * Where the camera is told to write its photo. It is set before the camera launches and read
	 * back when the result carries no data Uri.
	 */
	private Uri imgUri;

	/**
	 * Holds the file and form parameter name for the next upload. Each OK pick or photo result
	 * overwrites it, and uploadImage reads it.
	 */
	FileDesc fileDes = new FileDesc();

	public static void newInstance(Context context) {

		Intent intent = new Intent(context, TestActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);

		// Bundle
		Bundle bundle = new Bundle();
		intent.putExtras(bundle); // 放入intent中

		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test);
		// Restores the camera target saved in onSaveInstanceState, because the activity can be
		// recreated while the camera app is in front.
		if (savedInstanceState != null) {
			imgUri = savedInstanceState.getParcelable("photoUri");
		}

		Button btnAllMap = (Button) findViewById(R.id.map_all_btn);
		btnAllMap.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}

		});
		Button btnOneMap = (Button) findViewById(R.id.map_one_btn);
		btnOneMap.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

		Button btnIndex = (Button) findViewById(R.id.index_btn);
		btnIndex.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				IndexActivity.newInstance(context);
			}
		});

		Button btnCeate = (Button) findViewById(R.id.foot_article);
		btnCeate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WebViewCreateActivity.newInstance(context);
			}
		});
		Button btnLogin = (Button) findViewById(R.id.login_btn);
		btnLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		Button btnLoacl = (Button) findViewById(R.id.upload_loacl_btn);
		btnLoacl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);

				// Request code 10 marks the gallery result in onActivityResult.
				startActivityForResult(intent, 10);
			}
		});
		Button btnTake = (Button) findViewById(R.id.upload_take_btn);
		btnTake.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

				// 指定开启系统相机的Action
				imgUri = Uri.fromFile(PathUtils.getIMGFilePath(getString(R.string.app_dicName)));
				intent.putExtra(MediaStore.EXTRA_OUTPUT, imgUri);
				// Request code 11 marks the camera result.
				startActivityForResult(intent, 11);
			}
		});
		Button btnRegister = (Button) findViewById(R.id.register);
		btnRegister.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RegisterActivity.newInstance(activity);
			}
		});


		Button btnBuildCateParty = (Button) findViewById(R.id.build_cate_party);
		btnBuildCateParty.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BuildCatePartyActivity.newInstance(context);
			}
		});
		
		Button btnBuildRadarChart = (Button) findViewById(R.id.build_radar_chart);
		btnBuildRadarChart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				XCLChartActivity.newInstance(context);
			}
		});

		Button btnWarterMark = (Button) findViewById(R.id.wmview);
		btnWarterMark.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		Button btnUpdateUserInfo = (Button) findViewById(R.id.user_update_info);
		btnUpdateUserInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
	}


	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// 相机返回前本页可能被重建，保留拍照前指定的保存路径
		outState.putParcelable("photoUri", imgUri);
	}

	/**
	 * 提示用户更新
	 */
	private void tipUpdate(final AppUpdateInfo info) {

		// The left button queues a DownloadManager request for the update file and then dismisses
		// the dialog; the right button only dismisses it.
		final ConfirmDialog dialog = new ConfirmDialog(context);

		dialog.setConfirmTitle("诸葛神谕");
		dialog.setMessage("吾昨夜，夜观天象；\n悟今日，更新消灾！");
		dialog.setLeftBtn("更新", new ConfirmDialog.OnButtonClickListener() {

			@Override
			public void onClick(View v) {
				DownloadManager downloadManager = (DownloadManager) activity.getSystemService(activity.DOWNLOAD_SERVICE);

				String url = info.getFilepath();
				DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
				// Saves the download as "we.apk" in the "weEat" folder of public external storage;
				// the notification stays visible and shows when the download completes.
				request.setDestinationInExternalPublicDir("weEat", "we.apk");
				request.setTitle(getString(R.string.app_name));
				request.setDescription("客官骚等，小的马上就好...");
				request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
				downloadManager.enqueue(request);

				// 成功进行之后
				dialog.dismiss();
			}

		});
		dialog.setRightBtn("不更新", new ConfirmDialog.OnButtonClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}

		});
		dialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than RESULT_OK skips everything below, including the upload.
		if (Activity.RESULT_OK == resultCode) {

			if (requestCode == 10) {
				// 从相册返回的数据
				Uri imageURI = data.getData();

				// The thumbnail path joins the cache directory, "/cutimg" and a name from
				// ImageUtils.getIMGName.
				String thumbfilePath = PathUtils.getCacheDirectory() + "/cutimg" + ImageUtils.getIMGName();
				// 4.4之后的版本，相册得到的不是"file:///"开头的Uri
				String filePath = PathUtils.getAbsoluteUriPath(activity, imageURI);

				int angle = ImageUtils.getImageSpinAngle(filePath);
				int[] imgSize = ImageUtils.getImageSize(filePath);

				int rectSize = 600;
				// Keeps the aspect ratio at a fixed width of 600. A 1200x900 image gives 900 * 600
				// / 1200 = 450. Integer division truncates the result, and a width of 0 throws
				// ArithmeticException.
				int imgNewHeight = imgSize[1] * rectSize / imgSize[0];
				try {
					ImageUtils.createImageThumbnail(filePath, thumbfilePath, rectSize, imgNewHeight, angle, 50);
				} catch (IOException e) {
					// A failed thumbnail is only logged; fileDes still points at thumbfilePath and
					// the upload still runs.
					L.e(e);
				}
				File file = new File(thumbfilePath);

				fileDes.file = file;
				fileDes.fileParam = "file";

			} else if (requestCode == 11) {
				// 拍照返回的数据
				if (data != null && data.getData() != null) {
					Uri imageURI = data.getData();
					L.v(imageURI);

					data.getExtras();
					// Uses the returned Uri's path directly, without the PathUtils resolution that
					// the gallery branch applies.
					String filePath = imageURI.getPath();
					String thumbfilePath = PathUtils.getCacheDirectory() + "/cutimg" + ImageUtils.getIMGName();

					int angle = ImageUtils.getImageSpinAngle(filePath);
					int[] imgSize = ImageUtils.getImageSize(filePath);

					int rectSize = 600;
					int imgNewHeight = imgSize[1] * rectSize / imgSize[0];
					try {
						ImageUtils.createImageThumbnail(filePath, thumbfilePath, rectSize, imgNewHeight, angle, 50);
					} catch (IOException e) {
						L.e(e);
					}
					File file = new File(thumbfilePath);

					fileDes.file = file;
					fileDes.fileParam = "file";

					// The toast reports the original photo path, not the thumbnail.
					ToastUtils.showLongTimeMsg(activity.getString(R.string.photo_path_in) + filePath);
				} else {
					// 未返回图片数据时使用拍照前指定的保存路径
					String filePath = imgUri.getPath();
					// Same thumbnail steps as above, applied to the path chosen before the camera
					// launched, which may have come back through saved state.
					String thumbfilePath = PathUtils.getCacheDirectory() + "/cutimg" + ImageUtils.getIMGName();

					int angle = ImageUtils.getImageSpinAngle(filePath);
					int[] imgSize = ImageUtils.getImageSize(filePath);

					int rectSize = 600;
					int imgNewHeight = imgSize[1] * rectSize / imgSize[0];
					try {
						ImageUtils.createImageThumbnail(filePath, thumbfilePath, rectSize, imgNewHeight, angle, 50);
					} catch (IOException e) {
						L.e(e);
					}
					File file = new File(thumbfilePath);

					fileDes.file = file;
					fileDes.fileParam = "file";

					ToastUtils.showLongTimeMsg(activity.getString(R.string.photo_path_in) + filePath);
				}
			} else if (requestCode == 3) {
				// Request code 3 only shows the returned "filepath" extra and returns early, so it
				// never reaches the upload.
				String path = data.getStringExtra("filepath");
				ToastUtils.showShortTimeMsg(path);
				return;
			}

			// Reached for codes 10 and 11, and for any other OK request code except 3.
			uploadImage();
		}
	}

	private void uploadImage() {
		// The flag and URL go to AsyncNetTask's constructor; onAsync performs the actual post with
		// fileDes and parses the reply into BaseField.
		doAsync(new AsyncNetTask<BaseField>(false, "http://server.example/cate/2004") {

			@Override
			public BaseField onAsync(IProgressListener progressListener) throws Exception {
				// NetUtils.executePost gets null as its second argument and fileDes as the file to
				// send.
				return GsonUtils.fromJson(NetUtils.executePost("http://server.example/cate/2004", null, fileDes), BaseField.class);
			}

			@Override
			protected void onSuccess(BaseField result) {
				if (AppContext.netIfOk(result.recode)) {
				}
			}

			@Override
			protected void onFailure(String cache) {

			}

		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key is reported as handled. Other keys, including menu after it is logged,
		// return false and stay unconsumed.
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			result = true;
			// Example: a press at time t shows the toast and sets mExitTime to t. A press at
			// t+1500 ms is within 2000 ms and exits; a press at t+2500 ms shows the toast again
			// and restarts the window.
			if ((System.currentTimeMillis() - mExitTime) > 2000L) {
				ToastUtils.showShortTimeMsg(getString(R.string.EXIT));
				mExitTime = System.currentTimeMillis();
			} else {
				AppContext.getInstance().appExit();
			}
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			L.i("I'm menu key");
		}
		return result;
	}

}
