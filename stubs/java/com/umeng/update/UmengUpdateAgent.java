/*
 * Stand-in for the app-update service's client, which no registry serves: there is no update
 * server, so update() always answers "no update" to the listener, as the real one answers, after
 * the caller's current work on the main thread, and it never shows a dialog.
 */
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {

	/** The status the listener gets when no newer version is there. */
	public static final int STATUS_NO_UPDATE = 1;

	private static UmengUpdateListener sListener;

	public static void update(Context context) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (sListener != null) {
					sListener.onUpdateReturned(STATUS_NO_UPDATE, null);
				}
			}
		});
	}

	public static void setUpdateAutoPopup(boolean autoPopup) {
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		sListener = listener;
	}

	public static void showUpdateDialog(Context context, UpdateResponse response) {
	}
}
