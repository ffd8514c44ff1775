package unnamed;

import com.velrito.mini.ui.ScreenBrightnessFragment;

import java.util.concurrent.Callable;

/**
 * SOS in Morse (... --- ...) over and over until the task is interrupted (removeMessage cancels
 * its future): a dot is one unit on, a dash three, one unit off inside a letter, three between
 * letters and seven after the word.
 */
public class SosTask implements Callable<Void> {

	private static final int UNIT = 200;
	private static final int[] ON = { 1, 1, 1, 3, 3, 3, 1, 1, 1 };
	private static final int[] OFF = { 1, 1, 3, 1, 1, 3, 1, 1, 7 };

	private final ScreenBrightnessFragment fragment;

	public SosTask(ScreenBrightnessFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public Void call() {
		try {
			while (!Thread.currentThread().isInterrupted()) {
				for (int i = 0; i < ON.length; i++) {
					fragment.handleropenSosMessage();
					Thread.sleep(ON[i] * UNIT);
					fragment.handlercolseSosMessage();
					Thread.sleep(OFF[i] * UNIT);
				}
			}
		} catch (InterruptedException e) {
			// 停止 SOS
		}
		return null;
	}
}
