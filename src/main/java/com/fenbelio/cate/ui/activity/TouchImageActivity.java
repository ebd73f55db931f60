/*
 * Full-screen zoomable viewer for the first image URL passed in the "extra_data" list, loaded
 * through ImageLoader into a PhotoView. A tap hands off to AppManager.finishActivity. A long press
 * opens a list dialog whose first item downloads the same URL in the background to a file path
 * fixed in onCreate, then shows that path in a toast.
 */
package com.fenbelio.cate.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.belvirix.frwe.AppManager;
import com.belvirix.frwe.MActivity;
import com.belvirix.frwe.utils.ImageUtils;
import com.belvirix.frwe.utils.PathUtils;
import com.belvirix.frwe.utils.ToastUtils;
import com.belvirix.frwe.utils.async.AsyncTaskCallable;
import com.belvirix.frwe.utils.async.IProgressListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenbelio.cate.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * @Description:手势缩放图片页面
 */
public class TouchImageActivity extends MActivity {
	public static void newInstance(Context context, List<String> imageUrls) {

		Intent intent = new Intent(context, TouchImageActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);

		// Bundle
		Bundle bundle = new Bundle();
		// The cast requires callers to pass an ArrayList; any other List type throws
		// ClassCastException here.
		bundle.putStringArrayList("extra_data", (ArrayList<String>) imageUrls);
		intent.putExtras(bundle); // 放入intent中

		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_touch_image);

		Bundle extras = getIntent().getExtras();
		final List<String> items = extras.getStringArrayList("extra_data");

		// Computed once per onCreate, so every save from this screen targets the same file path.
		final String imgUri = PathUtils.getIMGFilePath(getString(R.string.app_dicName)).getPath();

		PhotoView photoView = (PhotoView) findViewById(R.id.touch_image);
		// Only the first entry is shown, and an empty list throws IndexOutOfBoundsException here.
		ImageLoader.getInstance().displayImage(items.get(0), photoView);

		photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {

			@Override
			public void onPhotoTap(View view, float x, float y) {
				AppManager.getAppManager().finishActivity();
			}
		});

		//设置长按对话框
		photoView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View view) {
				//弹出提示框
				new MaterialDialog.Builder(activity).items(R.array.dig_item_img).itemsCallback(new MaterialDialog.ListCallback() {
					@Override
					public void onSelection(MaterialDialog materialDialog, View view, int which, CharSequence charSequence) {
						switch (which) {
							case 0:

								// The download runs in the background step; onPost reports the
								// path without looking at the returned file.
								doAsync(new AsyncTaskCallable<File>() {
									@Override
									public File onAsync(IProgressListener progressListener) throws Exception {
										return ImageUtils.loadImageFromNetwork(items.get(0), imgUri);
									}

									@Override
									public void onPost(File result) {
										ToastUtils.showLongTimeMsg("已保存到 " + imgUri + " 文件");
									}
								});

								break;
							default:
								break;
						}
					}
				}).

					show();

				// Returning false leaves the long click unconsumed by this listener.
				return false;
			}

		});

	}
}
