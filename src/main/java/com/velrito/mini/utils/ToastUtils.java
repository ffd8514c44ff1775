/*
 * Shows a short toast with the given text.
 */
package com.velrito.mini.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

	public static void alertMessage(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}
}
