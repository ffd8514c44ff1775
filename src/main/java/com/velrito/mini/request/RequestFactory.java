/*
 * Builds the app's Volley requests. Most addresses come from url(), which parses the server_host
 * string and appends a path; query parameters are then added, and the request is returned unqueued
 * for the caller to add to a RequestQueue. getWeatherX and getWeatherD instead take a complete
 * address from the caller. getWeatherUpload is the only POST and sends form fields.
 */
package com.velrito.mini.request;

import android.net.Uri;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.velrito.mini.App;
import com.velrito.mini.R;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Every request of the app; each address starts at the one server setting, R.string.server_host.
 */
public class RequestFactory {

	public static String getJpsUrl() {
		return url("recommend").toString();
	}

	/**
	 * appendEncodedPath adds the path as given, so "weather/local" keeps its slash. Values passed
	 * to appendQueryParameter are percent-encoded, so a city code with spaces is sent encoded.
	 */
	private static Uri.Builder url(String path) {
		return Uri.parse(App.getInstance().getString(R.string.server_host)).buildUpon().appendEncodedPath(path);
	}

	public static JsonObjectRequest getJpsRequest(Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener) {
		// A null body makes Volley send this request as a GET; the cast selects the constructor
		// that takes a JSONObject body.
		return new JsonObjectRequest(getJpsUrl(), (JSONObject) null, listener, errorListener);
	}

	public static JsonObjectRequest getWallpaper(String index, String type, String size,
			Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
		// For example, index "1", type "a" and size "b" give host/wallpaper?index=1&type=a&size=b.
		String url = url("wallpaper").appendQueryParameter("index", index).appendQueryParameter("type", type)
				.appendQueryParameter("size", size).toString();
		return new JsonObjectRequest(url, (JSONObject) null, listener, errorListener);
	}

	public static JsonObjectRequest getWeatherEnable(Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener) {
		return new JsonObjectRequest(url("weather/enable").toString(), (JSONObject) null, listener, errorListener);
	}

	public static JsonObjectRequest getWeatherAddress(Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener) {
		return new JsonObjectRequest(url("weather/address").toString(), (JSONObject) null, listener, errorListener);
	}

	public static JsonObjectRequest getWeatherLocal(String cityCode, Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener) {
		String url = url("weather/local").appendQueryParameter("code", cityCode).toString();
		return new JsonObjectRequest(url, (JSONObject) null, listener, errorListener);
	}

	public static JsonObjectRequest getWeatherX(String url, Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener) {
		return new JsonObjectRequest(url, (JSONObject) null, listener, errorListener);
	}

	public static StringRequest getWeatherD(String url, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		// Returns the raw response text rather than parsed JSON.
		return new StringRequest(Request.Method.GET, url, listener, errorListener);
	}

	public static StringRequest getWeatherUpload(final String data, final String type,
			Response.Listener<String> listener, Response.ErrorListener errorListener) {
		return new StringRequest(Request.Method.POST, url("weather/upload").toString(), listener, errorListener) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("data", data);
				params.put("type", type);
				return params;
			}
		};
	}
}
