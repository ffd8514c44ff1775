package com.velrito.mini;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.velrito.mini.ui.TorchApplication;

/**
 * The application: TorchApplication's start, plus the one Volley queue of the app.
 */
public class App extends TorchApplication {

	private static App sInstance;

	private RequestQueue mRequestQueue;

	@Override
	public void onCreate() {
		sInstance = this;
		super.onCreate();
	}

	public static App getInstance() {
		return sInstance;
	}

	public RequestQueue getRequestQueue() {
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(this);
		}
		return mRequestQueue;
	}
}
