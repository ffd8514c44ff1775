package com.velrito.mini.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Runs initViews, initData and initListeners once the activity is created and the view is there.
 */
public abstract class BaseFragment extends Fragment {

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (getView() != null) {
			initViews();
			initData();
			initListeners();
		}
	}

	protected abstract void initViews();

	protected abstract void initData();

	protected abstract void initListeners();
}
