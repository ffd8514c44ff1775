package unnamed;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.velrito.mini.ui.ScreenBrightnessFragment;

/**
 * SosTask's signals on the main thread: MSG_SOS_OPEN shows the colour, MSG_SOS_CLOSE black. A
 * signal may land after the fragment is detached, so resources and context come from the view.
 */
public class SosMessageHandler extends Handler {

	protected final ScreenBrightnessFragment fragment;

	public SosMessageHandler(ScreenBrightnessFragment fragment) {
		super(Looper.getMainLooper());
		this.fragment = fragment;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == ScreenBrightnessFragment.MSG_SOS_OPEN) {
			fragment.brightnessBg.setBackgroundColor(fragment.brightnessBg.getResources().getColor(
					ScreenBrightnessFragment.COLORS[fragment.selectnum]));
		} else {
			fragment.brightnessBg.setBackgroundColor(Color.BLACK);
		}
	}
}
