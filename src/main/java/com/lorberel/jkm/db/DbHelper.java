package com.lorberel.jkm.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DbHelper extends SQLiteOpenHelper {

	/**
	 * Passed to SQLiteOpenHelper, which calls onUpgrade when this value is higher than the stored
	 * version.
	 */
	private static final int DB_VER		= 1;
	private static final String DB_NAME	= "jkm.sql";

	public DbHelper(Context context) {
		super(context, DB_NAME, null, DB_VER);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
			db.execSQL(AttendanceManager.getCreateTableStmt());
		} catch (Exception e) {
			// Rethrown, so that the database is not marked created without its table and the next
			// open tries again.
			throw e;
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}
