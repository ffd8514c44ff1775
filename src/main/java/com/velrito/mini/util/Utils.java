/*
 * Holds two helpers. One asks the launcher, by broadcast, to add a home-screen shortcut that opens
 * this app's launch activity. The other overrides brightness for the current window only.
 */
package com.velrito.mini.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.WindowManager;

import com.velrito.mini.R;

public class Utils {

	/**
	 * 创建桌面快捷方式, 打开启动界面
	 */
	@SuppressWarnings("deprecation")
	public static void createDeskShortCut(Context context) {
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(R.string.app_name));
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
				Intent.ShortcutIconResource.fromContext(context, R.drawable.icon));
		// Asks the launcher not to add a second shortcut with the same name.
		shortcut.putExtra("duplicate", false);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launch);
		context.sendBroadcast(shortcut);
	}

	/**
	 * 设置当前窗口亮度: value/255, reset 为 true 时交还系统亮度
	 */
	public static void switchScreenBrightness(Context context, int value, boolean reset) {
		// context must be an Activity or the cast throws. For example, value 128 gives 128/255f,
		// about 0.50.
		WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();
		lp.screenBrightness = reset ? WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE : value / 255f;
		((Activity) context).getWindow().setAttributes(lp);
	}
}
