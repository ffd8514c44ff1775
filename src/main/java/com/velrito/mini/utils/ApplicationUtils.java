/*
 * Helpers that start another app or a URI and report failure as false instead of throwing, plus a
 * test for whether a posted notification counts as a user message.
 */
package com.velrito.mini.utils;

import android.app.Notification;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.velrito.mini.App;

public class ApplicationUtils {

	/**
	 * 启动已安装的应用, 没有安装时返回 false
	 */
	public static boolean launchApp(Context context, String packageName) {
		// Returns null both when the package is not installed and when it has no launcher
		// activity.
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		if (intent == null) {
			return false;
		}
		context.startActivity(intent);
		return true;
	}

	/**
	 * 打开 uri, 没有能处理它的应用时返回 false
	 */
	public static boolean launchUri(Context context, String uri) {
		try {
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
			return true;
		} catch (ActivityNotFoundException e) {
			return false;
		}
	}

	/**
	 * 消息类通知: 可清除 (非 ongoing, 非 no-clear), 有标题或内容, 且不是本应用的
	 */
	public static boolean isMessage(Notification notification, String packageName) {
		// Either flag alone rejects the notification; for example, flags with FLAG_ONGOING_EVENT
		// set make the masked result nonzero.
		if ((notification.flags & (Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR)) != 0) {
			return false;
		}
		if (TextUtils.isEmpty(notification.extras.getCharSequence(Notification.EXTRA_TITLE))
				&& TextUtils.isEmpty(notification.extras.getCharSequence(Notification.EXTRA_TEXT))) {
			return false;
		}
		// As the last check, notifications posted by this app itself are excluded.
		return !App.getInstance().getPackageName().equals(packageName);
	}
}
