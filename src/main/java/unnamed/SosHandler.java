package unnamed;

import android.os.Message;

import com.velrito.light.Light;
import com.velrito.mini.ui.ScreenBrightnessFlashlightFragment;

/**
 * SOS with the camera torch: MSG_SOS_OPEN colour and torch on, MSG_SOS_CLOSE black and torch off.
 */
public class SosHandler extends SosMessageHandler {

	public SosHandler(ScreenBrightnessFlashlightFragment fragment) {
		super(fragment);
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		if (msg.what == ScreenBrightnessFlashlightFragment.MSG_SOS_OPEN) {
			Light.turnOnForServiceLight(fragment.brightnessBg.getContext().getApplicationContext());
		} else {
			Light.turnOffForServiceLight(fragment.brightnessBg.getContext().getApplicationContext());
		}
	}
}
