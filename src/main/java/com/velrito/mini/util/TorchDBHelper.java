/*
 * Singleton SQLiteOpenHelper for version 1 of the database file tuijian.db, which holds one table.
 * Creation and upgrade run the same create-if-not-exists statement, so an upgrade keeps the
 * existing rows and table shape. The database getters are synchronized on this helper.
 */
package com.velrito.mini.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class TorchDBHelper extends SQLiteOpenHelper {
	private static final String NAME = "tuijian.db";
	private static final int VERSION = 1;
	private static TorchDBHelper torchDBHelper;
	private static final String SQL_TUIJIANAPP = "create table if not exists tuijianapp(id INTEGER ,appclassuid varchar(50),appname varchar(50),appclassname varchar(50),applink varchar(100),appdown varchar(100),sort INTEGER,appcompany varchar(100),appicon varchar(100),uid varchar(20),cid varchar(20),titlet text,bicon text)";

	private TorchDBHelper(Context context) {
		super(context, NAME, null, VERSION);
	}

	/**
	 * The first Context is stored, and later ones are ignored.
	 */
	public static TorchDBHelper getInstance(Context context) {
		if (torchDBHelper == null) {
			torchDBHelper = new TorchDBHelper(context);
		}
		return torchDBHelper;
	}

	@Override
	public synchronized SQLiteDatabase getWritableDatabase() {
		return super.getWritableDatabase();
	}

	@Override
	public synchronized SQLiteDatabase getReadableDatabase() {
		return super.getReadableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		database.execSQL(SQL_TUIJIANAPP);

	}

	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		// Because of "if not exists", this does nothing when the table is already there.
		database.execSQL(SQL_TUIJIANAPP);
	}

}
