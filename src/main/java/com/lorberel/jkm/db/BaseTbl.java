/*
 * Base for table classes. Each instance holds its own DbHelper and hands out readable or writable
 * databases. It closes databases and cursors only when they are non-null and still open, and
 * BaseColumns supplies the _ID column name.
 */
package com.lorberel.jkm.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

public class BaseTbl implements BaseColumns {

	private DbHelper dbHelper =	null;

	public BaseTbl(Context context) {
		dbHelper = new DbHelper(context);
	}

	public SQLiteDatabase getWritableDb() {
		return dbHelper.getWritableDatabase();
	}

	public SQLiteDatabase getReadableDb() {
		return dbHelper.getReadableDatabase();
	}

	public void closeDb(SQLiteDatabase db) {
		if(db != null && db.isOpen())
			db.close();
	}

	public void closeCursor(Cursor c) {
		if(c != null && !c.isClosed())
			c.close();
	}

}
