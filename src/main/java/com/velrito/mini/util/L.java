/*
 * Writes error logs only in debug builds; String.valueOf prints a null message as "null".
 */
package com.velrito.mini.util;

import android.util.Log;

import com.velrito.mini.BuildConfig;

public class L {

	public static void e(String tag, String msg) {
		if (BuildConfig.DEBUG) {
			Log.e(tag, String.valueOf(msg));
		}
	}
}
