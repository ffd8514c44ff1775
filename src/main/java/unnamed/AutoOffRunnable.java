package unnamed;

import com.velrito.mini.ui.ScreenBrightnessFragment;

/**
 * Hides the controls after HIDE_SECONDS ticks of one second without a touch. A touch sets the
 * count back to 0 and posts this again (BrightnessTouchListener2).
 */
public class AutoOffRunnable implements Runnable {

	private static final int HIDE_SECONDS = 5;

	private final ScreenBrightnessFragment fragment;

	public AutoOffRunnable(ScreenBrightnessFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		int value = ScreenBrightnessFragment.getTempValue(fragment) + 1;
		ScreenBrightnessFragment.setTempValue(fragment, value);
		if (value >= HIDE_SECONDS) {
			fragment.IsINVISIBLE();
		} else {
			fragment.mHandler.postDelayed(this, 1000);
		}
	}
}
