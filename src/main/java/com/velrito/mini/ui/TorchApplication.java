/*
 * At process start, copies the saved flashlight type (default 1) into the shared ConstantUtil, and
 * on the first launch calls Utils.createDeskShortCut.
 */
package com.velrito.mini.ui;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.velrito.mini.util.ObjectFactory;
import com.velrito.mini.util.Utils;

public class TorchApplication extends Application {
	private boolean isFirstRun;

	@Override
	public void onCreate() {
		super.onCreate();
		setConstant();
		// isFirstRun holds the stored "isfirst" flag, so false means no earlier launch wrote it.
		// setConstant writes true at once, so later launches skip this branch.
		if (!isFirstRun) {
			Utils.createDeskShortCut(getApplicationContext());

		}

	}

	public void setConstant() {
		/*
		 * 获取闪光灯的类型，让全局的ConstantUtil 记录当前的闪光灯的类型。
		 */
		SharedPreferences sharedPreferences = getSharedPreferences(
				"type_flashligth", Activity.MODE_PRIVATE);
		ObjectFactory
				.getInstance()
				.getConstantUtil()
				.flashlightType = sharedPreferences.getInt("lightType", 1);

		// 判断当前程序是否是第一次安装 为了创建桌面快捷方式
		SharedPreferences sharedPreferences2 = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		isFirstRun = sharedPreferences2.getBoolean("isfirst", false);
		if (!isFirstRun) {
			sharedPreferences2.edit().putBoolean("isfirst", true).commit();
		}

	}

}
