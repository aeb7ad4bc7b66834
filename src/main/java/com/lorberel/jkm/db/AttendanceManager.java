/*
 * Stores attendance records in a local SQLite table, allowing at most one row per user and event.
 * It also builds the JSON payload the upload service sends. Each method opens its own database
 * through BaseTbl and closes it in finally, and caught exceptions never reach the caller.
 */
package com.lorberel.jkm.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.format.DateFormat;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class AttendanceManager extends BaseTbl {

	public static final String TABLE_NAME	= "activity_details";
	public static final String _USER_ID		= "user_id";
	public static final String _EVENT_ID	= "event_id";
	public static final String _LOCATION_ID	= "location_id";
	public static final String _DATETIME	= "date_time";

	public AttendanceManager(Context context) {
		super(context);
	}

	/**
	 * The UNIQUE pair means a second insert for the same event and user is rejected by SQLite
	 * rather than stored twice.
	 */
	public static String getCreateTableStmt() {
		return "CREATE  TABLE " + TABLE_NAME + " (" +
				_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL , " +
				_USER_ID + " INTEGER NOT NULL , " +
				_EVENT_ID + " INTEGER NOT NULL , " +
				_LOCATION_ID + " INTEGER NOT NULL , " +
				_DATETIME + " INTEGER NOT NULL, " +
				"UNIQUE(" + _EVENT_ID + ", " + _USER_ID + ")" +
				")";
	}

	/**
	 * Returns the new row id, or -1 when SQLiteDatabase.insert rejects the row (for example on the
	 * unique constraint) or an exception is caught. The finally block closes the database even
	 * after the return inside try.
	 */
	public long insert(long user_id, long event_id, long location_id, long date_time) {

		SQLiteDatabase db = null;

		try {

			ContentValues values = new ContentValues();
			values.put(_USER_ID, user_id);
			values.put(_EVENT_ID, event_id);
			values.put(_LOCATION_ID, location_id);
			values.put(_DATETIME, date_time);

			db = getWritableDb();

			return db.insert(TABLE_NAME, null, values);

		} catch (Exception e) {

			e.getStackTrace();

		} finally {

			closeDb(db);

		}

		return -1;

	}

	/**
	 * Matches on the autoincrement _ID row key, not on the event or user id.
	 */
	public void delete(long id) {

		SQLiteDatabase db = null;

		try {

			db = getWritableDb();
			db.delete(TABLE_NAME, _ID + "=?", new String[]{String.valueOf(id)});

		} catch (Exception e) {

			e.getStackTrace();

		} finally {

			closeDb(db);

		}

	}

	public void deleteAll() {

		SQLiteDatabase db = null;

		try {

			db = getWritableDb();
			db.delete(TABLE_NAME, null, null);

		} catch (Exception e) {

			e.getStackTrace();

		} finally {

			closeDb(db);

		}

	}

	/**
	 * Grouping depends on the query ordering rows by event_id, because rows of one event then
	 * arrive together. For rows with events 5, 5, 7 the result is [{EventID:5, Attendence:[2
	 * items]}, {EventID:7, Attendence:[1 item]}]. An empty table yields an empty array, while a
	 * failure before the array is created yields null.
	 */
	public JSONArray getDataInJsonArray() {

		SQLiteDatabase db = null;
		Cursor c = null;

		JSONArray eventsJsonArray = null;

		try {

			db = getReadableDb();
			c = db.query(TABLE_NAME, null, null, null, null, null, _EVENT_ID);

			int index_user_id 		= c.getColumnIndex(_USER_ID);
			int index_event_id 		= c.getColumnIndex(_EVENT_ID);
			int index_datetime 		= c.getColumnIndex(_DATETIME);

			JSONArray attendenceArray		= null;
			JSONObject jsonObjectAttendence	= null;
			JSONObject jsonObjectData		= null;
			// Starting at -1 makes the first row open a new group, assuming real event ids are
			// never -1.
			long tempEventID				= -1;
			long event_id					= -1;
			long user_id					= -1;
			long date_time					= -1;
			CharSequence formattedDate		= null;
			// hh is a 12-hour field paired with the a marker, and date_time is read as
			// milliseconds since the epoch by new Date(long).
			String dateFormat				= "dd-MM-yyyy hh:mm:ss a";

			eventsJsonArray = new JSONArray();

			try {

				while(c.moveToNext()) {

					event_id = c.getLong(index_event_id);

					// Wrap previous event data if any
					if(event_id != tempEventID) {

						// Null on the first row, so the first id change has nothing to wrap.
						if(attendenceArray != null) {

							jsonObjectData = new JSONObject();
							jsonObjectData.put("EventID", tempEventID);
							jsonObjectData.put("Attendence", attendenceArray);

							eventsJsonArray.put(jsonObjectData);

						}

						// Reset attendance json array
						attendenceArray = null;
						tempEventID = event_id;

					}

					jsonObjectAttendence = new JSONObject();

					user_id		= c.getLong(index_user_id);
					date_time	= c.getLong(index_datetime);

					formattedDate = DateFormat.format(dateFormat, new Date(date_time));

					jsonObjectAttendence.put("ContactID", user_id);
					jsonObjectAttendence.put("Date", formattedDate);

					if(attendenceArray == null)
						attendenceArray = new JSONArray();

					attendenceArray.put(jsonObjectAttendence);

					// Wrap the last event
					if(c.isLast() && attendenceArray != null) {

						jsonObjectData = new JSONObject();
						jsonObjectData.put("EventID", event_id);
						jsonObjectData.put("Attendence", attendenceArray);

						eventsJsonArray.put(jsonObjectData);

					}

				}

			} catch (Exception e) {

				// A failure partway through the loop leaves the groups already added, so the
				// caller gets a partial array rather than null.
				e.getStackTrace();

			}

		} catch (Exception e) {

			e.getStackTrace();

		} finally {

			closeCursor(c);
			closeDb(db);

		}

		return eventsJsonArray;

	}

	/**
	 * Returns true as soon as one row exists; a caught exception is also reported as true.
	 */
	public boolean isDataPresent() {

		SQLiteDatabase db = null;
		Cursor c = null;

		try {

			db = getReadableDb();
			c = db.query(TABLE_NAME, null, null, null, null, null, null);

			if(c.moveToFirst())
				return true;

		} catch (Exception e) {

			e.getStackTrace();
			return true;

		} finally {

			closeCursor(c);
			closeDb(db);

		}

		return false;

	}

}
