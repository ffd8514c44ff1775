package unnamed;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import com.velrito.mini.ui.ScreenBrightnessFragment;

/**
 * One flash tick: black after the colour, the colour after black, then posts itself again after
 * flashingValue ms. applyFlashSpeed shows the colour first, so the first tick turns it black.
 */
public class FlashTickRunnable implements Runnable {

	protected final ScreenBrightnessFragment fragment;
	protected boolean lit;

	public FlashTickRunnable(ScreenBrightnessFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		lit = ((ColorDrawable) fragment.brightnessBg.getBackground()).getColor() == Color.BLACK;
		fragment.brightnessBg.setBackgroundColor(lit ? fragment.getResources().getColor(
				ScreenBrightnessFragment.COLORS[fragment.selectnum]) : Color.BLACK);
		fragment.mHandler.postDelayed(this, fragment.flashingValue);
	}
}
