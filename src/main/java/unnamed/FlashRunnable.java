package unnamed;

import com.velrito.light.Light;
import com.velrito.mini.ui.ScreenBrightnessFlashlightFragment;

/**
 * A flash tick with the camera torch: on with the colour, off with black.
 */
public class FlashRunnable extends FlashTickRunnable {

	public FlashRunnable(ScreenBrightnessFlashlightFragment fragment) {
		super(fragment);
	}

	@Override
	public void run() {
		super.run();
		if (lit) {
			Light.turnOnForServiceLight(fragment.getActivity().getApplicationContext());
		} else {
			Light.turnOffForServiceLight(fragment.getActivity().getApplicationContext());
		}
	}
}
