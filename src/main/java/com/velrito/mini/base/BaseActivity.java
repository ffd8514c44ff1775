package com.velrito.mini.base;

import android.support.v4.app.FragmentActivity;

/**
 * Setting the layout runs initViews, initData and initListeners, in that order.
 */
public abstract class BaseActivity extends FragmentActivity {

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		initViews();
		initData();
		initListeners();
	}

	protected abstract void initViews();

	protected abstract void initData();

	protected abstract void initListeners();
}
