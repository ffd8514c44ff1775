/*
 * Reads and writes torch settings in a private SharedPreferences file named "torch": the light
 * mode, a splash flag, a new-find flag, and a screen color. Each value falls back to a fixed
 * default when unset, and every setter commits immediately.
 */
package com.velrito.mini.preferences;

import android.content.Context;
import android.content.SharedPreferences;

public class TorchPreference {

	public enum TorchMode {
		SCREEN, FLASHLIGHT, DOUBLE
	}

	private static final String NAME = "torch";
	private static final String KEY_MODE = "mode";
	private static final String KEY_SPLASH = "splash";
	private static final String KEY_NEW_FIND = "new_find";
	private static final String KEY_SCREEN_COLOR = "screen_color";

	private final SharedPreferences mPreferences;

	private TorchPreference(Context context) {
		mPreferences = context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Builds a new wrapper on each call, over the application context.
	 */
	public static TorchPreference getInstance(Context context) {
		return new TorchPreference(context);
	}

	public TorchMode getMode() {
		// The mode is stored as the enum name, with FLASHLIGHT when absent. valueOf throws for an
		// unknown stored name.
		return TorchMode.valueOf(mPreferences.getString(KEY_MODE, TorchMode.FLASHLIGHT.name()));
	}

	public void setMode(TorchMode mode) {
		mPreferences.edit().putString(KEY_MODE, mode.name()).commit();
	}

	public boolean isSplash() {
		return mPreferences.getBoolean(KEY_SPLASH, false);
	}

	public void setSplash(boolean splash) {
		mPreferences.edit().putBoolean(KEY_SPLASH, splash).commit();
	}

	public boolean getNewFind() {
		return mPreferences.getBoolean(KEY_NEW_FIND, false);
	}

	public void setNewFind(boolean newFind) {
		mPreferences.edit().putBoolean(KEY_NEW_FIND, newFind).commit();
	}

	public int getScreenColor() {
		// Returns 0 until a color has been saved.
		return mPreferences.getInt(KEY_SCREEN_COLOR, 0);
	}

	public void setScreenColor(int color) {
		mPreferences.edit().putInt(KEY_SCREEN_COLOR, color).commit();
	}
}
