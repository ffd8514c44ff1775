/*
 * Keeps the latest Recommend list in the tuijianapp table of TorchDBHelper's database.
 * saveRecommend replaces the whole table with the given list, and queryAllRecomend reads every row
 * back into Recommend objects. id and sort are stored as integers and returned as strings. Each
 * call opens the database, keeps it in the database field, and closes it in finally. The column
 * constants must match the schema in TorchDBHelper.
 */
package com.velrito.mini.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.velrito.mini.model.Recommend;

import java.util.ArrayList;
import java.util.List;

public class TorchDAO {
	private SQLiteDatabase database;
	private TorchDBHelper dbHelper;
	public static final String TABLE_NAME = "tuijianapp";
	public static final String ID = "id";

	public static final String APP_COMPANY = "appcompany";
	public static final String APP_CLASS_NAME = "appclassname";
	public static final String APP_CLASS_UID = "appclassuid";
	public static final String APP_ICON = "appicon";
	public static final String APP_LINK = "applink";
	public static final String APP_DOWN = "appdown";
	public static final String APP_NAME = "appname";
	public static final String SORT = "sort";
	public static final String UID = "uid";
	public static final String CID = "cid";
	public static final String BT = "titlet";
	public static final String BICON = "bicon";

	public TorchDAO(Context context) {
		dbHelper = TorchDBHelper.getInstance(context);
	}

	public void saveRecommend(List<Recommend> recommends) {
		try {
			database = dbHelper.getWritableDatabase();
			// Rows are deleted before any insert, so the table ends up holding only the entries
			// that inserted. A null list throws after this delete, which leaves the table empty.
			database.execSQL("delete from tuijianapp");
			for (Recommend recommend : recommends) {
				// a failing entry is skipped, the rest are still saved
				try {
					ContentValues cv = new ContentValues();
					// A non-numeric id throws NumberFormatException, and the whole entry is
					// skipped.
					cv.put(ID, Integer.parseInt(recommend.id));
					cv.put(APP_CLASS_UID, recommend.appclassuid);
					cv.put(APP_NAME, recommend.appname);
					cv.put(APP_CLASS_NAME, recommend.appclassname);
					cv.put(APP_LINK, recommend.applink);
					cv.put(APP_DOWN, recommend.appdown);
					try {
						// An empty sort stores 0; a non-numeric sort is logged and left out, so
						// the column stays NULL for that row.
						cv.put(SORT, TextUtils.isEmpty(recommend.sort) ? 0
								: Integer.parseInt(recommend.sort));
					} catch (Exception e) {
						e.printStackTrace();
					}
					cv.put(APP_COMPANY, recommend.appcompany);
					cv.put(APP_ICON, recommend.appicon);
					cv.put(UID, recommend.uid);
					cv.put(CID, recommend.cid);
					cv.put(BT, recommend.bt);
					cv.put(BICON, recommend.icon);
					// insert signals failure by returning -1 rather than throwing.
					database.insert(TABLE_NAME, null, cv);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (database != null) {
				database.close();
				database = null;
			}
		}
	}

	public List<Recommend> queryAllRecomend() {
		Cursor cursor = null;
		List<Recommend> list1 = null;
		Recommend recommend;
		try {
			database = dbHelper.getWritableDatabase();
			// No ordering is given, so rows come back in SQLite's stored order, not by sort.
			cursor = database.query(TABLE_NAME, null, null, null, null, null,
					null);
			L.e("jdoe", "Recommend size = " + cursor.getCount());
			// The list is created only when at least one row exists, so an empty table returns
			// null, the same as any exception.
			if (cursor.moveToFirst()) {
				list1 = new ArrayList<Recommend>();
				do {
					recommend = new Recommend();
					recommend.id = String.valueOf(cursor.getInt(cursor
							.getColumnIndex(ID)));
					recommend.appclassuid = cursor.getString(cursor
							.getColumnIndex(APP_CLASS_UID));
					recommend.appname = cursor.getString(cursor
							.getColumnIndex(APP_NAME));
					recommend.appclassname = cursor.getString(cursor
							.getColumnIndex(APP_CLASS_NAME));
					recommend.applink = cursor.getString(cursor
							.getColumnIndex(APP_LINK));
					recommend.appdown = cursor.getString(cursor
							.getColumnIndex(APP_DOWN));
					// Integer columns come back as strings; for example, sort 3 becomes "3".
					recommend.sort = String.valueOf(cursor.getInt(cursor
							.getColumnIndex(SORT)));
					recommend.appcompany = cursor.getString(cursor
							.getColumnIndex(APP_COMPANY));
					recommend.appicon = cursor.getString(cursor
							.getColumnIndex(APP_ICON));
					recommend.bt = cursor.getString(cursor.getColumnIndex(BT));
					recommend.icon = cursor.getString(cursor
							.getColumnIndex(BICON));
					recommend.uid = cursor.getString(cursor.getColumnIndex(UID));
					recommend.cid = cursor.getString(cursor.getColumnIndex(CID));
					list1.add(recommend);
				} while (cursor.moveToNext());
			}
			return list1;
		} catch (Exception e) {
			L.e("TuiJiaoAppDao", "findAppByClassId is error" + e.getMessage());
		} finally {
			// The cursor is closed before the database it came from.
			if (cursor != null) {
				cursor.close();
			}
			if (database != null) {
				database.close();
				database = null;
			}
		}

		return null;
	}

}
