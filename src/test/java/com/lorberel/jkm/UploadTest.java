/*
 * Tests uploading stored attendance from ActHome's button, across a rotation or the screen's
 * destruction, and through UploadPendingService. Each test starts with three rows, two contacts
 * under event 11 and one under 21, then checks what the local service received, that the rows were
 * cleared, and which toast showed.
 */
package com.lorberel.jkm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.lorberel.jkm.common.UploadPendingService;
import com.lorberel.jkm.db.AttendanceManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class UploadTest extends ServiceTest {

	private AttendanceManager mAttendanceManager;

	@Before
	public void storeRows() {
		// The received list belongs to the server shared by the whole class, so it is emptied
		// before each test.
		sStub.mReceived.clear();
		logIn();
		mAttendanceManager = new AttendanceManager(RuntimeEnvironment.getApplication());
		mAttendanceManager.insert(1001, 11, 1, 1000);
		mAttendanceManager.insert(1002, 11, 1, 2000);
		mAttendanceManager.insert(1001, 21, 2, 3000);
	}

	private static List<String> received() {
		List<String> records = new ArrayList<String>();
		for (JsonObject r : sStub.mReceived)
			records.add(r.get("UserID") + ":" + r.get("EventID") + ":" + r.get("ContactID"));
		return records;
	}

	@Test
	public void uploadButtonSendsRowsByEventAndClearsThem() throws Exception {
		ActHome home = Robolectric.buildActivity(ActHome.class).setup().get();
		home.findViewById(R.id.btnUpload).performClick();
		finishBackground();

		// The order follows the export's event groups: event 11's two contacts, then event 21's.
		assertEquals("[7:11:1001, 7:11:1002, 7:21:1001]", received().toString());
		assertFalse(mAttendanceManager.isDataPresent());
		assertEquals("Data Uploaded Succesfully...", ShadowToast.getTextOfLatestToast());

		home.findViewById(R.id.btnUpload).performClick();
		// With no rows left, the button shows a dialog instead of uploading.
		assertEquals("Nothing Pending", latestDialogTitle());
	}

	@Test
	public void uploadEndsAfterRotationOrLeaving() throws Exception {
		ActivityController<ActHome> home = Robolectric.buildActivity(ActHome.class).setup();
		CountDownLatch held = holdBackground();
		home.get().findViewById(R.id.btnUpload).performClick();
		// Taken before recreate, so the old instance's dialog is the one checked.
		Dialog progress = ShadowDialog.getLatestDialog();
		home.recreate();
		assertFalse(progress.isShowing());
		held.countDown();
		finishBackground();
		assertFalse(mAttendanceManager.isDataPresent());
		assertEquals("Data Uploaded Succesfully...", ShadowToast.getTextOfLatestToast());

		mAttendanceManager.insert(1001, 12, 1, 4000);
		held = holdBackground();
		home.get().findViewById(R.id.btnUpload).performClick();
		// The screen is destroyed while the upload is held, and the upload must still finish and
		// clear the row.
		home.pause().stop().destroy();
		held.countDown();
		finishBackground();
		assertFalse(mAttendanceManager.isDataPresent());
	}

	@Test
	public void serviceSendsStoredRows() {
		// handleIntent runs the service's work on the test thread, so no waiting follows.
		Robolectric.buildIntentService(UploadPendingService.class,
				new Intent(RuntimeEnvironment.getApplication(), UploadPendingService.class)).create().handleIntent();

		assertEquals("[7:11:1001, 7:11:1002, 7:21:1001]", received().toString());
		// The service's toast text differs from the screen's.
		assertEquals("success", ShadowToast.getTextOfLatestToast());
		assertFalse(mAttendanceManager.isDataPresent());
	}
}
