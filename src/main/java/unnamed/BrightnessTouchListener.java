package unnamed;

import android.view.MotionEvent;
import android.view.View;

import com.velrito.mini.ui.BaseBrightnessFragment;

/**
 * The base fragment's touch: the light takes every touch, so none falls through to the host.
 */
public class BrightnessTouchListener implements View.OnTouchListener {

	public BrightnessTouchListener(BaseBrightnessFragment fragment) {
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return true;
	}
}
