/*
 * Static front for the shared SoundEffect. initInstance must run before playOnce or stop, since
 * soundEffect is null until then.
 */
package com.velrito.mini.util;

import android.content.Context;
import android.os.Build;

public class SoundControl {

	public static SoundEffect soundEffect;

	private static boolean initialized = false;

	public static boolean isSAMSUNG = false;

	private static int specialSoundId = 0;

	public static void initInstance(Context context) {
		// On these two models stop pauses the stream held in specialSoundId instead of stopping
		// the id it was given.
		if (("GT-S7562".equalsIgnoreCase(Build.MODEL)) || ("GT-I9220".equalsIgnoreCase(Build.MODEL))) {
			isSAMSUNG = true;
		}

		soundEffect = ObjectFactory.getInstance().getSoundEffect(context);
	}

	public static void playOnce(int soundid) {
		// Plays only while the shared TorchConstant has systemvoice set.
		if (ObjectFactory.getInstance().getConstantUtil().systemvoice)
			soundEffect.playOnce(soundid);
	}

	public void pause(int soundid) {
		soundEffect.pause(soundid);
	}

	public static void stop(int soundid) {
		if (isSAMSUNG)
			pauseSAMSUNG();
		else
			soundEffect.stop(soundid);
	}

	public static void pauseSAMSUNG() {
		soundEffect.pauseForSpecial(specialSoundId);
	}
}
