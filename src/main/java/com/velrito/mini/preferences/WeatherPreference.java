/*
 * Stores weather settings and a forecast per slot in the private "weather" SharedPreferences file.
 * Plain keys hold the city, the enabled flag, and the time and city of the last update. Each field
 * of a forecast slot is stored under its prefix plus the slot number, so getWeatherByIndex and
 * setWeatherByIndex meet only when given the same index. Every setter writes with commit(), which
 * saves to disk before it returns.
 */
package com.velrito.mini.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.velrito.mini.keyguard.Default;
import com.velrito.mini.models.Weather;

/**
 * 天气设置, 及六天天气 (槽位 1 到 6, 1 为今天)
 */
public class WeatherPreference {

	private static final String NAME = "weather";
	private static final String KEY_CITY = "city";
	private static final String KEY_ENABLE = "enable";
	private static final String KEY_LAST_UPDATE_TIME = "last_update_time";
	private static final String KEY_LAST_UPDATE_CITY = "last_update_city";

	/**
	 * Prefixes for the slot fields; for example, slot 3's temperature is stored under
	 * "temperature_3".
	 */
	private static final String KEY_CITY_AT = "city_";
	private static final String KEY_TIME_AT = "time_";
	private static final String KEY_TEMPERATURE_AT = "temperature_";
	private static final String KEY_WEATHER_TEXT_AT = "weather_text_";
	private static final String KEY_WEATHER_ICON_AT = "weather_icon_";
	private static final String KEY_REALTIME_AT = "realtime_";
	private static final String KEY_AQI_AT = "aqi_";

	private final SharedPreferences mPreferences;

	private WeatherPreference(Context context) {
		mPreferences = context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Builds a new wrapper on each call; apart from the preferences handle an instance holds no
	 * state, so it does not matter which instance a caller keeps.
	 */
	public static WeatherPreference getInstance(Context context) {
		return new WeatherPreference(context);
	}

	public String getCity() {
		return mPreferences.getString(KEY_CITY, Default.CITY);
	}

	public void setEnable(boolean enable) {
		mPreferences.edit().putBoolean(KEY_ENABLE, enable).commit();
	}

	public long getLastUpdateTime() {
		// Returns 0 until setLastUpdateTime is first called, so a store that was never updated
		// reads as updated at epoch zero.
		return mPreferences.getLong(KEY_LAST_UPDATE_TIME, 0);
	}

	public void setLastUpdateTime(long time) {
		mPreferences.edit().putLong(KEY_LAST_UPDATE_TIME, time).commit();
	}

	public String getLastUpdateCity() {
		// Returns an empty string, not null, when nothing has been stored.
		return mPreferences.getString(KEY_LAST_UPDATE_CITY, "");
	}

	public void setLastUpdateCity(String city) {
		mPreferences.edit().putString(KEY_LAST_UPDATE_CITY, city).commit();
	}

	/**
	 * Never returns null: a slot that was never written gives a Weather whose strings are all null
	 * and whose icon is 0, so callers must test the fields, not the object.
	 */
	public Weather getWeatherByIndex(int index) {
		Weather weather = new Weather();
		weather.setCity(mPreferences.getString(KEY_CITY_AT + index, null));
		weather.setTime(mPreferences.getString(KEY_TIME_AT + index, null));
		weather.setTemperature(mPreferences.getString(KEY_TEMPERATURE_AT + index, null));
		weather.setWeatherText(mPreferences.getString(KEY_WEATHER_TEXT_AT + index, null));
		weather.setWeatherIcon(mPreferences.getInt(KEY_WEATHER_ICON_AT + index, 0));
		weather.setRealtime(mPreferences.getString(KEY_REALTIME_AT + index, null));
		weather.setAqi(mPreferences.getString(KEY_AQI_AT + index, null));
		return weather;
	}

	public void setWeatherByIndex(Weather weather, int index) {
		// All seven fields go through one editor and one commit, so this method writes a slot as a
		// whole.
		mPreferences.edit()
				.putString(KEY_CITY_AT + index, weather.getCity())
				.putString(KEY_TIME_AT + index, weather.getTime())
				.putString(KEY_TEMPERATURE_AT + index, weather.getTemperature())
				.putString(KEY_WEATHER_TEXT_AT + index, weather.getWeatherText())
				.putInt(KEY_WEATHER_ICON_AT + index, weather.getWeatherIcon())
				.putString(KEY_REALTIME_AT + index, weather.getRealtime())
				.putString(KEY_AQI_AT + index, weather.getAqi())
				.commit();
	}
}
