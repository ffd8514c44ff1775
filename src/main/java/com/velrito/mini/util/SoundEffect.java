/*
 * Preloads three sounds into a SoundPool and plays them on the music stream. The constructor loads
 * each id and stores the pool's sample id under it in soundMap. The play methods take the original
 * id, while pause, stop and resume take the stream id that play returned.
 */
package com.velrito.mini.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.SparseIntArray;

public class SoundEffect {
	public static int SOUND_CLICK_OFF_Close = 2130968576;
	public static int SOUND_CLICK_ON_OPEN = 2130968577;
	public static int SOUND_SEEKCHANGE = 2130968578;
	private int[] soundIds = { SOUND_CLICK_OFF_Close, SOUND_CLICK_ON_OPEN, SOUND_SEEKCHANGE };
	private SoundPool soundPool;
	private SparseIntArray soundMap;// 高效的映射表

	private float volume;
	AudioManager audioManager;

	public SoundEffect(Context context) {
		// Up to 10 streams can play at once. SoundPool loads samples asynchronously, so a sound
		// played before its load finishes does not start.
		soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 100);
		soundMap = new SparseIntArray();

		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		for (int i = 0; i < soundIds.length; i++)
			soundMap.put(soundIds[i], soundPool.load(context, soundIds[i], 1));
	}

	/**
	 * 自定义参数播放
	 * 
	 * @param soundID
	 *            播放参数依次为：左声道，右声道，优先级，是否循环，回放速度（0.5-2.0之间。1为正常速度）
	 * @return
	 */
	public int playOnce(int soundID) {
		int ret = 0;
		try {
			// Both channels use the current music stream volume as read.
			volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

			// An id missing from soundMap maps to 0. A failed start and the caught-exception path
			// both return 0.
			ret = soundPool.play(soundMap.get(soundID), volume, volume, 1, 0, 1f);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ret;
	}

	public int playRepeat(int soundID) {
		int ret = 0;
		try {
			volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			// Loop value -1 keeps repeating until the stream is stopped or paused by its stream
			// id.
			ret = soundPool.play(soundMap.get(soundID), volume, volume, 1, -1, 1f);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ret;
	}

	public void pause(int streamID) {
		soundPool.pause(streamID);
	}

	public void stop(int streamID) {
		soundPool.stop(streamID);
	}

	public void resume(int streamID) {
		soundPool.resume(streamID);
	}

	/**
	 * After release the pool is freed and the map is emptied, so this instance cannot play again.
	 */
	public void release() {
		soundPool.release();
		soundMap.clear();
	}

	public int playForSpecial(int soundID) {

		// Same as playRepeat, except that exceptions reach the caller.
		volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

		return soundPool.play(soundMap.get(soundID), volume, volume, 1, -1, 1f);
	}

	public void resumeForSpecial(int streamID) {
		soundPool.resume(streamID);
	}

	public void pauseForSpecial(int streamID) {
		soundPool.pause(streamID);
	}
}
