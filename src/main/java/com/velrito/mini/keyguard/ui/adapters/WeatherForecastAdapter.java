/*
 * Shows weather forecast cells, each with an icon, a time and a temperature taken from a Weather
 * item. The adapter starts from the list given to its constructor, but each notifyDataSetChanged
 * empties the items and reloads forecast indices one through six from the weather preferences
 * before redrawing.
 */
package com.velrito.mini.keyguard.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrito.mini.R;
import com.velrito.mini.models.Weather;
import com.velrito.mini.preferences.WeatherPreference;

import java.util.List;

public class WeatherForecastAdapter extends ArrayAdapter<Weather> {

	private Context mContext;

	public WeatherForecastAdapter(Context context, List<Weather> list) {
		super(list);
		mContext = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled view already holds its looked-up child views in its tag.
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_grid_weather_forecast, parent, false);
			holder.weather = (ImageView) convertView
					.findViewById(R.id.iv_weather);
			holder.time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.temperature = (TextView) convertView
					.findViewById(R.id.tv_temperature);
		}
		Weather w = getItem(position);
		holder.weather.setImageResource(w.getIconResId());
		holder.time.setText(w.getTime());
		holder.temperature.setText(w.getTemperature(mContext));
		convertView.setTag(holder);
		return convertView;
	}

	@Override
	public void notifyDataSetChanged() {
		getAllItems().clear();
		// Indices run from 1 to 6 inclusive, so the list holds six entries after a refresh.
		for (int i = 1; i <= 6; i++) {
			Weather w = WeatherPreference.getInstance(mContext)
					.getWeatherByIndex(i);
			getAllItems().add(w);
		}
		super.notifyDataSetChanged();
	}

	private class ViewHolder {
		ImageView weather;
		TextView time;
		TextView temperature;
	}

}
