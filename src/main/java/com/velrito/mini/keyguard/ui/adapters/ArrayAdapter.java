package com.velrito.mini.keyguard.ui.adapters;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A BaseAdapter over a list of items (null: an empty one). Subclasses supply getView.
 */
public abstract class ArrayAdapter<T> extends BaseAdapter {

	private List<T> mObjects;

	public ArrayAdapter(List<T> objects) {
		mObjects = objects == null ? new ArrayList<T>() : objects;
	}

	@Override
	public int getCount() {
		return mObjects.size();
	}

	@Override
	public T getItem(int position) {
		return mObjects.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Appends the items and refreshes the views.
	 */
	public void addAll(Collection<? extends T> items) {
		mObjects.addAll(items);
		notifyDataSetChanged();
	}

	/**
	 * Replaces the items; the caller refreshes the views.
	 */
	public void replaceAll(Collection<? extends T> items) {
		mObjects.clear();
		mObjects.addAll(items);
	}
}
