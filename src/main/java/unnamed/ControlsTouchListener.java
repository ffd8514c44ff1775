package unnamed;

import android.view.MotionEvent;
import android.view.View;

import com.velrito.mini.ui.ScreenBrightnessFragment;

/**
 * A touch shows the controls and starts a fresh hide countdown; flings go to the gesture detector.
 */
public class ControlsTouchListener implements View.OnTouchListener {

	private final ScreenBrightnessFragment fragment;

	public ControlsTouchListener(ScreenBrightnessFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		fragment.showControls();
		Runnable autoOff = ScreenBrightnessFragment.getDelayedRunnable(fragment);
		fragment.mHandler.removeCallbacks(autoOff);
		ScreenBrightnessFragment.setIdleSeconds(fragment, 0);
		fragment.mHandler.postDelayed(autoOff, 1000);
		fragment.gestureDetector.onTouchEvent(event);
		// 消费 DOWN, 才能收到后续的 fling
		return true;
	}
}
