/*
 * Fills a grid with City items, showing each city's name with a check mark and a selected
 * background when its selected flag is set. Cells are recycled through a ViewHolder stored in the
 * view's tag.
 */
package com.velrito.mini.keyguard.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrito.mini.R;
import com.velrito.mini.models.City;

import java.util.List;

public class CityGridAdapter extends ArrayAdapter<City> {

    private Context mContext;

    public CityGridAdapter(Context context, List<City> dataList) {
        super(dataList);
        mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A recycled view always carries its holder, because the tag is set at the end of every
        // call.
        if (convertView != null) {
            viewHolder = (ViewHolder) convertView.getTag();
        } else {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_grid_city,
                    parent, false);
            viewHolder.layout = (RelativeLayout) convertView.findViewById(R.id.layout_item);
            viewHolder.city = (TextView) convertView.findViewById(R.id.tv_city);
            viewHolder.selected = (ImageView) convertView.findViewById(R.id.iv_selected);
        }

        City city = getItem(position);
        viewHolder.city.setText(city.cityName);
        // Both branches set visibility and background, since a recycled cell still shows the state
        // of the city it last held.
        if (city.selected) {
            viewHolder.selected.setVisibility(View.VISIBLE);
            viewHolder.layout.setBackgroundResource(R.drawable.shape_item_grid_city_selected);
        } else {
            viewHolder.selected.setVisibility(View.GONE);
            viewHolder.layout.setBackgroundResource(R.drawable.shape_item_grid_city_normal);
        }

        convertView.setTag(viewHolder);
        return convertView;
    }

    /**
     * Caches the three child views so findViewById runs once per inflated cell.
     */
    private class ViewHolder {
        RelativeLayout layout;
        TextView city;
        ImageView selected;
    }

}
