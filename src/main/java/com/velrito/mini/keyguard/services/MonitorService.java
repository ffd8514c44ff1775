package com.velrito.mini.keyguard.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * SKELETON: the lock-screen part fills this in.
 */
public class MonitorService extends Service {

	private static boolean sLockScreen;

	public static boolean isLockScreen() {
		return sLockScreen;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
