/*
 * Shows short or long toasts through the application context, taking either text or a string
 * resource id.
 */
package com.belvirix.frwe.utils;

import android.widget.Toast;

import com.belvirix.frwe.AppContext;

public class ToastUtils {
	/**
	 * Captured once when the class loads, so AppContext must exist before the first toast is
	 * shown.
	 */
	private static AppContext context = AppContext.getInstance();

	public static void showLongTimeMsg(CharSequence msg) {
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}

	public static void showLongTimeMsg(int msg) {
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}

	public static void showShortTimeMsg(CharSequence msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void showShortTimeMsg(int msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

}
