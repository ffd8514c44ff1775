/*
 * Binds LstNotification items to RecyclerView rows, inflating the main or the sub notification
 * layout depending on the type given at construction. Inserting items scrolls the list to the top,
 * and 200 ms later a fresh WrapperLayoutManager is installed on the RecyclerView. A single shared
 * Runnable does that replacement.
 */
package com.velrito.mini.keyguard.ui.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrito.mini.R;
import com.velrito.mini.keyguard.ui.widgets.recyclerview.ArrayRecyclerAdapter;
import com.velrito.mini.keyguard.ui.widgets.recyclerview.WrapperLayoutManager;
import com.velrito.mini.models.LstNotification;

import java.util.Collection;

public class NotificationRecyclerAdapter extends ArrayRecyclerAdapter<LstNotification, NotificationRecyclerAdapter.ViewHolder> {

    private Context mContext;
    private RecyclerView mRecyclerView;
    /**
     * Replaces the layout manager with a new WrapperLayoutManager; posted by add and addAll.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            mRecyclerView.setLayoutManager(new WrapperLayoutManager(mContext));
        }
    };
    /**
     * Only 0 (main layout) and 1 (sub layout) select a layout in onCreateViewHolder.
     */
    private int mType;

    public NotificationRecyclerAdapter(Context context, RecyclerView recyclerView, int type) {
        mContext = context;
        mRecyclerView = recyclerView;
        mType = type;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        LstNotification notification = get(position);
        // Clears any color filter left on the notification's drawable before showing it.
        notification.getIcon().clearColorFilter();
        viewHolder.icon.setImageDrawable(notification.getIcon());
        viewHolder.when.setText(notification.getWhenStr());
        viewHolder.title.setText(notification.getTitle());
        viewHolder.content.setText(notification.getContent());
        // Each row's view carries its notification as the tag.
        viewHolder.itemView.setTag(notification);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = null;
        switch (mType) {
            case 0:
                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_list_main_notification, viewGroup, false);
                break;
            case 1:
                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_list_sub_notification, viewGroup, false);
                break;
        }
        return new ViewHolder(v);
    }

    @Override
    public void add(int location, LstNotification object) {
        // hasData is true only when the list was empty before this add, so the layout manager is
        // replaced only for the first item. Going from 0 to 1 items posts the runnable; going from
        // 3 to 4 does not.
        boolean hasData = false;
        if (getItemCount() == 0) {
            hasData = true;
        }
        super.add(location, object);
        // Scrolls to the top after every insert, wherever location put the item.
        mRecyclerView.scrollToPosition(0);
        if (hasData) {
            mRecyclerView.postDelayed(mRunnable, 200);
        }
    }

    @Override
    public boolean addAll(Collection<? extends LstNotification> objects) {
        boolean flag = super.addAll(objects);
        // Unlike add, this always posts the runnable, even for an empty collection.
        mRecyclerView.postDelayed(mRunnable, 200);
        return flag;
    }

    /**
     * The inflated layout must contain the icon, when, title and content ids; they are looked up
     * once per holder.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView when;
        TextView title;
        TextView content;

        public ViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.icon);
            when = (TextView) itemView.findViewById(R.id.when);
            title = (TextView) itemView.findViewById(R.id.title);
            content = (TextView) itemView.findViewById(R.id.content);
        }
    }

}
