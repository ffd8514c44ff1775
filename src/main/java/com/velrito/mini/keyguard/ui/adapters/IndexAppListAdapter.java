/*
 * Shows installed apps grouped under index headers, with one row per index key that the map
 * contains, ordered as in LetterIndexView.INDEXS. Each row has a header and a GridView of its
 * apps. Tapping an app flips its selected state both in the AppInfo and in
 * NotificationAssistantPreference. The first row carries a select-all toggle that sets every app
 * at once. Every change ends in notifyDataSetChanged, which rebuilds the key list and redraws all
 * rows.
 */
package com.velrito.mini.keyguard.ui.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrito.mini.R;
import com.velrito.mini.keyguard.ui.widgets.LetterIndexView;
import com.velrito.mini.models.AppInfo;
import com.velrito.mini.preferences.NotificationAssistantPreference;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class IndexAppListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener, View.OnClickListener {

    private Context mContext;
    /**
     * Maps an index string to the apps under it; a null map becomes an empty one, so there are
     * then zero rows.
     */
    private Map<String, List<AppInfo>> mMap;
    /**
     * Only keys that appear in INDEXS are shown, in INDEXS order. For example, if INDEXS lists A
     * before C and the map holds C and A, then the keys are A, C.
     */
    private List<String> mKeys;

    public IndexAppListAdapter(Context context, Map<String, List<AppInfo>> map) {
        mContext = context;
        mMap = map == null ? new HashMap<String, List<AppInfo>>() : map;
        mKeys = new LinkedList<String>();
        for (String index : LetterIndexView.INDEXS) {
            if (mMap.containsKey(index)) {
                mKeys.add(index);
            }
        }
    }

    @Override
    public int getCount() {
        return mKeys.size();
    }

    @Override
    public String getItem(int position) {
        return mKeys.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView != null) {
            viewHolder = (ViewHolder) convertView.getTag();
        } else {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_list_index_app, parent, false);
            viewHolder.index = (TextView) convertView.findViewById(R.id.index);
            viewHolder.grid = (GridView) convertView.findViewById(R.id.grid_index_app);
            viewHolder.toggle = (TextView) convertView.findViewById(R.id.toggle);
        }

        // A new grid adapter is made on every bind, so the grid always reflects the current
        // AppInfo flags.
        IndexAppGridAdapter adapter = new IndexAppGridAdapter(mContext, mMap.get(getItem(position)));

        // 控制全选、反选功能按钮
        if (position == 0) {
            if (NotificationAssistantPreference.getInstance(mContext).isSelectAll()) {
                viewHolder.toggle.setBackgroundResource(R.drawable.toggle_select_all);
            } else {
                viewHolder.toggle.setBackgroundResource(R.drawable.toggle_unselect_all);
            }
            viewHolder.toggle.setOnClickListener(this);
            viewHolder.toggle.setVisibility(View.VISIBLE);
        } else {
            viewHolder.toggle.setOnClickListener(null);
            viewHolder.toggle.setVisibility(View.GONE);
        }
        // The recommend key shows a longer header instead of the bare character.
        if ("荐".equals(getItem(position))) {
            viewHolder.index.setText("推荐显示通知");
        } else {
            viewHolder.index.setText(getItem(position));
        }

        viewHolder.grid.setAdapter(adapter);
        viewHolder.grid.setOnItemClickListener(this);
        convertView.setTag(viewHolder);
        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        mKeys.clear();
        for (String index : LetterIndexView.INDEXS) {
            if (mMap.containsKey(index)) {
                mKeys.add(index);
            }
        }
        super.notifyDataSetChanged();
    }

    public int getKeyPosition(String index) {
        // Matches ignoring case and returns -1 when no key matches; index must not be null, since
        // equalsIgnoreCase is called on it.
        int pos = -1;
        for (int i = 0; i < mKeys.size(); i++) {
            if (index.equalsIgnoreCase(mKeys.get(i))) {
                pos = i;
                break;
            }
        }
        return pos;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        ImageView icon = (ImageView) view.findViewById(R.id.icon);
        TextView label = (TextView) view.findViewById(R.id.label);
        AppInfo appInfo = (AppInfo) adapterView.getItemAtPosition(position);
        if (appInfo.isSelected()) {
            icon.getDrawable().setColorFilter(Color.rgb(60, 60, 60), PorterDuff.Mode.MULTIPLY);
            label.setTextColor(Color.parseColor("#40FFFFFF"));
            appInfo.setSelected(false);
            NotificationAssistantPreference.getInstance(mContext).setSelected(appInfo.getPackageName(), false);
        } else {
            icon.getDrawable().clearColorFilter();
            label.setTextColor(Color.parseColor("#FFFFFF"));
            appInfo.setSelected(true);
            NotificationAssistantPreference.getInstance(mContext).setSelected(appInfo.getPackageName(), true);
        }
        notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toggle:
                // The branch depends on isSelectAll, but this method never writes that flag
                // itself; after the refresh, the toggle image shows whatever the preference then
                // reports.
                if (NotificationAssistantPreference.getInstance(mContext).isSelectAll()) {// 取消全选
                    for (Map.Entry<String, List<AppInfo>> entry : mMap.entrySet()) {
                        for (AppInfo appInfo : entry.getValue()) {
                            appInfo.setSelected(false);
                            NotificationAssistantPreference.getInstance(mContext).setSelected(
                                    appInfo.getPackageName(), false);
                        }
                    }
                } else {// 全选
                    for (Map.Entry<String, List<AppInfo>> entry : mMap.entrySet()) {
                        for (AppInfo appInfo : entry.getValue()) {
                            appInfo.setSelected(true);
                            NotificationAssistantPreference.getInstance(mContext).setSelected(
                                    appInfo.getPackageName(), true);
                        }
                    }
                }
                notifyDataSetChanged();
                break;
        }
    }

    private class ViewHolder {
        TextView index;
        GridView grid;
        TextView toggle;
    }
}
