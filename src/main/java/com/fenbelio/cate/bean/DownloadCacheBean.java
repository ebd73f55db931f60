/*
 * Pairs a long download id with an APK name in public fields, and toString prints both.
 */
package com.fenbelio.cate.bean;

/**
 * 存储数据缓存类
 */
public class DownloadCacheBean {
    public long downloadId;
    public String apkName;

    @Override
    public String toString() {
	return "DownloadCacheBean{" +
		"downloadId=" + downloadId +
		", apkName='" + apkName + '\'' +
		'}';
    }
}
