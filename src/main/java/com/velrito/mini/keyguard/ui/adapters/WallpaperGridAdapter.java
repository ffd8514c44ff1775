/*
 * Builds the grid cells for one wallpaper tab, drawing items from the base adapter's list and
 * badges from a copy of the saved wallpapers in the database. The local tab lists that copy
 * itself, while the other tabs start empty and receive pages through addAll from outside. Each
 * notifyDataSetChanged re-queries the database, so a save or delete elsewhere changes both the
 * local list and the downloaded badges.
 */
package com.velrito.mini.keyguard.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.velrito.mini.R;
import com.velrito.mini.db.DatabaseProvider;
import com.velrito.mini.models.Wallpaper;

import java.util.List;

public class WallpaperGridAdapter extends ArrayAdapter<Wallpaper> {

	public final static int TAB_WALLPAPER_LOCAL = 0;
	public final static int TAB_WALLPAPER_NEW = 1;
	public final static int TAB_WALLPAPER_HOT = 2;
	public final static int TAB_WALLPAPER_RECOMMEND = 3;

	public static final int DISPLAY_MODE_NORMAL = 0;
	public static final int DISPLAY_MODE_DELETE = 1;
	private int mMode;

	private Context mContext;
	private ImageLoader mImageLoader;
	private int mTabIndex;
	/**
	 * Snapshot of the saved wallpapers; remote items found in it get the downloaded badge in
	 * getView.
	 */
	private List<Wallpaper> mDBWallpapers;

	public WallpaperGridAdapter(Context context, int index, ImageLoader loader) {
		super(null);
		mContext = context;
		mImageLoader = loader;
		mTabIndex = index;
		mDBWallpapers = DatabaseProvider.getInstance().queryWallpapers();
		// Only the local tab is filled here; the remote tabs get their items later through addAll.
		if (mTabIndex == TAB_WALLPAPER_LOCAL) {
			addAll(mDBWallpapers);
		}
	}

	public int getDisplayMode() {
		return mMode;
	}

	public void setDisplayMode(int mode) {
		mMode = mode;
		// Calls the base refresh directly, skipping this class's database query, since only the
		// badges change.
		super.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled view carries its holder as a tag, so the child views are looked up only when
		// a view is first inflated.
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			holder = new ViewHolder();
			if (mTabIndex == TAB_WALLPAPER_RECOMMEND) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_grid_wallpaper_recommend, parent, false);
			} else {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_grid_wallpaper_common, parent, false);
			}
			holder.wallpaper = (NetworkImageView) convertView
					.findViewById(R.id.wallpaper);
			holder.iv_selected = (ImageView) convertView
					.findViewById(R.id.iv_selected);
			holder.iv_downloaded = (ImageView) convertView
					.findViewById(R.id.iv_downloaded);
			holder.iv_delete = (ImageView) convertView
					.findViewById(R.id.iv_delete);
		}
		Wallpaper w = getItem(position);
		switch (mTabIndex) {
		case TAB_WALLPAPER_LOCAL:
			// Both modes set both the selected and delete badges, because a recycled view keeps
			// whatever visibility it had for its previous item.
			switch (mMode) {
			case DISPLAY_MODE_NORMAL:
				// status 2: currently selected wallpaper
				if (w.getStatus() == 2) {
					holder.iv_selected.setVisibility(View.VISIBLE);
				} else {
					holder.iv_selected.setVisibility(View.GONE);
				}
				holder.iv_delete.setVisibility(View.GONE);
				break;
			case DISPLAY_MODE_DELETE:
				// The delete badge appears only for items that are neither the selected wallpaper
				// nor of type default; the fragment's click handler applies the same test before
				// deleting.
				if (w.getStatus() != 2
						&& !w.getType().equals("default")) {
					holder.iv_delete.setVisibility(View.VISIBLE);
					holder.iv_selected.setVisibility(View.GONE);
				} else {
					holder.iv_delete.setVisibility(View.GONE);
					if (w.getStatus() == 2) {
						holder.iv_selected.setVisibility(View.VISIBLE);
					} else {
						holder.iv_selected.setVisibility(View.GONE);
					}
				}
				break;
			}
			holder.iv_downloaded.setVisibility(View.GONE);
			break;
		case TAB_WALLPAPER_NEW:
		case TAB_WALLPAPER_HOT:
		case TAB_WALLPAPER_RECOMMEND:
			if (mDBWallpapers.contains(w)) {
				// status 1: already downloaded
				w.setStatus(1);
				holder.iv_downloaded.setVisibility(View.VISIBLE);
			} else {
				holder.iv_downloaded.setVisibility(View.GONE);
			}
			holder.iv_delete.setVisibility(View.GONE);
			holder.iv_selected.setVisibility(View.GONE);
			break;
		}
		// Default wallpapers use a bundled drawable; passing a null URL drops any image a recycled
		// view was loading or showing.
		if (w.getType().equals("default")) {
			holder.wallpaper
					.setDefaultImageResId(R.drawable.wallpaper_default_thumbnails);
			holder.wallpaper.setErrorImageResId(0);
			holder.wallpaper.setImageUrl(null, null);
		} else {
			holder.wallpaper.setDefaultImageResId(R.drawable.bg_img_loading);
			holder.wallpaper.setErrorImageResId(R.drawable.bg_img_loading);
			holder.wallpaper.setImageUrl(w.getThumbnails(), mImageLoader);
		}
		convertView.setTag(holder);
		return convertView;
	}

	@Override
	public void notifyDataSetChanged() {
		// Re-reading the database on every refresh is how a finished download or a deletion
		// reaches the badges.
		mDBWallpapers = DatabaseProvider.getInstance().queryWallpapers();
		if (mTabIndex == TAB_WALLPAPER_LOCAL) {
			replaceAll(mDBWallpapers);
			super.notifyDataSetChanged();
		} else {
			super.notifyDataSetChanged();
		}
	}

	private class ViewHolder {
		NetworkImageView wallpaper;
		ImageView iv_selected;
		ImageView iv_downloaded;
		ImageView iv_delete;
	}
}
