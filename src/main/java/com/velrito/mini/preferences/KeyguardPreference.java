/*
 * Reads and writes the lock settings (enabled flag, unlock mode, password) in a private
 * SharedPreferences file named "keyguard". Every setter commits immediately.
 */
package com.velrito.mini.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.velrito.mini.keyguard.Default;

/**
 * Holds only the SharedPreferences handle, so separate instances see the same stored values.
 */
public class KeyguardPreference {

	public enum KeyguardMode {
		NONE, NUMBER
	}

	private static final String NAME = "keyguard";
	private static final String KEY_ENABLE = "enable";
	private static final String KEY_MODE = "mode";
	private static final String KEY_PASSWORD = "password";

	private final SharedPreferences mPreferences;

	private KeyguardPreference(Context context) {
		mPreferences = context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Builds a new wrapper on each call. The application context is used, so a passed-in activity
	 * or service is not held.
	 */
	public static KeyguardPreference getInstance(Context context) {
		return new KeyguardPreference(context);
	}

	public boolean isKeyguardEnable() {
		// When the flag was never written, the value comes from Default.TOGGLE_KEYGUARD.
		return mPreferences.getBoolean(KEY_ENABLE, Default.TOGGLE_KEYGUARD);
	}

	public void setKeyguardEnable(boolean enable) {
		mPreferences.edit().putBoolean(KEY_ENABLE, enable).commit();
	}

	public KeyguardMode getKeyguardMode() {
		// The mode is stored as the enum name, with NONE when absent. valueOf throws for any
		// stored string that is not a constant name.
		return KeyguardMode.valueOf(mPreferences.getString(KEY_MODE, KeyguardMode.NONE.name()));
	}

	public void setKeyguardMode(KeyguardMode mode) {
		mPreferences.edit().putString(KEY_MODE, mode.name()).commit();
	}

	public String getPassword() {
		return mPreferences.getString(KEY_PASSWORD, "");
	}

	public void setPassword(String password) {
		mPreferences.edit().putString(KEY_PASSWORD, password).commit();
	}
}
