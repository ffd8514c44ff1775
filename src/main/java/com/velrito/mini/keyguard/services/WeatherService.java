/*
 * Fetches a weather forecast for the city saved in WeatherPreference through a chain of Volley
 * requests, then stores one Weather entry per day slot and broadcasts a refresh. Each request's
 * listener queues the next: an enable check, then an address lookup, then a local forecast
 * request. If the local request fails, a request built from the decoded X address fills slots one
 * to five, and a D request then fills slot six. The raw X and D responses are each uploaded, and a
 * counter with a flag decides when the last upload stops the service. Runs are skipped when the
 * same city was updated within three hours.
 */
package com.velrito.mini.keyguard.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.velrito.mini.App;
import com.velrito.mini.models.Weather;
import com.velrito.mini.preferences.WeatherPreference;
import com.velrito.mini.request.RequestFactory;
import com.velrito.mini.utils.FileUtils;
import com.velrito.mini.utils.TimeUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class WeatherService extends Service {

	private static final String TAG = WeatherService.class.getSimpleName();
	
	/**
	 * The enable, address and local requests are built in onStartCommand; their listeners are
	 * created once in onCreate and reused on every start.
	 */
	private JsonObjectRequest mEnableRequest;
	private Listener<JSONObject> mEnableSuccess;
	private ErrorListener mEnableError;
	
	private JsonObjectRequest mAddressRequest;
	private Listener<JSONObject> mAddressSuccess;
	private ErrorListener mAddressError;
	
	private JsonObjectRequest mLocalRequest;
	private Listener<JSONObject> mLocalSuccess;
	private ErrorListener mLocalError;
	
	/**
	 * The X, D and upload requests are built inside listeners, because their URLs or bodies depend
	 * on data fetched earlier in the same run.
	 */
	private JsonObjectRequest mXRequest;
	private Listener<JSONObject> mXSuccess;
	private ErrorListener mXError;
	
	private StringRequest mDRequest;
	private Listener<String> mDSuccess;
	private ErrorListener mDError;
	
	private StringRequest mUploadRequest;
	private Listener<String> mUploadSuccess;
	private ErrorListener mUploadError;
	
	private long mLastUpdateTime;
	private String mLastUpdateCity;
	
	/**
	 * Filled by the address step from the decoded resultData entries, then used as URL prefixes
	 * that mCityCode is appended to.
	 */
	private String mAddressX;
	private String mAddressD;
	private String mCityCode;
	private String mCityName;
	/**
	 * Becomes true only once the D response has been stored, so uploads finishing before that
	 * point do not stop the service.
	 */
	private boolean mIsStop;
	/**
	 * Counts uploads still in flight: it goes up when one is queued and down in both upload
	 * listeners.
	 */
	private int mUploads;
	
	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service cannot be bound; it only runs while started.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
		// The listeners must exist before onStartCommand passes them to RequestFactory, and
		// onCreate runs before the first onStartCommand.
		initResponseListeners();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		final long now = System.currentTimeMillis();
		mLastUpdateTime = WeatherPreference.getInstance(this).getLastUpdateTime();
		mLastUpdateCity = WeatherPreference.getInstance(this).getLastUpdateCity();
		mCityName = WeatherPreference.getInstance(this).getCity();
		
		// 1000 * 60 * 60 * 3 is 10,800,000 ms, or three hours. If the last update was two hours
		// ago for the same city, the service stops at once; after four hours or a change of city,
		// it fetches again.
		if(now - mLastUpdateTime < 1000 * 60 * 60 * 3 && mLastUpdateCity.equals(mCityName)) {
			stopSelf();
			return super.onStartCommand(intent, flags, startId);
		}
		
		// Returns "" when the city is not listed in area.json, and that empty code is then built
		// into the local, X and D URLs.
		mCityCode = getCityCode(mCityName);
		
		mIsStop = false;
		// All three requests are built here, but only the enable request is queued; the enable and
		// address listeners queue the other two in turn.
		mEnableRequest   = RequestFactory.getWeatherEnable(mEnableSuccess, mEnableError);
		mAddressRequest  = RequestFactory.getWeatherAddress(mAddressSuccess, mAddressError);
		mLocalRequest    = RequestFactory.getWeatherLocal(mCityCode, mLocalSuccess, mLocalError);
		App.getInstance().getRequestQueue().add(mEnableRequest);
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Cancels any queued request whose tag is this service.
		App.getInstance().getRequestQueue().cancelAll(this);
	}

	private void initResponseListeners() {
		mEnableSuccess = new Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// Defaults to true, so a missing or non-200 status, or an exception, still goes
				// on. Only a 200 response whose resultData is false disables weather.
				boolean enable = true;
				try {
					int status = response.optInt("status");
					if(200 == status) {
						enable = response.optBoolean("resultData");
					}
				} catch(Exception e){
					e.printStackTrace();
				}finally {
					if(enable) {
						WeatherPreference.getInstance(WeatherService.this).setEnable(true);
						App.getInstance().getRequestQueue().add(mAddressRequest);
					} else {
						WeatherPreference.getInstance(WeatherService.this).setEnable(false);
						// Records the update time and city even when disabled, so the three-hour
						// check skips the next starts.
						refreshWeather();
						stopSelf();
					}
				}
			}
		};
		
		mAddressSuccess = new Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					int status = response.optInt("status");
					if(200 == status) {
						JSONArray resultData = response.optJSONArray("resultData");
						// Entry 0 becomes the X prefix and entry 1 the D prefix.
						mAddressX = decode(resultData.optString(0));
						mAddressD = decode(resultData.optString(1));
					}
				} catch(Exception e){
					e.printStackTrace();
				}finally {
					// When the status is not 200 or parsing fails, the addresses stay null and the
					// chain ends here.
					if(TextUtils.isEmpty(mAddressX) || TextUtils.isEmpty(mAddressD)) {
						stopSelf();
					} else {
						App.getInstance().getRequestQueue().add(mLocalRequest);
					}
				}
			}
		};
		
		mLocalSuccess = new Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// Set only once a 200 status's resultData is stored. Any other outcome, including
				// a parse exception, falls back to the X request.
				boolean ok = false;
				try {
					int status = response.optInt("status");
					if(200 == status && response.has("resultData")) {
						JSONObject resultData = response.optJSONObject("resultData");
						JSONArray weekWeather = resultData.optJSONArray("weekWeather");
						// Entry i is stored in slot i + 1, so six entries fill slots 1 to 6.
						for(int i = 0; i < weekWeather.length(); i ++) {
							JSONObject temp = weekWeather.optJSONObject(i);
							
							Weather weather = new Weather();
							weather.setCity(mCityName);
							weather.setTime(temp.optString("weekDayText"));
							weather.setTemperature(temp.optString("temperature"));
							weather.setWeatherText(temp.optString("weatherText"));
							weather.setWeatherIcon(Weather.parseName2Icon(weather.getWeatherText()));
							
							// The first entry gets a fixed label in place of its weekday text,
							// plus the realtime temperature and pmLevel as its aqi.
							if(i == 0) {
								weather.setTime("今天");
								weather.setRealtime(temp.optString("realtimeTemp"));
								weather.setAqi(temp.optString("pmLevel"));
							}
							// Index 5 is slot 6. If its temperature is empty, the temperature
							// already stored in slot 6 is kept.
							if(i == 5 && TextUtils.isEmpty(weather.getTemperature())) {
								weather.setTemperature(WeatherPreference.getInstance(WeatherService.this).getWeatherByIndex(5).getTemperature());
							}
							WeatherPreference.getInstance(WeatherService.this).setWeatherByIndex(weather, i + 1);
						}
						refreshWeather();
						ok = true;
					}
				} catch(Exception e){
					e.printStackTrace();
				}finally {
					if(ok) {
						stopSelf();
					} else {
						// The X URL is the decoded X prefix followed by the city code.
						mXRequest    = RequestFactory.getWeatherX(mAddressX + mCityCode, mXSuccess, mXError);
						App.getInstance().getRequestQueue().add(mXRequest);
					}
				}
			}
		};
		
		mXSuccess = new Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					JSONObject forecast = response.optJSONObject("forecast");
			    	JSONObject aqi      = response.optJSONObject("aqi");
			    	JSONObject realtime = response.optJSONObject("realtime");
			    	// Fills slots 1 to 5 from temp1..temp5 and weather1..weather5, with day labels
			    	// at offsets 0 to 4 from today.
			    	for(int i = 1; i <= 5; i ++) {
			    		Weather weather = new Weather();
			    		weather.setCity(mCityName);
			    		weather.setAqi(null);
						weather.setRealtime(null);
						weather.setTemperature(forecast.optString("temp" + i));
						weather.setTime(TimeUtils.getDayOfWeekAfter(i - 1));
						weather.setWeatherText(forecast.optString("weather" + i));
						weather.setWeatherIcon(Weather.parseName2Icon(weather.getWeatherText()));
						
						// Slot 1 is overwritten with the realtime weather text, its icon and the
						// aqi.
						if(i == 1 ) {
							weather.setAqi(Weather.aqiToString(aqi.optInt("aqi")));
							weather.setRealtime(realtime.optString("temp"));
							weather.setTime("今天");
							weather.setWeatherText(realtime.optString("weather"));
							weather.setWeatherIcon(Weather.parseName2Icon(weather.getWeatherText()));
						}
						WeatherPreference.getInstance(WeatherService.this).setWeatherByIndex(weather, i);
					}
					// Uploads the whole X response with type "1"; the counter goes up right after
					// it is queued.
					mUploadRequest = RequestFactory.getWeatherUpload(response.toString(), "1", mUploadSuccess, mUploadError);
					App.getInstance().getRequestQueue().add(mUploadRequest);
					mUploads++;
					
					// Slot 6 is not covered by the X response, so the D request fetches it from
					// the D prefix plus the city code and ".html".
					mDRequest = RequestFactory.getWeatherD(mAddressD + mCityCode + ".html", mDSuccess, mDError);
					App.getInstance().getRequestQueue().add(mDRequest);
					
					refreshWeather();
				} catch(Exception e){
					e.printStackTrace();
					// If an exception happens before the upload and D requests are queued, neither
					// is sent and the service stops.
					stopSelf();
				}
			}
		};
		
		mDSuccess = new Listener<String>() {
			@Override
			public void onResponse(String response) {
				// Strips the JSONP wrapper. For example, weather_callback({...}) followed by a
				// newline becomes {...}.
				String json = response.replace("weather_callback(", "").replaceFirst("\\)\\s*$", "");
				
				JSONObject info = null;
				try {
					JSONObject j = new JSONObject(json);
					info = j.optJSONObject("weatherinfo");
					Weather weather = new Weather();
		    		weather.setCity(mCityName);
		    		weather.setAqi(null);
					weather.setRealtime(null);
					// Reads temp6 and weather6 into slot 6, with the day label five days after
					// today.
					weather.setTemperature(info.optString("temp" + 6));
					weather.setTime(TimeUtils.getDayOfWeekAfter(5));
					weather.setWeatherText(info.optString("weather" + 6));
					weather.setWeatherIcon(Weather.parseName2Icon(weather.getWeatherText()));
					
					WeatherPreference.getInstance(WeatherService.this).setWeatherByIndex(weather, 6);
					
					// Set before the second upload is queued, so the listener of whichever upload
					// finishes last stops the service.
					mIsStop = true;
					mUploadRequest  = RequestFactory.getWeatherUpload(json, "2", mUploadSuccess, mUploadError);
					App.getInstance().getRequestQueue().add(mUploadRequest);
					mUploads++;
					refreshWeather();
				}catch (Exception e) {
					e.printStackTrace();
					stopSelf();
				}
			}
		};
		
		// Upload results are ignored except to stop the service once no upload is pending.
		mUploadSuccess = new Listener<String>() {
			@Override
			public void onResponse(String response) {
				// Example: the first upload finishes before D is handled, so mUploads drops from 1
				// to 0 while mIsStop is still false, and the service keeps running. D then queues
				// the second upload, so the count goes back to 1, and when that upload finishes it
				// drops to 0 with mIsStop true, which stops the service.
				if(--mUploads == 0 && mIsStop) {
					stopSelf();
				}
			}
		};
		
		mEnableError = new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// A failed enable check counts as enabled and goes on to the address step, whose
				// addresses the X and D fallbacks need.
				WeatherPreference.getInstance(WeatherService.this).setEnable(true);
				App.getInstance().getRequestQueue().add(mAddressRequest);
			}
		};
		
		mAddressError = new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Without the decoded addresses, neither the X nor the D URL can be built.
				stopSelf();
			}
		};
		
		mLocalError = new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Same fallback as a local response without usable data.
				mXRequest    = RequestFactory.getWeatherX(mAddressX + mCityCode, mXSuccess, mXError);
				App.getInstance().getRequestQueue().add(mXRequest);
			}
		};
		
		mXError = new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				stopSelf();
			}
		};
		
		mDError = new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Stops at once, even while the first upload is still pending; onDestroy then
				// cancels the tagged requests.
				stopSelf();
			}
		};
		
		mUploadError = new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// A failed upload counts down exactly like a successful one.
				if(--mUploads == 0 && mIsStop) {
					stopSelf();
				}
			}
		};
		
	}
	
	/**
	 * Each entry in area.json's "area2" array holds, at index 1, a list of [name, code] pairs. The
	 * method returns the code of the first name that matches, or "" if no name matches or parsing
	 * fails.
	 */
	private String getCityCode(String city) {
		JSONObject response = null;
		try {
			String area_str = FileUtils.readAssets(this, "area.json");

			response = new JSONObject(area_str);
			JSONArray area = response.optJSONArray("area2");

			for (int i = 0; i < area.length(); i++) {
				JSONArray temp1 = area.getJSONArray(i);

				JSONArray temp2 = temp1.getJSONArray(1);
				for (int j = 0; j < temp2.length(); j++) {
					if (temp2.getJSONArray(j).getString(0).equals(city)) {
						return temp2.getJSONArray(j).getString(1);
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
	
	private String decode(String src) {
		StringBuilder sb = new StringBuilder();
		// Each character code is shifted right by two bits, so a code of 260 becomes 65.
		for(int i = 0, n = src.length(); i < n; i ++) {
			sb.append((char)(src.charAt(i) >> 2));
		}
		return sb.toString();
	}
	
	private void refreshWeather() {
		// Broadcasts the refresh action, then stores the time and city that onStartCommand's
		// three-hour check reads.
		sendBroadcast(new Intent("com.velrito.mini.weather.refresh"));
		WeatherPreference.getInstance(this).setLastUpdateTime(System.currentTimeMillis());
		WeatherPreference.getInstance(this).setLastUpdateCity(mCityName);
	}
}
