/*
 * Creates the application object, records it in a static field for global access, and starts the
 * lock-screen service at launch when the stored keyguard setting is on. It also hands out a single
 * Volley request queue, built on first request.
 */
package com.velrito.mini;

import android.content.Intent;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.velrito.mini.keyguard.services.MonitorService;
import com.velrito.mini.preferences.KeyguardPreference;
import com.velrito.mini.ui.TorchApplication;

/**
 * The application: TorchApplication's start, plus the one Volley queue of the app.
 */
public class App extends TorchApplication {

	private static App sInstance;

	private RequestQueue mRequestQueue;

	@Override
	public void onCreate() {
		// Set before super.onCreate, so any code reached from the parent's start that calls
		// getInstance (DatabaseProvider does) gets this object rather than null.
		sInstance = this;
		super.onCreate();
		// 锁屏开启时启动锁屏服务
		if (KeyguardPreference.getInstance(this).isKeyguardEnable()) {
			startService(new Intent(this, MonitorService.class));
		}
	}

	public static App getInstance() {
		return sInstance;
	}

	public RequestQueue getRequestQueue() {
		// The queue is built on first call and the same one is returned afterwards.
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(this);
		}
		return mRequestQueue;
	}
}
