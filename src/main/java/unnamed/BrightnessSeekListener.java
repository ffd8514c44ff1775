/*
 * Drives the window brightness from the right bar and records the level on the fragment so it can
 * be read back later.
 */
package unnamed;

import android.widget.SeekBar;

import com.velrito.mini.ui.ScreenBrightnessFragment;
import com.velrito.mini.util.Utils;

/**
 * The right bar: window brightness progress/255, kept in switchBrightness.
 */
public class BrightnessSeekListener implements SeekBar.OnSeekBarChangeListener {

	private final ScreenBrightnessFragment fragment;

	public BrightnessSeekListener(ScreenBrightnessFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		fragment.switchBrightness = progress;
		// Runs for every progress change, including setProgress calls from code. Progress 255
		// gives full brightness and 0 the dimmest.
		Utils.switchScreenBrightness(fragment.context, progress, false);
		// 拖动中不隐藏控件
		ScreenBrightnessFragment.setIdleSeconds(fragment, 0);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
