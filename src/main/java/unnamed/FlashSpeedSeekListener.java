/*
 * Forwards each progress change of the left bar to the fragment's applyFlashSpeed, which handles
 * flashing and SOS. The start and stop tracking callbacks do nothing.
 */
package unnamed;

import android.widget.SeekBar;

import com.velrito.mini.ui.ScreenBrightnessFragment;

/**
 * The left bar: 0 steady, 1..9 flashing, 10 SOS.
 */
public class FlashSpeedSeekListener implements SeekBar.OnSeekBarChangeListener {

	private final ScreenBrightnessFragment fragment;

	public FlashSpeedSeekListener(ScreenBrightnessFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Runs for changes made from code as well as for drags, since fromUser is ignored.
		ScreenBrightnessFragment.applyFlashSpeed(fragment, progress);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
