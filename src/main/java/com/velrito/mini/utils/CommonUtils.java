/*
 * Starts MonitorService with a custom action string, which the service must recognise for the lock
 * screen to appear.
 */
package com.velrito.mini.utils;

import android.content.Context;
import android.content.Intent;

import com.velrito.mini.keyguard.services.MonitorService;

public class CommonUtils {

	/**
	 * 锁屏: 由 MonitorService 显示锁屏界面
	 */
	public static void lockScreen(Context context) {
		Intent intent = new Intent(context, MonitorService.class);
		intent.setAction("com.velrito.mini.start.lockscreen");
		context.startService(intent);
	}
}
