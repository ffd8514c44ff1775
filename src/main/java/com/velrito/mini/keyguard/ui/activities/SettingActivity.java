/*
 * Handles the settings screen: the lock on/off toggle, the wallpaper screen, and the password
 * screen. Turning the lock on starts MonitorService directly. Turning it off with mode NONE stops
 * the service, while with a password it goes through KeyguardActivity first. The toggle image is
 * read again from preferences after each tap and on every resume, since other screens can change
 * the setting.
 */
package com.velrito.mini.keyguard.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrito.mini.R;
import com.velrito.mini.base.BaseActivity;
import com.velrito.mini.keyguard.services.MonitorService;
import com.velrito.mini.keyguard.ui.widgets.KeyguardView;
import com.velrito.mini.preferences.KeyguardPreference;

/**
 * 设置: 锁屏开关, 壁纸, 锁屏密码
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {

	private ImageView mToggleKeyguard;
	private TextView mTvSettingWallpaper;
	private TextView mTvSettingPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
	}

	@Override
	protected void initViews() {
		mToggleKeyguard = (ImageView) findViewById(R.id.toggle_keyguard);
		mTvSettingWallpaper = (TextView) findViewById(R.id.tv_setting_wallpaper);
		mTvSettingPassword = (TextView) findViewById(R.id.tv_setting_password);
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void initListeners() {
		mToggleKeyguard.setOnClickListener(this);
		mTvSettingWallpaper.setOnClickListener(this);
		mTvSettingPassword.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 从其他界面返回时锁屏开关可能已变
		updateToggle();
	}

	private void updateToggle() {
		// The image follows the stored enabled flag, not any field kept in this activity.
		mToggleKeyguard.setImageResource(KeyguardPreference.getInstance(this).isKeyguardEnable()
				? R.drawable.toggle_keyguard_on : R.drawable.toggle_keyguard_off);
	}

	@Override
	public void onClick(View v) {
		KeyguardPreference preference = KeyguardPreference.getInstance(this);
		switch (v.getId()) {
			case R.id.toggle_keyguard:
				// There are three cases. Off: enable and start the service. On with mode NONE:
				// disable and stop it. On with a password: leave the setting unchanged and open
				// verification.
				if (!preference.isKeyguardEnable()) {
					preference.setKeyguardEnable(true);
					startService(new Intent(this, MonitorService.class));
				} else if (preference.getKeyguardMode() == KeyguardPreference.KeyguardMode.NONE) {
					preference.setKeyguardEnable(false);
					stopService(new Intent(this, MonitorService.class));
				} else {
					// 有密码: 验证通过后 KeyguardActivity 发出关闭广播, 由 MonitorService 关闭锁屏
					Intent intent = new Intent(this, KeyguardActivity.class);
					intent.putExtra(KeyguardActivity.EXTRA_KEYGUARD_MODE, preference.getKeyguardMode());
					// Only this branch passes EXTRA_KEYGUARD_CHANGE; the password branch below
					// passes EXTRA_DISPLAY_MODE instead.
					intent.putExtra(KeyguardActivity.EXTRA_KEYGUARD_CHANGE, true);
					startActivity(intent);
				}
				// In the password case the flag is still true, so the toggle stays on. It changes
				// in onResume after the flag has been cleared elsewhere.
				updateToggle();
				break;
			case R.id.tv_setting_wallpaper:
				startActivity(new Intent(this, WallpaperActivity.class));
				break;
			case R.id.tv_setting_password:
				// With mode NONE there is nothing to verify, so the password screen opens
				// directly.
				if (preference.getKeyguardMode() == KeyguardPreference.KeyguardMode.NONE) {
					startActivity(new Intent(this, SettingPasswordActivity.class));
				} else {// 有密码: 先验证
					Intent intent = new Intent(this, KeyguardActivity.class);
					intent.putExtra(KeyguardActivity.EXTRA_KEYGUARD_MODE, preference.getKeyguardMode());
					intent.putExtra(KeyguardActivity.EXTRA_DISPLAY_MODE, KeyguardView.DISPLAY_MODE_SETTING);
					startActivity(intent);
				}
				break;
		}
	}
}
