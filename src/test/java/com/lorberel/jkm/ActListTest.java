/*
 * Robolectric tests of the location and event list screens against the local service. They check
 * the lists shown to user 7, the location id passed on a click, the scanner opening from an event,
 * and that a rotation during a held fetch leaves no progress dialog and the rows shown once.
 */
package com.lorberel.jkm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.lorberel.jkm.scanner.CaptureActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.CountDownLatch;

public class ActListTest extends ServiceTest {

	/**
	 * Appends each item's toString and a semicolon, so two rows plus the footer give "Main
	 * Hall;Library;".
	 */
	private static String names(FragmentActivity act) {
		ListView list = (ListView) act.findViewById(android.R.id.list);
		StringBuilder names = new StringBuilder();
		// The last row is the empty footer.
		for (int i = 0; i < list.getAdapter().getCount() - 1; i++)
			names.append(list.getAdapter().getItem(i)).append(';');
		return names.toString();
	}

	@Test
	public void locationLeadsToItsEventsAndTheScanner() throws Exception {
		logIn();
		ActLocationList locations = Robolectric.buildActivity(ActLocationList.class).setup().get();
		// setup queues the screen's fetch on AsyncTask; this waits for it and delivers the result
		// before the list is read.
		finishBackground();
		assertEquals("Main Hall;Library;", names(locations));

		shadowOf((ListView) locations.findViewById(android.R.id.list)).performItemClick(0);
		Intent intent = shadowOf(locations).getNextStartedActivity();
		// The first location row passes LocationID 1 on to the events screen.
		assertEquals(1, intent.getLongExtra(ActEventList.ARG_LOCATION_ID, -1));

		ActEventList events = Robolectric.buildActivity(ActEventList.class, intent).setup().get();
		finishBackground();
		assertEquals("Annual Meet;Health Camp;", names(events));

		shadowOf((ListView) events.findViewById(android.R.id.list)).performItemClick(1);
		assertEquals(CaptureActivity.class.getName(),
				shadowOf(events).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void rotationDuringFetchShowsListsOnce() throws Exception {
		logIn();
		// The fetch is held so that recreate happens while it is still pending.
		CountDownLatch held = holdBackground();
		ActivityController<ActLocationList> locations = Robolectric.buildActivity(ActLocationList.class).setup();
		locations.recreate();
		// The first instance's progress dialog must be closed once it is recreated, before the
		// held fetch ends.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		held.countDown();
		finishBackground();
		// An exact match shows the rows reached the new activity once; a second delivery would
		// repeat the names.
		assertEquals("Main Hall;Library;", names(locations.get()));

		held = holdBackground();
		ActivityController<ActEventList> events = Robolectric.buildActivity(ActEventList.class,
				ActEventList.getIntent(RuntimeEnvironment.getApplication(), 1)).setup();
		events.recreate();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		held.countDown();
		finishBackground();
		assertEquals("Annual Meet;Health Camp;", names(events.get()));
	}
}
