/*
 * A button that flips an open flag on each click, shows the matching open or closed background,
 * and then reports the new state to one listener.
 */
package com.velrito.mini.torch.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.velrito.mini.R;

/**
 * 手电开关: 点击切换开/关, 然后把新状态告诉监听者
 */
public class TorchSwitchButton extends Button {

	public interface OnTorchSwitchListener {
		void switchState(boolean isOpen);
	}

	private boolean mOpen;
	private OnTorchSwitchListener mListener;

	public TorchSwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOpen(false);
		setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setOpen(!mOpen);
				if (mListener != null) {
					mListener.switchState(mOpen);
				}
			}
		});
	}

	/**
	 * Changes only the state and the background and does not call the listener, so code that sets
	 * the state itself gets no callback.
	 */
	public void setOpen(boolean open) {
		mOpen = open;
		setBackgroundResource(open ? R.drawable.btn_torch_switch_open : R.drawable.btn_torch_switch_close);
	}

	public boolean isOpen() {
		return mOpen;
	}

	public void setOnTorchSwitchListener(OnTorchSwitchListener listener) {
		mListener = listener;
	}
}
