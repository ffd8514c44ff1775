/*
 * Shows an intro screen that leads to the torch screen or the settings screen, or skips straight
 * to the torch screen. On API 14 and above the layout is shown while the splash flag in
 * TorchPreference is unset or the keyguard is disabled; otherwise TorchActivity starts at once. A
 * fling on the root layout or a tap on the jump text opens TorchActivity, and the other button
 * opens SettingActivity; each exit path finishes this activity.
 */
package com.velrito.mini.torch.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrito.mini.R;
import com.velrito.mini.base.BaseActivity;
import com.velrito.mini.keyguard.ui.activities.SettingActivity;
import com.velrito.mini.preferences.KeyguardPreference;
import com.velrito.mini.preferences.TorchPreference;
import com.velrito.mini.utils.DeviceUtils;

public class SplashActivity extends BaseActivity {

	private RelativeLayout mLayoutRoot;
	private TextView mTvJump;
	private TextView mBtnSplash;

	private GestureDetector mDetector;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		/**
		 * 低版本(暂时 < Android 4.0)不提供背面板信息跳转
		 */
		if (DeviceUtils.hasTargetApi(14)) {

			// Example: on first launch with the keyguard enabled, isSplash is false, so the layout
			// shows. Once initData sets the flag, later launches skip ahead. If the keyguard is
			// disabled, the splash shows every time.
			if (!TorchPreference.getInstance(this).isSplash() || !KeyguardPreference.getInstance(this).isKeyguardEnable()) {
				setContentView(R.layout.activity_splash);
			}
			else {
				startActivity(new Intent(this, TorchActivity.class));
				finish();
			}
		}
		else {
			startActivity(new Intent(this, TorchActivity.class));
			finish();
		}
	}

	@Override
	protected void initViews() {
		mLayoutRoot = (RelativeLayout) findViewById(R.id.layout_root);
		mTvJump = (TextView) findViewById(R.id.tv_jump);
		mBtnSplash = (TextView) findViewById(R.id.btn_splash);
	}

	@Override
	protected void initData() {
		// Marks the splash as seen, so onCreate skips it next time while the keyguard is enabled.
		TorchPreference.getInstance(this).setSplash(true);

		mDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				startActivity(new Intent(SplashActivity.this, TorchActivity.class));
				finish();
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);

				return super.onFling(e1, e2, velocityX, velocityY);
			}
		});
	}

	@Override
	protected void initListeners() {
		mLayoutRoot.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Every touch is fed to the detector, because a fling is only recognised from the
				// whole down-move-up sequence.
				mDetector.onTouchEvent(event);

				// Returning true claims the down event, which is what keeps the later move and up
				// events coming to this listener.
				return true;
			}
		});

		mTvJump.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(SplashActivity.this, TorchActivity.class));
				finish();
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			}
		});

		mBtnSplash.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(SplashActivity.this, SettingActivity.class));
				finish();
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			}
		});
	}
}
