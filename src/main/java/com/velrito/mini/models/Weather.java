/*
 * Holds one day's weather values as strings, with two static helpers. One maps a Chinese weather
 * name to a drawable resource id through a fixed table. The other maps an air-quality index number
 * to its Chinese grade.
 */
package com.velrito.mini.models;

import com.velrito.mini.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 一天的天气. realtime 与 aqi 只有今天才有.
 */
public class Weather {

	/**
	 * Filled once when the class loads. Keys must match the weather text exactly.
	 */
	private static final Map<String, Integer> ICONS = new HashMap<String, Integer>();

	static {
		ICONS.put("晴", R.drawable.weather_sunny);
		ICONS.put("多云", R.drawable.weather_cloudy);
		ICONS.put("阴", R.drawable.weather_overcast);
		ICONS.put("阵雨", R.drawable.weather_shower);
		ICONS.put("雷阵雨", R.drawable.weather_thundershower);
		ICONS.put("雷阵雨伴有冰雹", R.drawable.weather_thundershowerwithhail);
		ICONS.put("雨夹雪", R.drawable.weather_sleet);
		ICONS.put("小雨", R.drawable.weather_lightrain);
		ICONS.put("中雨", R.drawable.weather_moderaterain);
		ICONS.put("大雨", R.drawable.weather_heavyrain);
		ICONS.put("暴雨", R.drawable.weather_storm);
		ICONS.put("大暴雨", R.drawable.weather_heavystorm);
		ICONS.put("特大暴雨", R.drawable.weather_severestorm);
		ICONS.put("阵雪", R.drawable.weather_snowflurry);
		ICONS.put("小雪", R.drawable.weather_lightsnow);
		ICONS.put("中雪", R.drawable.weather_moderatesnow);
		ICONS.put("大雪", R.drawable.weather_heavysnow);
		ICONS.put("暴雪", R.drawable.weather_snowstorm);
		ICONS.put("雾", R.drawable.weather_foggy);
		ICONS.put("冻雨", R.drawable.weather_icerain);
		ICONS.put("沙尘暴", R.drawable.weather_duststorm);
		ICONS.put("小到中雨", R.drawable.weather_lighttomoderaterain);
		ICONS.put("中到大雨", R.drawable.weather_moderatetoheavyrain);
		ICONS.put("大到暴雨", R.drawable.weather_heavyraintostorm);
		ICONS.put("暴雨到大暴雨", R.drawable.weather_stormtoheavystorm);
		ICONS.put("大暴雨到特大暴雨", R.drawable.weather_heavytoseverestorm);
		ICONS.put("小到中雪", R.drawable.weather_lighttomoderatesnow);
		ICONS.put("中到大雪", R.drawable.weather_moderatetoheavysnow);
		ICONS.put("大到暴雪", R.drawable.weather_heavysnowtosnowstorm);
		ICONS.put("浮尘", R.drawable.weather_dust);
		ICONS.put("扬沙", R.drawable.weather_sand);
		ICONS.put("强沙尘暴", R.drawable.weather_sandstorm);
		ICONS.put("霾", R.drawable.weather_haze);
	}

	private String city;
	private String time;
	private String temperature;
	private String weatherText;
	private int weatherIcon;
	private String realtime;
	private String aqi;

	/**
	 * 天气名对应的图标; "多云转晴" 这类取 "转" 前的天气; 未知的天气为 0
	 */
	public static int parseName2Icon(String weatherText) {
		// weatherText must not be null, or indexOf throws. Only a "转" after the first character
		// splits the text.
		int turn = weatherText.indexOf("转");
		// Example: "多云转晴" has "转" at index 2, so "多云" is looked up and gives weather_cloudy.
		// "小到中雨" has no "转" and is looked up whole.
		Integer icon = ICONS.get(turn > 0 ? weatherText.substring(0, turn) : weatherText);
		// Names missing from the table give 0 rather than a drawable id.
		return icon == null ? 0 : icon;
	}

	/**
	 * 空气质量指数对应的等级
	 */
	public static String aqiToString(int aqi) {
		// Upper bounds are inclusive: 50 gives 优, 51 gives 良, and 300 gives 重度污染. Anything above
		// 300 gives 严重污染, and negative values fall in the first band.
		if (aqi <= 50) {
			return "优";
		} else if (aqi <= 100) {
			return "良";
		} else if (aqi <= 150) {
			return "轻度污染";
		} else if (aqi <= 200) {
			return "中度污染";
		} else if (aqi <= 300) {
			return "重度污染";
		}
		return "严重污染";
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getTemperature() {
		return temperature;
	}

	public void setTemperature(String temperature) {
		this.temperature = temperature;
	}

	public String getWeatherText() {
		return weatherText;
	}

	public void setWeatherText(String weatherText) {
		this.weatherText = weatherText;
	}

	public int getWeatherIcon() {
		return weatherIcon;
	}

	public void setWeatherIcon(int weatherIcon) {
		this.weatherIcon = weatherIcon;
	}

	public String getRealtime() {
		return realtime;
	}

	public void setRealtime(String realtime) {
		this.realtime = realtime;
	}

	public String getAqi() {
		return aqi;
	}

	public void setAqi(String aqi) {
		this.aqi = aqi;
	}
}
