package com.velrito.mini.base;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.velrito.mini.R;
import com.velrito.mini.db.DatabaseProvider;
import com.velrito.mini.models.Wallpaper;

/**
 * A screen whose window background is the selected wallpaper.
 */
public abstract class BaseWallpaperActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setBackgroundDrawable(getSelectedWallpaper(this));
	}

	/**
	 * 当前选中壁纸: the default one's drawable, or the stored file of the selected one.
	 */
	@SuppressWarnings("deprecation")
	public static Drawable getSelectedWallpaper(Context context) {
		Wallpaper w = DatabaseProvider.getInstance().querySelectedWallpaper();
		if (w == null || "default".equals(w.getType())) {
			return context.getResources().getDrawable(R.drawable.wallpaper_default);
		}
		return Drawable.createFromPath(w.getPath());
	}
}
