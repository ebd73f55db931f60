/*
 * Collects device and app information and starts common system intents through static helpers.
 * Network type comes from the active ConnectivityManager network, and mobile subtypes are grouped
 * into generation buckets by the nested enum. Screen sizes are read through AppContext, and
 * getActualHeight subtracts the status bar and a 48dp bar from the screen height. Package lookups
 * fall back to fixed defaults when they throw.
 */
package com.belvirix.frwe.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.belvirix.frwe.AppContext;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class PhoneUtils {

	public static final int NETWORK_WIFI = -1;
	public static final int NETWORK_CMWAP = -1;
	public static final int NETWORK_CMNET = -1;
	public static final int NETWORK_NONE = -1;

	public enum NetworkType {
		G2, G3, G4, WIFI, UNKNOWN;

		/**
		 * Unlisted subtypes, including newer ones, map to UNKNOWN.
		 */
		public static NetworkType getWType(int subtype) {
			// For example NETWORK_TYPE_HSPAP falls in the G3 group and NETWORK_TYPE_LTE gives G4.
			NetworkType type = NetworkType.UNKNOWN;
			switch (subtype) {
			case TelephonyManager.NETWORK_TYPE_GPRS:
			case TelephonyManager.NETWORK_TYPE_EDGE:
			case TelephonyManager.NETWORK_TYPE_CDMA:
			case TelephonyManager.NETWORK_TYPE_1xRTT:
			case TelephonyManager.NETWORK_TYPE_IDEN:
				type = NetworkType.G2;
				break;
			case TelephonyManager.NETWORK_TYPE_UMTS:
			case TelephonyManager.NETWORK_TYPE_EVDO_0:
			case TelephonyManager.NETWORK_TYPE_EVDO_A:
			case TelephonyManager.NETWORK_TYPE_HSDPA:
			case TelephonyManager.NETWORK_TYPE_HSUPA:
			case TelephonyManager.NETWORK_TYPE_HSPA:
			case TelephonyManager.NETWORK_TYPE_EVDO_B:
			case TelephonyManager.NETWORK_TYPE_EHRPD:
			case TelephonyManager.NETWORK_TYPE_HSPAP:
				type = NetworkType.G3;
				break;
			case TelephonyManager.NETWORK_TYPE_LTE:
				type = NetworkType.G4;
				break;
			}
			return type;
		}
	}

	/**
	 * 获取当前网络类型
	 * */
	public static NetworkType getAPNType(Context context) {
		NetworkType type = NetworkType.UNKNOWN;
		ConnectivityManager connMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network leaves the result UNKNOWN, and so does any type other than mobile
		// or Wi-Fi, such as Ethernet.
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		if (networkInfo != null) {
			if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
				type = NetworkType.getWType(networkInfo.getSubtype());
			} else if (ConnectivityManager.TYPE_WIFI == networkInfo.getType()) {
				type = NetworkType.WIFI;
			}
		}
		return type;
	}

	/**
	 * 直接拨打电话
	 * */
	public static void call(Activity activity, String phoneNumber) {
		// ACTION_CALL dials at once without a confirmation screen and needs the CALL_PHONE
		// permission; the number goes into the tel: URI as given.
		Intent dialIntent = new Intent(Intent.ACTION_CALL, Uri.parse(String
				.format("tel:%s", phoneNumber)));
		activity.startActivity(dialIntent);
	}

	/**
	 * 自动调到短信发送界面
	 * */
	public static void sms(Activity activity, String recver, String content) {
		Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("sms://"));
		// 传递接收方的电话号码
		sendIntent.putExtra("address", recver);
		// 传递短信内容
		sendIntent.putExtra("sms_body", content);
		activity.startActivity(sendIntent);
	}

	/**
	 * 打开外部浏览器
	 * 
	 * @param urlString
	 *            url地址
	 */
	public static void browser(Context context, String urlString) {
		Uri uri = Uri.parse(urlString);
		// No FLAG_ACTIVITY_NEW_TASK is added, so the context passed should be an Activity.
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		context.startActivity(intent);
	}

	/**
	 * 获取手机号码
	 * */
	public static String getPhoneNum(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// May return null or an empty string when the SIM does not store its number.
		return telephonyManager.getLine1Number();
	}

	/**
	 * 获取手机机型
	 */
	public static String getPhoneModel() {
		return android.os.Build.MODEL;
	}

	public static String getPhoneMac(Context context) {
		String macAddress = "";
		WifiManager wifiMgr = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		// A missing WifiManager or missing connection info leaves the empty string as the result.
		WifiInfo info = (null == wifiMgr ? null : wifiMgr.getConnectionInfo());
		if (null != info) {
			macAddress = info.getMacAddress();
		}
		return macAddress;
	}

	/**
	 * 获取屏幕高度
	 * */
	public static int getScreenHeight() {
		// Read through AppContext.getInstance(), so the application instance must already exist.
		return AppContext.getInstance().getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * 获取屏幕宽度
	 * */
	public static int getScreenWidth() {
		return AppContext.getInstance().getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * 获取当前实际高度，即去除状态栏和48dp标题栏之后的高度
	 * */
	public static int getActualHeight(Context context) {
		// For example, a 1920 px screen, a 72 px status bar and a To.dip2px result of 144 give
		// 1920 - 72 - 144 = 1704.
		return getScreenHeight() - getStatusBarHeight(context)
				- To.dip2px(context, 48);
	}

	/**
	 * 获取状态栏的高度
	 * */
	public static int getStatusBarHeight(Context context) {
		int statusBarHeight = 0;
		Resources res = context.getResources();
		// Looks up the platform's own dimen by name; when no identifier is found this method
		// returns 0.
		int resourceId = res.getIdentifier("status_bar_height", "dimen",
				"android");
		if (resourceId > 0) {
			statusBarHeight = res.getDimensionPixelSize(resourceId);
		}
		return statusBarHeight;
	}

	/**
	 * 获取当前的IP信息
	 * */
	public static String getIpAddress() {
		String text = null;
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf
						.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					// Every non-loopback address overwrites text, so the last one across all
					// interfaces is returned, which may be IPv6; with none found the result is
					// null.
					if (!inetAddress.isLoopbackAddress()) {// 是否回环地址
						text = inetAddress.getHostAddress().toString();
					}
				}
			}
		} catch (SocketException e) {
			L.e(e);
		}
		return text;
	}

	/**
	 * 获取应用版本
	 * */
	public static String getAppVersionName(Context context) {
		// Used only when the package lookup throws; a manifest without a versionName yields null
		// instead.
		String versionName = "1.0";
		try {
			PackageManager packageManager = context.getPackageManager();
			PackageInfo packageInfo = packageManager.getPackageInfo(
					context.getPackageName(), 0);
			versionName = packageInfo.versionName;
		} catch (Exception e) {
			L.e(e);
		}
		return versionName;
	}

	/**
	 * 获取应用Code
	 * */
	public static int getAppVersionCode(Context context) {
		// Used only when the package lookup throws.
		int versionCode = 1;
		try {
			PackageManager packageManager = context.getPackageManager();
			PackageInfo packageInfo = packageManager.getPackageInfo(
					context.getPackageName(), 0);
			versionCode = packageInfo.versionCode;
		} catch (Exception e) {
			L.e(e);
		}
		return versionCode;
	}

	/**
	 * 获取系统版本
	 * */
	public static String getSystemVersion() {
		return android.os.Build.VERSION.RELEASE;
	}

	public static boolean hasHoneycomb() {
		return android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	public static boolean hasFroyo() {
		return android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
	}

}
