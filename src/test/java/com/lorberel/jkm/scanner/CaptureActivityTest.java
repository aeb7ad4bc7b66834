/*
 * Tests CaptureActivity two ways: with a frame carrying a QR code, fed through the camera's
 * preview callback, and with ids typed into the manual dialog. With an event, a second entry of
 * the same contact is refused and one row is stored. Without one, blank or non-numeric text is
 * rejected, and 1001 opens the member screen.
 */
package com.lorberel.jkm.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lorberel.jkm.ActMemberInfo;
import com.lorberel.jkm.R;
import com.lorberel.jkm.db.AttendanceManager;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {

	private static CaptureActivity start(Intent intent) {
		return Robolectric.buildActivity(CaptureActivity.class, intent).setup().get();
	}

	/** A preview frame at the camera's size whose luminance plane shows a QR code of the text. */
	private static byte[] frame(Camera camera, String text) throws Exception {
		// Uses the camera's own preview size, the same one onResume stored, so the activity's
		// luminance source matches the frame.
		Camera.Size size = camera.getParameters().getPreviewSize();
		BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.width, size.height);
		// A 4:2:0 frame holds width*height luma bytes plus half as many chroma bytes; for 640x480
		// that is 307200 plus 153600. The chroma is filled with 128 as neutral, and only the luma
		// plane is written below.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		Arrays.fill(frame, (byte) 128);
		for (int y = 0; y < size.height; y++)
			for (int x = 0; x < size.width; x++)
				frame[y * size.width + x] = matrix.get(x, y) ? 0 : (byte) 255;
		return frame;
	}

	private static void typeContactId(CaptureActivity act, String text) {
		act.findViewById(R.id.btnManual).performClick();
		// Idling lets the dialog fragment be added before its view is looked up by the tag the
		// activity used.
		shadowOf(Looper.getMainLooper()).idle();
		View dialog = act.getSupportFragmentManager().findFragmentByTag("manual-entry").getView();
		((TextView) dialog.findViewById(R.id.edtContactId)).setText(text);
		dialog.findViewById(R.id.btnOk).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void scannedCardIsStoredOncePerEvent() throws Exception {
		CaptureActivity act = start(CaptureActivity.getIntent(RuntimeEnvironment.getApplication(), 2, 21));
		// The private field gives the camera whose registered preview callback receives the frame.
		Camera camera = ReflectionHelpers.getField(act, "mCamera");

		shadowOf(camera).invokePreviewCallback(frame(camera, "1001"));
		assertEquals("Attendance stored", ShadowToast.getTextOfLatestToast());

		// The repeat is refused by the database, not by mLastText, which the manual path never
		// touches.
		typeContactId(act, "1001");
		assertEquals("Attendance already marked", ShadowToast.getTextOfLatestToast());

		JSONArray events = new AttendanceManager(act).getDataInJsonArray();
		assertEquals(1, events.length());
		assertEquals(21, events.getJSONObject(0).getLong("EventID"));
		assertEquals(1, events.getJSONObject(0).getJSONArray("Attendence").length());
		assertEquals(1001, events.getJSONObject(0).getJSONArray("Attendence").getJSONObject(0).getLong("ContactID"));
	}

	@Test
	public void typedIdLooksMemberUp() {
		CaptureActivity act = start(CaptureActivity.getIntent(RuntimeEnvironment.getApplication()));

		typeContactId(act, "");
		assertEquals("Enter Contat Id", ShadowToast.getTextOfLatestToast());
		typeContactId(act, "12a");
		assertEquals("Enter valid Contat Id", ShadowToast.getTextOfLatestToast());
		// Rejected input only shows a toast; nothing is started.
		assertNull(shadowOf(act).getNextStartedActivity());

		typeContactId(act, "1001");
		Intent next = shadowOf(act).getNextStartedActivity();
		assertEquals(ActMemberInfo.class.getName(), next.getComponent().getClassName());
		// The contact id travels under the ContactId extra.
		assertEquals(1001, next.getLongExtra("ContactId", -1));
		assertTrue(act.isFinishing());
	}
}
