package unnamed;

import android.os.Message;

import com.velrito.light.Light;
import com.velrito.mini.ui.ScreenBrightnessFlashlightFragment;

/**
 * SOS with the camera torch: 0 colour and torch on, 1 black and torch off.
 */
public class SosHandler extends SosMessageHandler {

	public SosHandler(ScreenBrightnessFlashlightFragment fragment) {
		super(fragment);
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		if (msg.what == 0) {
			Light.turnOnForServiceLight(fragment.brightnessBg.getContext().getApplicationContext());
		} else {
			Light.turnOffForServiceLight(fragment.brightnessBg.getContext().getApplicationContext());
		}
	}
}
