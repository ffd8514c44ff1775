/*
 * Reads and writes the system-wide brightness level and mode through Settings.System.
 * Utils.switchScreenBrightness, by contrast, changes only one window.
 */
package com.velrito.mini.utils;

import android.content.Context;
import android.provider.Settings;

/**
 * 系统屏幕亮度 (Settings.System)
 */
public class BrightnessUtils {

	/**
	 * 亮度模式: 0 手动, 1 自动
	 */
	public static int getBrightnessMode(Context context) {
		return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
				Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
	}

	public static int getBrightness(Context context) {
		// Returns 0 when the setting has no value.
		return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0);
	}

	/**
	 * 先切到手动模式, 再写入亮度 (0 - 255)
	 */
	public static void setBrightness(Context context, int brightness) {
		// Manual mode is set first so that the level written next is the one applied, rather than
		// one set by automatic brightness.
		setBrightnessMode(context, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
		Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, brightness);
	}

	public static void setBrightnessMode(Context context, int mode) {
		Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, mode);
	}
}
