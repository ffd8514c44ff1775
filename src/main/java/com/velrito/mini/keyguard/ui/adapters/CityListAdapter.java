/*
 * Fills a list with City items, showing each name and choosing the selected or normal background
 * from the city's selected flag. It uses the same background drawables as the grid adapter and
 * recycles rows through a ViewHolder kept in the view's tag.
 */
package com.velrito.mini.keyguard.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velrito.mini.R;
import com.velrito.mini.models.City;

import java.util.List;

public class CityListAdapter extends ArrayAdapter<City> {

    private Context mContext;

    public CityListAdapter(Context context, List<City> dataList) {
        super(dataList);
        mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A reused row already has its holder, because every call stores it back with setTag.
        if (convertView != null) {
            viewHolder = (ViewHolder) convertView.getTag();
        } else {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_list_city,
                    parent,
                    false);
            viewHolder.layout = (LinearLayout) convertView.findViewById(R.id.layout_item);
            viewHolder.city = (TextView) convertView.findViewById(R.id.tv_city);
        }

        City city = getItem(position);
        viewHolder.city.setText(city.cityName);
        // Both branches set the background, so a recycled row never keeps the look of the city it
        // held before.
        if (city.selected) {
            viewHolder.layout.setBackgroundResource(R.drawable.shape_item_grid_city_selected);
        } else {
            viewHolder.layout.setBackgroundResource(R.drawable.shape_item_grid_city_normal);
        }

        convertView.setTag(viewHolder);
        return convertView;
    }

    private class ViewHolder {
        LinearLayout layout;
        TextView city;
    }

}
