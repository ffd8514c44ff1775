/*
 * Turns the numeric lock password on or off. Turning it off clears the stored password and sets
 * mode NONE in place. Any other tap opens KeyguardActivity in new-password mode, where
 * KeyguardView saves the password and switches the mode to NUMBER once two entries match. The
 * toggle is refreshed on resume to show that result.
 */
package com.velrito.mini.keyguard.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrito.mini.R;
import com.velrito.mini.base.BaseActivity;
import com.velrito.mini.keyguard.ui.widgets.KeyguardView;
import com.velrito.mini.preferences.KeyguardPreference;

/**
 * 锁屏密码设置
 */
public class SettingPasswordActivity extends BaseActivity implements View.OnClickListener {

	private ImageView mTogglePassword;
	private TextView mTvEditPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_password);
	}

	@Override
	protected void initViews() {
		mTogglePassword = (ImageView) findViewById(R.id.toggle_keyguard_password);
		mTvEditPassword = (TextView) findViewById(R.id.tv_edit_password);
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void initListeners() {
		mTogglePassword.setOnClickListener(this);
		mTvEditPassword.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		updateToggle();
	}

	/**
	 * A password counts as set only when the mode is NUMBER. The stored string itself is not
	 * consulted.
	 */
	private boolean hasPassword() {
		return KeyguardPreference.getInstance(this).getKeyguardMode() == KeyguardPreference.KeyguardMode.NUMBER;
	}

	private void updateToggle() {
		mTogglePassword.setImageResource(hasPassword() ? R.drawable.toggle_keyguard_on : R.drawable.toggle_keyguard_off);
	}

	@Override
	public void onClick(View v) {
		// The else branch covers both the edit entry and a toggle tap while no password is set.
		if (v.getId() == R.id.toggle_keyguard_password && hasPassword()) {// 关闭密码
			KeyguardPreference preference = KeyguardPreference.getInstance(this);
			// Password and mode are cleared together, so the lock view then shows the tap arrow
			// instead of the keypad.
			preference.setPassword("");
			preference.setKeyguardMode(KeyguardPreference.KeyguardMode.NONE);
			updateToggle();
		} else {// 设置新密码
			Intent intent = new Intent(this, KeyguardActivity.class);
			intent.putExtra(KeyguardActivity.EXTRA_KEYGUARD_MODE, KeyguardPreference.KeyguardMode.NUMBER);
			intent.putExtra(KeyguardActivity.EXTRA_DISPLAY_MODE, KeyguardView.DISPLAY_MODE_NEW);
			startActivity(intent);
		}
	}
}
