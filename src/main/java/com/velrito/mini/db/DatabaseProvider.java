/*
 * Stores the app's data. Recommendation lists go through a DAO obtained from ObjectFactory, while
 * wallpapers live in a SQLite table created here with one built-in default row. The selected
 * wallpaper is the row with status 2. updateWallpaperStatus demotes every status-2 row before
 * promoting the chosen one, and querySelectedWallpaper scans all rows to find it. The singleton is
 * rebuilt whenever the current App object differs from the one it was made with.
 */
package com.velrito.mini.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.velrito.mini.App;
import com.velrito.mini.model.Recommend;
import com.velrito.mini.models.Wallpaper;
import com.velrito.mini.util.ObjectFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's stored data: recommendations through TorchDAO's table, wallpapers in their own table.
 */
public class DatabaseProvider {

	private static final String TABLE_WALLPAPER = "wallpaper";

	private final Context mContext;
	private final SQLiteOpenHelper mHelper;

	private DatabaseProvider(Context context) {
		mContext = context;
		// Version 1 with an empty onUpgrade, so raising the version would leave the existing table
		// as it is.
		mHelper = new SQLiteOpenHelper(context, "keyguard.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("create table " + TABLE_WALLPAPER + "(id text primary key, url text, thumbnails text,"
						+ " type text, path text, status integer)");
				// Seeds a default wallpaper already selected (status 2), so a fresh install has a
				// selection. getSelectedWallpaper turns type "default" into the bundled drawable.
				ContentValues cv = new ContentValues();
				cv.put("id", "0");
				cv.put("type", "default");
				cv.put("status", 2);
				db.insert(TABLE_WALLPAPER, null, cv);
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	private static DatabaseProvider sInstance;

	public static synchronized DatabaseProvider getInstance() {
		// Checked on each call, so the provider does not keep using an application object that has
		// been replaced.
		if (sInstance == null || sInstance.mContext != App.getInstance()) {
			sInstance = new DatabaseProvider(App.getInstance());
		}
		return sInstance;
	}

	public List<Recommend> queryRecommendations() {
		List<Recommend> list = ObjectFactory.getInstance().getTorchDAO(mContext).queryAllRecomend();
		// Callers never receive null: when the DAO returns null, they get a new empty list.
		return list == null ? new ArrayList<Recommend>() : list;
	}

	public void saveRecommendations(List<Recommend> list) {
		ObjectFactory.getInstance().getTorchDAO(mContext).saveRecommend(list);
	}

	public List<Wallpaper> queryWallpapers() {
		List<Wallpaper> list = new ArrayList<Wallpaper>();
		// Reads every row with no ORDER BY, so the list order is whatever SQLite returns.
		Cursor cursor = mHelper.getReadableDatabase().query(TABLE_WALLPAPER, null, null, null, null, null, null);
		try {
			while (cursor.moveToNext()) {
				Wallpaper w = new Wallpaper();
				w.setId(cursor.getString(cursor.getColumnIndex("id")));
				w.setUrl(cursor.getString(cursor.getColumnIndex("url")));
				w.setThumbnails(cursor.getString(cursor.getColumnIndex("thumbnails")));
				w.setType(cursor.getString(cursor.getColumnIndex("type")));
				w.setPath(cursor.getString(cursor.getColumnIndex("path")));
				w.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
				list.add(w);
			}
		} finally {
			// Closed in finally, so the cursor is released even if reading a column throws.
			cursor.close();
		}
		return list;
	}

	public void saveWallpaper(Wallpaper w) {
		ContentValues cv = new ContentValues();
		cv.put("id", w.getId());
		cv.put("url", w.getUrl());
		cv.put("thumbnails", w.getThumbnails());
		cv.put("type", w.getType());
		cv.put("path", w.getPath());
		cv.put("status", w.getStatus());
		// CONFLICT_REPLACE makes this both insert and update: saving an object whose id already
		// exists overwrites that row.
		mHelper.getWritableDatabase().insertWithOnConflict(TABLE_WALLPAPER, null, cv,
				SQLiteDatabase.CONFLICT_REPLACE);
	}

	public void deleteWallpaper(Wallpaper w) {
		// Removes the row by id, then the downloaded file if a path is set. Deleting the selected
		// row leaves no status 2, so querySelectedWallpaper returns null and the default drawable
		// is shown.
		mHelper.getWritableDatabase().delete(TABLE_WALLPAPER, "id = ?", new String[] { w.getId() });
		if (w.getPath() != null) {
			new File(w.getPath()).delete();
		}
	}

	/**
	 * The given wallpaper becomes the selected one (status 2); the one selected before goes back to
	 * downloaded (status 1).
	 */
	public void updateWallpaperStatus(Wallpaper w) {
		SQLiteDatabase db = mHelper.getWritableDatabase();
		// Demote first, then promote. In the reverse order, this statement would also demote the
		// row just selected. With rows A(2) and B(1), selecting B gives A=1 and B=2.
		db.execSQL("update " + TABLE_WALLPAPER + " set status = ? where status = ?", new Object[] { 1, 2 });
		db.execSQL("update " + TABLE_WALLPAPER + " set status = ? where id = ?", new Object[] { 2, w.getId() });
		// Keeps the caller's object in step with the row just written.
		w.setStatus(2);
	}

	/**
	 * 当前选中的壁纸 (status 2)
	 */
	public Wallpaper querySelectedWallpaper() {
		// Linear scan over all rows. Returns the first row with status 2, or null when none has
		// it.
		for (Wallpaper w : queryWallpapers()) {
			if (w.getStatus() == 2) {
				return w;
			}
		}
		return null;
	}
}
