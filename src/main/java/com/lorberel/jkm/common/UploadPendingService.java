/*
 * Runs on the IntentService worker thread and pushes locally stored attendance to the server. It
 * reads every row as event-grouped JSON, sends it with the saved user id, and clears the table
 * only after a successful reply. It does nothing when the read gives null or an empty array.
 */
package com.lorberel.jkm.common;

import android.app.IntentService;
import android.content.Intent;
import android.widget.Toast;

import com.lorberel.jkm.db.AttendanceManager;
import com.lorberel.jkm.network.Response;
import com.lorberel.jkm.network.WebServiceHandler;

import org.json.JSONArray;

public class UploadPendingService extends IntentService {

	public UploadPendingService() {
        super("UploadPendingService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		AttendanceManager attendanceManager = new AttendanceManager(getApplicationContext());
		JSONArray eventsJsonArray = attendanceManager.getDataInJsonArray();
		Prefs prefs = new Prefs(getApplicationContext());

		if(eventsJsonArray != null && eventsJsonArray.length() > 0) {
			try {
				// The user id comes straight from Prefs, so it is -1 if none was ever saved.
				int result = WebServiceHandler.insertMemberAttendence(prefs.getUserId(), eventsJsonArray);
				// Only a reply with status 1 counts as success, and only then are the sent rows
				// deleted; any other outcome keeps them for a later upload.
				if(result == WebServiceHandler.SUCCESS && WebServiceHandler.getResponse().status == Response.STATUS_SUCCESS) {
					attendanceManager.deleteAll();
					Toast.makeText(getApplicationContext(), "success", Toast.LENGTH_LONG).show();
				} else
					Toast.makeText(getApplicationContext(), "failure", Toast.LENGTH_LONG).show();
			} catch (Exception e) {
				// Any exception from the upload or the delete ends the run, and rows not yet
				// deleted stay stored for the next start of the service.
				e.getStackTrace();
			}
		}

	}

}
