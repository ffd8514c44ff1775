/*
 * Robolectric tests for WeatherService, which reads a city from the "weather" preferences, fetches
 * weather from the stub server and stores six day slots through WeatherPreference. run() seeds the
 * city, starts the service and idles the main looper until it stops itself. Private Volley
 * listeners fetched by reflection let the stop paths be tested without a network call. Expected
 * values come from the stub JSON files under stubs/data/weather, and refresh broadcasts are
 * counted to see how many stores happened.
 */
package com.velrito.mini.keyguard.services;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.velrito.mini.App;
import com.velrito.mini.R;
import com.velrito.mini.models.Weather;
import com.velrito.mini.preferences.WeatherPreference;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;

@RunWith(RobolectricTestRunner.class)
public class WeatherServiceTest {

	private static SharedPreferences prefs() {
		return App.getInstance().getSharedPreferences("weather", Context.MODE_PRIVATE);
	}

	/**
	 * Slots are numbered from 1: slot 1 is today and slot 6 is five days ahead.
	 */
	private static Weather slot(int i) {
		return WeatherPreference.getInstance(App.getInstance()).getWeatherByIndex(i);
	}

	private static JSONObject data(String name) throws Exception {
		return new JSONObject(Files.readString(Path.of("stubs/data/weather", name)));
	}

	private static int refreshes() {
		int n = 0;
		for (Intent intent : shadowOf(App.getInstance()).getBroadcastIntents()) {
			if ("com.velrito.mini.weather.refresh".equals(intent.getAction())) {
				n++;
			}
		}
		return n;
	}

