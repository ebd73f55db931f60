/*
 * Requests positions from the AMap location proxy and relays every callback to one listener
 * supplied by the caller. All state is static and shared: one forwarding listener is registered,
 * and each new request replaces the earlier target listener and manager. In one-shot mode the
 * manager is destroyed after the first AMap location arrives, and deactivate tears down whatever
 * is active.
 */
package com.belvirix.frwe.utils;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;

public class LocationUtils {

	/**
	 * Set by each request: true destroys the manager after the first AMap location, false keeps
	 * updates coming.
	 */
	private static boolean once = true;
	public static LocationManagerProxy aMapLocManager = null;

	private static AMapLocationListener lastLocationListener = null;
	private static AMapLocationListener aMapLocationListener = new AMapLocationListener() {

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			if (lastLocationListener != null)
				lastLocationListener.onStatusChanged(provider, status, extras);
		}

		@Override
		public void onProviderEnabled(String provider) {
			if (lastLocationListener != null)
				lastLocationListener.onProviderEnabled(provider);
		}

		@Override
		public void onProviderDisabled(String provider) {
			if (lastLocationListener != null)
				lastLocationListener.onProviderDisabled(provider);
		}

		@Override
		public void onLocationChanged(Location location) {
			if (lastLocationListener != null)
				lastLocationListener.onLocationChanged(location);
		}

		@Override
		public void onLocationChanged(AMapLocation aMapLocation) {
			if (lastLocationListener != null)
				lastLocationListener.onLocationChanged(aMapLocation);
			// Only this AMap-typed callback triggers the stop; the plain Location callback never
			// does.
			if (once) {
				stop();
			}
		}

		// Destroys the manager but leaves aMapLocManager and lastLocationListener set.
		private void stop() {
			L.i("aMaolocManager is destroy");
			aMapLocManager.destroy();
		}

	};

	/**
	 * 使用amap只获取网络的定位数据，且只获取一次位置信息
	 * */
	public static void aMapReqLocalOnce(Context context,
			AMapLocationListener targetLocationListener) {
		once = true;
		lastLocationListener = targetLocationListener;
		aMapLocManager = LocationManagerProxy.getInstance(context);
		// The -1 fills the slot that aMapReqLocalFollow fills with its minTime argument.
		aMapLocManager.requestLocationData("lbs",
				-1, 15, aMapLocationListener);
	}

	/**
	 * 使用amap只获取网络的定位数据，且根据参数minTime设定定位更新间隔
	 * */
	public static void aMapReqLocalFollow(Context context, long minTime,
			AMapLocationListener targetLocationListener) {
		once = false;
		lastLocationListener = targetLocationListener;
		aMapLocManager = LocationManagerProxy.getInstance(context);
		aMapLocManager.requestLocationData("lbs",
				minTime, 15, aMapLocationListener);
	}

	public static void deactivate() {
		lastLocationListener = null;
		if (aMapLocManager != null) {
			// The shared listener is unregistered before the manager is destroyed; when no request
			// was made, only the fields are cleared.
			aMapLocManager.removeUpdates(aMapLocationListener);
			aMapLocManager.destroy();
		}
		aMapLocManager = null;
	}

}
