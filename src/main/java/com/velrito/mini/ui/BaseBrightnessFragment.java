/*
 * Base fragment for the full-screen light. Once the activity exists, it holds a screen-bright wake
 * lock and wires listeners on the close icon and background. When its view goes away, it releases
 * the lock, drives screen brightness down and notifies the host activity. onAttach must run first,
 * because it supplies the context that the wake lock and brightness calls use.
 */
package com.velrito.mini.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.velrito.mini.R;
import com.velrito.mini.util.L;
import com.velrito.mini.util.Utils;

import unnamed.BrightnessTouchListener;
import unnamed.CloseClickListener;

public class BaseBrightnessFragment extends Fragment {

	private PowerManager.WakeLock wakeLock;

	protected static final int FLASHLIGHT_VALUE = 100;// 普通手电筒的亮度
	protected static final int DEFAULT_BRIGHTNESS = 255;
	protected Handler mHandler = new Handler();
	protected OnFragmentDestoryView fragmentDestoryView;
	public LinearLayout brightnessBg;
	protected ImageView ivClose;
	public Context context;

	public interface OnFragmentDestoryView {
		public void fragmentDestoryView();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The null check keeps one lock per view lifetime; onDestroyView sets the field to null,
		// so a recreated view acquires a fresh lock.
		if (wakeLock == null) {
			PowerManager wakeLockManager = (PowerManager) context
					.getSystemService(Context.POWER_SERVICE);
			wakeLock = wakeLockManager
					.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, this
							.getClass().getCanonicalName());
			wakeLock.acquire();
		}
		brightnessBg = (LinearLayout) getActivity().findViewById(
				R.id.brightness_bg);
		ivClose = (ImageView) getActivity().findViewById(R.id.iv_close);
		ivClose.setOnClickListener(new CloseClickListener(this));
		brightnessBg.setOnTouchListener(new BrightnessTouchListener(this));
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			context = activity;
			// The host must implement OnFragmentDestoryView; otherwise the cast fails, the error
			// is logged and the callback stays null, while context is still set.
			fragmentDestoryView = (OnFragmentDestoryView) activity;
		} catch (ClassCastException e) {
			L.e("BaseBrightnessFragment",
					"onAttach must implement OnFragmentDestoryView");
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		/*
		 * 退出屏幕模式时，减弱屏幕的亮度
		 */
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
			wakeLock = null;
		}
		for (int i = 0; i < 10; i++) {
			Utils.switchScreenBrightness(context, 0, true);
		}
		// The host is notified only after the lock is released and the brightness calls have run.
		if (fragmentDestoryView != null) {
			fragmentDestoryView.fragmentDestoryView();
		}
	}
}