	/** Starts the service for the city (null: the default) and runs the main looper until it stops itself. */
	private static WeatherService run(String city) throws Exception {
		// With null, no city is written, so the service uses its default city.
		if (city != null) {
			prefs().edit().putString("city", city).commit();
		}
		// Only onStartCommand starts the work; create alone, as used in the enable test, sends no
		// request.
		WeatherService service = Robolectric.buildService(WeatherService.class).create().startCommand(0, 1).get();
		// Up to 500 rounds of idle plus a real 20 ms sleep, about 10 seconds, because the replies
		// come back on Volley threads and are then posted to the main looper.
		for (int i = 0; i < 500 && !shadowOf(service).isStoppedBySelf(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(shadowOf(service).isStoppedBySelf());
		return service;
	}

	@SuppressWarnings("unchecked")
	private static <T> T field(Object o, String name) throws Exception {
		// Looks the field up on WeatherService itself, whatever class the object passed in has.
		java.lang.reflect.Field f = WeatherService.class.getDeclaredField(name);
		f.setAccessible(true);
		return (T) f.get(o);
	}

	private static String weekday(int days) {
		// getValue runs from 1 for Monday to 7 for Sunday, so subtracting 1 indexes the
		// seven-character string; for example, a Wednesday gives value 3 and index 2.
		return "周" + "一二三四五六日".charAt(LocalDate.now().plusDays(days).getDayOfWeek().getValue() - 1);
	}

	@Test
	public void localReplyFillsSixSlotsForDefaultCity() throws Exception {
		run(null);
		JSONArray week = data("101010100.local.json").getJSONArray("weekWeather");
		// Day i of weekWeather fills slot i + 1, and the first slot gets a fixed time label
		// instead of its weekDayText.
		for (int i = 0; i < 6; i++) {
			JSONObject day = week.getJSONObject(i);
			Weather w = slot(i + 1);
			assertEquals("北京", w.getCity());
			assertEquals(i == 0 ? "今天" : day.getString("weekDayText"), w.getTime());
			assertEquals(day.getString("temperature"), w.getTemperature());
			assertEquals(day.getString("weatherText"), w.getWeatherText());
		}
		assertEquals("5", slot(1).getRealtime());
		assertEquals("良", slot(1).getAqi());
		assertEquals(R.drawable.weather_sunny, slot(1).getWeatherIcon());
		assertEquals(R.drawable.weather_cloudy, slot(5).getWeatherIcon());
		// One full store sends exactly one refresh broadcast.
		assertEquals(1, refreshes());
		assertEquals("北京", WeatherPreference.getInstance(App.getInstance()).getLastUpdateCity());
	}

	@Test
	public void fallbackFillsSlotsFromXThenDAndUploadsBoth() throws Exception {
		// For this city the service takes the fallback path: the x reply fills slots 2 to 5, and
		// the d reply fills slot 6.
		run("上海");
		JSONObject forecast = data("101020100.x.json").getJSONObject("forecast");
		for (int i = 2; i <= 5; i++) {
			assertEquals(forecast.getString("temp" + i), slot(i).getTemperature());
			assertEquals(forecast.getString("weather" + i), slot(i).getWeatherText());
			// Slot i is labelled with the weekday i - 1 days from today.
			assertEquals(weekday(i - 1), slot(i).getTime());
			// The fallback days carry no air quality value.
			assertNull(slot(i).getAqi());
		}
		Weather today = slot(1);
		assertEquals("今天", today.getTime());
		assertEquals("12℃~6℃", today.getTemperature());
		assertEquals("阴", today.getWeatherText());
		assertEquals(R.drawable.weather_overcast, today.getWeatherIcon());
		assertEquals("9", today.getRealtime());
		assertEquals("轻度污染", today.getAqi());
		JSONObject info = data("101020100.d.json").getJSONObject("weatherinfo");
		assertEquals(info.getString("temp6"), slot(6).getTemperature());
		assertEquals(info.getString("weather6"), slot(6).getWeatherText());
		assertEquals(weekday(5), slot(6).getTime());
		assertEquals("上海", slot(6).getCity());
		// Two refresh broadcasts, one for each fallback reply stored.
		assertEquals(2, refreshes());
		// The stub server returns the last upload it received, so decoding it shows the service
		// uploaded the type 2 data along with its temperature.
		try (InputStream in = new URL(App.getInstance().getString(R.string.server_host) + "/weather/upload").openStream()) {
			String upload = URLDecoder.decode(new String(in.readAllBytes(), "UTF-8"), "UTF-8");
			assertTrue(upload, upload.contains("type=2") && upload.contains("16℃~9℃"));
		}
	}

	@Test
	public void skipsWithinThreeHoursUnlessCityChanged() throws Exception {
		// The last update is set one minute short of three hours ago (3 h minus 60000 ms) for the
		// same city, so the first run skips the fetch.
		prefs().edit().putLong("last_update_time", System.currentTimeMillis() - 1000 * 60 * 60 * 3 + 60000)
				.putString("last_update_city", "北京").commit();
		run(null);
		assertNull(slot(1).getTemperature());
		assertEquals(0, refreshes());
		// Changing the city overrides the three-hour gate.
		run("上海");
		assertEquals("12℃~6℃", slot(1).getTemperature());
		assertEquals("上海", WeatherPreference.getInstance(App.getInstance()).getLastUpdateCity());
	}

	@Test
	public void enableFalseOrNoAddressStops() throws Exception {
		WeatherService service = Robolectric.buildService(WeatherService.class).create().get();
		prefs().edit().putBoolean("enable", true).commit();
		Response.Listener<JSONObject> enable = field(service, "mEnableSuccess");
		// A resultData of false turns the stored enable flag off, sends one refresh and stops the
		// service.
		enable.onResponse(new JSONObject("{\"status\":200,\"resultData\":false}"));
		assertFalse(prefs().getBoolean("enable", true));
		assertEquals(1, refreshes());
		assertTrue(shadowOf(service).isStoppedBySelf());

		service = Robolectric.buildService(WeatherService.class).create().get();
		Response.Listener<JSONObject> address = field(service, "mAddressSuccess");
		// An address reply of two empty strings, or an address error, also ends with the service
		// stopping itself.
		address.onResponse(new JSONObject("{\"status\":200,\"resultData\":[\"\",\"\"]}"));
		assertTrue(shadowOf(service).isStoppedBySelf());

		service = Robolectric.buildService(WeatherService.class).create().get();
		Response.ErrorListener addressError = field(service, "mAddressError");
		addressError.onErrorResponse(new VolleyError());
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void emptySlotSixTemperatureTakesSlotFive() throws Exception {
		run("广州");
		// The stub's slot 6 temperature is empty, so it takes the slot 5 value.
		assertEquals("22℃~16℃", slot(6).getTemperature());
		assertEquals("小雨", slot(6).getWeatherText());
	}

	@Test
	public void cityMissingFromAreaJsonStoresNothing() throws Exception {
		WeatherService service = run("拉萨");
		// A city that is not in the area data leaves the city code empty, so nothing is stored or
		// broadcast.
		assertEquals("", field(service, "mCityCode"));
		assertNull(slot(1).getTemperature());
		assertEquals(0, refreshes());
	}
}
