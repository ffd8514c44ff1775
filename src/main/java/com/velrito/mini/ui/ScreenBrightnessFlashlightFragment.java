/*
 * Screen-light variant that also drives the Light class. It posts its own flash runnable in place
 * of the parent's flash tick and sends SOS open and close codes to its own handler. Each
 * removeMessage turns that light off and clears the parent's timers.
 */
package com.velrito.mini.ui;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velrito.light.Light;
import com.velrito.mini.R;

import java.util.concurrent.Future;

import unnamed.FlashRunnable;
import unnamed.SosHandler;

// 屏幕亮度模式
public class ScreenBrightnessFlashlightFragment extends
		ScreenBrightnessFragment {
	public Runnable flashRunnable = new FlashRunnable(this);
	Handler sosHandler = new SosHandler(this);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_flashlight_brightness_screen,
				container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	protected void handlerMessage() {
		// Uses the inherited mHandler and flashingValue, so applyFlashSpeed's
		// removeMessage-then-handlerMessage sequence restarts this runnable rather than the
		// parent's tick.
		mHandler.postDelayed(flashRunnable, flashingValue);
	}

	@Override
	public void handleropenSosMessage() {
		sosHandler.obtainMessage(MSG_SOS_OPEN).sendToTarget();
	}

	@Override
	public void handlercolseSosMessage() {
		sosHandler.obtainMessage(MSG_SOS_CLOSE).sendToTarget();

	}

	@Override
	public Future<?> timeSOSTask() {
		return super.timeSOSTask();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The parent's onDestroyView already reaches removeMessage, which turns the light off;
		// this call repeats it afterwards.
		Light.turnOffForServiceLight(getActivity().getApplicationContext());
	}

	@Override
	protected void removeMessage() {
		super.removeMessage();
		sosHandler.removeCallbacksAndMessages(null);
		Light.turnOffForServiceLight(getActivity().getApplicationContext());
		mHandler.removeCallbacks(flashRunnable);
	}

}
