/*
 * Checks the running API level against a minimum and reports the display's width and height in
 * pixels, which follow the current orientation.
 */
package com.velrito.mini.utils;

import android.content.res.Resources;
import android.os.Build;

public class DeviceUtils {

	public static boolean hasTargetApi(int api) {
		return Build.VERSION.SDK_INT >= api;
	}

	public static int getScreenWidth(Resources res) {
		return res.getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Resources res) {
		return res.getDisplayMetrics().heightPixels;
	}
}
