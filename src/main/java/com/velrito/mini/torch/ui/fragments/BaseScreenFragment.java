/*
 * Base for fragments that light up the screen. Once the activity exists, it finds the lit area and
 * the close button in the subclass layout and makes the button close the fragment by popping the
 * back stack. After the view is torn down, it tells the host activity, if that activity implements
 * the callback.
 */
package com.velrito.mini.torch.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.View;

import com.velrito.mini.R;

/**
 * 亮屏手电的基类: 点亮区域与关闭按钮, 视图销毁时通知 activity
 */
public abstract class BaseScreenFragment extends Fragment {

	/**
	 * 由 activity 实现, 亮屏 fragment 的视图销毁时调用
	 */
	public interface OnFragmentDestoryView {
		void destoryView();
	}

	protected Context mContext;
	protected Handler mHandler = new Handler();

	// 点亮的区域
	protected View mLayoutScreen;
	// 关闭亮屏的按钮
	protected View mBtnTorchSwitchScreen;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mContext = getActivity();
		// Both ids must exist in the subclass layout; if the button is missing, findViewById
		// returns null and the setOnClickListener call below throws.
		mLayoutScreen = getView().findViewById(R.id.layout_screen);
		mBtnTorchSwitchScreen = getView().findViewById(R.id.btn_torch_switch_screen);
		mBtnTorchSwitchScreen.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getFragmentManager().popBackStack();
			}
		});
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (getActivity() instanceof OnFragmentDestoryView) {
			((OnFragmentDestoryView) getActivity()).destoryView();
		}
	}
}
