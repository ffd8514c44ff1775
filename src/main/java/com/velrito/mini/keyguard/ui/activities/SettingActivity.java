package com.velrito.mini.keyguard.ui.activities;

import com.velrito.mini.base.BaseActivity;

/**
 * SKELETON: the keyguard part fills this in.
 */
public class SettingActivity extends BaseActivity {

	@Override
	protected void initViews() {
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void initListeners() {
	}
}
