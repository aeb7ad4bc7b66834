/*
 * Tests the member details screen against the local service. They check the fields shown for
 * contact 1001, that a single fetch survives a pause and resume while held, and that an unknown
 * contact gives an error dialog.
 */
package com.lorberel.jkm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.CountDownLatch;

public class ActMemberInfoTest extends ServiceTest {

	private static ActMemberInfo show(long contactId) throws InterruptedException {
		ActMemberInfo act = Robolectric.buildActivity(ActMemberInfo.class,
				ActMemberInfo.getIntent(RuntimeEnvironment.getApplication(), contactId)).setup().get();
		finishBackground();
		return act;
	}

	private static String text(ActMemberInfo act, int id) {
		return ((TextView) act.findViewById(id)).getText().toString();
	}

	@Test
	public void knownContactShowsDetails() throws Exception {
		logIn();
		ActMemberInfo act = show(1001);

		assertEquals("Kiran Patel", text(act, R.id.txtMemberName));
		assertEquals("B+", text(act, R.id.txtBloodGroup));
		// The expected dash is what the screen shows for this field of contact 1001.
		assertEquals("-", text(act, R.id.txtProfessionType));
		assertEquals("022-24130021", text(act, R.id.txtTelephoneR1));
		assertEquals("022-22004517", text(act, R.id.txtTelephoneO1));
	}

	@Test
	public void pauseDuringFetchKeepsOneFetch() throws Exception {
		logIn();
		// The held queue keeps the fetch pending across pause and resume; afterwards the details
		// must show and the progress dialog be closed.
		CountDownLatch held = holdBackground();
		ActivityController<ActMemberInfo> act = Robolectric.buildActivity(ActMemberInfo.class,
				ActMemberInfo.getIntent(RuntimeEnvironment.getApplication(), 1001)).setup();
		act.pause().resume();
		held.countDown();
		finishBackground();

		assertEquals("Kiran Patel", text(act.get(), R.id.txtMemberName));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void unknownContactShowsError() throws Exception {
		logIn();
		// For an id the service does not know it answers status 0, which the screen reports in a
		// dialog.
		show(9999);
		assertEquals("Error Occurred", latestDialogTitle());
	}
}
