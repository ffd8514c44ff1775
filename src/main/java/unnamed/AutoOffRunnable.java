package unnamed;

import com.velrito.mini.ui.ScreenBrightnessFragment;

/**
 * Hides the controls after HIDE_SECONDS ticks of one second without a touch. A touch sets the
 * count back to 0 and posts this again (ControlsTouchListener).
 */
public class AutoOffRunnable implements Runnable {

	private static final int HIDE_SECONDS = 5;

	private final ScreenBrightnessFragment fragment;

	public AutoOffRunnable(ScreenBrightnessFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		int value = ScreenBrightnessFragment.getIdleSeconds(fragment) + 1;
		ScreenBrightnessFragment.setIdleSeconds(fragment, value);
		if (value >= HIDE_SECONDS) {
			fragment.hideControls();
		} else {
			fragment.mHandler.postDelayed(this, 1000);
		}
	}
}
