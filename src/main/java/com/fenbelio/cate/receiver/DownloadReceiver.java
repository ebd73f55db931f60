/*
 * Handles a download broadcast: it reads the cached download record from the cache database. When
 * the broadcast's download id matches the stored id, it launches the package installer for the
 * stored APK path.
 */
package com.fenbelio.cate.receiver;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.belvirix.frwe.CommonData;
import com.belvirix.frwe.db.CacheDBUtils;
import com.belvirix.frwe.utils.GsonUtils;
import com.fenbelio.cate.bean.DownloadCacheBean;

import java.io.File;
import java.sql.SQLException;

/**
 * Opens the installer for the cached APK once its download has finished.
 */
public class DownloadReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		DownloadCacheBean downloadCacheBean = new DownloadCacheBean();

		// Gives -1 when the extra is absent.
		long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);

		try {
			// The record is stored as JSON under the download-id config key; if the query throws,
			// the freshly built bean is kept.
			downloadCacheBean = GsonUtils.fromJson(CacheDBUtils.selectForString(CommonData.CONFIG.DOWNLOAD_ID), DownloadCacheBean.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}

		if (null != downloadCacheBean) {

			if(downloadId == downloadCacheBean.downloadId) {

				String apkName = downloadCacheBean.apkName;


				Uri uri = Uri.fromFile(new File(apkName));

				Intent install = new Intent(Intent.ACTION_VIEW);
				// NEW_TASK is needed because a receiver's Context is not an Activity.
				install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				install.setDataAndType(uri, "application/vnd.android.package-archive");
				context.startActivity(install);

			}
		}
	}
}
