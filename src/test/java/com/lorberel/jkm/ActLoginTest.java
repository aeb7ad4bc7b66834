/*
 * Drives the login screen through Robolectric. Blank fields and a missing network each show a
 * titled dialog and start nothing. A known user is written to Prefs and sent to ActHome, a wrong
 * password leaves Prefs unset, and a refused connection gives a server error. A stored login skips
 * the screen, and logging out returns to it. The login helper builds a fresh activity, fills both
 * fields, clicks, and waits for background work.
 */
package com.lorberel.jkm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.lorberel.jkm.common.Prefs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.net.ServerSocket;
import java.util.concurrent.CountDownLatch;

public class ActLoginTest extends ServiceTest {

	private ActLogin login(String username, String password) throws InterruptedException {
		ActLogin act = Robolectric.buildActivity(ActLogin.class).setup().get();
		((TextView) act.findViewById(R.id.edtUnername)).setText(username);
		((TextView) act.findViewById(R.id.edtPassword)).setText(password);
		act.findViewById(R.id.btnLogin).performClick();
		// Lets any task the click queued finish and its result reach the screen before the caller
		// checks dialogs or started activities.
		finishBackground();
		return act;
	}

	@Test
	public void missingInputOrConnectionShowsItsDialog() throws Exception {
		// A username of spaces alone counts as missing.
		ActLogin act = login("  ", "staff123");
		assertEquals("Missing Username", latestDialogTitle());

		login("staff", "");
		assertEquals("Missing Password", latestDialogTitle());

		ConnectivityManager cm = (ConnectivityManager) act.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network is what App.isInternetAvailable treats as offline.
		shadowOf(cm).setActiveNetworkInfo(null);
		act = login("staff", "staff123");
		assertEquals("Internet Missing", latestDialogTitle());
		assertNull(shadowOf(act).getNextStartedActivity());
	}

	@Test
	public void knownUserIsStoredAndGoesHome() throws Exception {
		ActLogin act = login("staff", "staff123");

		Intent next = shadowOf(act).getNextStartedActivity();
		assertEquals(ActHome.class.getName(), next.getComponent().getClassName());
		assertTrue(act.isFinishing());
		Prefs prefs = new Prefs(act);
		// User 7 and this name are what the local service returns for staff.
		assertEquals(7, prefs.getUserId());
		assertEquals("Asha Mehta", prefs.getUserName());
		assertTrue(prefs.isLoggedIn());
	}

	@Test
	public void rotationDuringLoginStillGoesHome() throws Exception {
		ActivityController<ActLogin> act = Robolectric.buildActivity(ActLogin.class).setup();
		((TextView) act.get().findViewById(R.id.edtUnername)).setText("staff");
		((TextView) act.get().findViewById(R.id.edtPassword)).setText("staff123");
		// Holding the queue keeps the login task pending while recreate replaces the activity; the
		// new instance must still be the one sent home.
		CountDownLatch held = holdBackground();
		act.get().findViewById(R.id.btnLogin).performClick();
		act.recreate();
		held.countDown();
		finishBackground();

		assertEquals(ActHome.class.getName(), shadowOf(act.get()).getNextStartedActivity().getComponent().getClassName());
		assertTrue(new Prefs(act.get()).isLoggedIn());
	}

	@Test
	public void wrongPasswordStoresNothing() throws Exception {
		ActLogin act = login("staff", "wrong");

		assertEquals("Incorrect Information", latestDialogTitle());
		assertNull(shadowOf(act).getNextStartedActivity());
		Prefs prefs = new Prefs(act);
		// -1 shows that no user id was written.
		assertEquals(-1, prefs.getUserId());
		assertFalse(prefs.isLoggedIn());
	}

	@Test
	public void unreachableServiceShowsServerError() throws Exception {
		String url = System.getProperty("jkm.service.url");
		// Binding port 0 and then closing the socket yields a port that was just free, so the
		// connection is refused.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		// WebService reads this property on every call, so the change takes effect at once.
		System.setProperty("jkm.service.url", "http://localhost:" + closed.getLocalPort() + "/");
		try {
			login("staff", "staff123");
			assertEquals("Server Error", latestDialogTitle());
		} finally {
			// Puts back the URL ServiceTest set, for the tests that run later in this class.
			System.setProperty("jkm.service.url", url);
		}
	}

	@Test
	public void loggedInUserSkipsLoginAndLogsOut() {
		// With Prefs marked logged in, building ActLogin goes straight on to ActHome.
		logIn();
		ActLogin act = Robolectric.buildActivity(ActLogin.class).setup().get();
		assertEquals(ActHome.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
		assertTrue(act.isFinishing());

		ActHome home = Robolectric.buildActivity(ActHome.class).setup().get();
		// clickMenuItem returns true only when the menu item was handled.
		assertTrue(shadowOf(home).clickMenuItem(R.id.action_logout));

		assertFalse(new Prefs(home).isLoggedIn());
		assertEquals(ActLogin.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		assertTrue(home.isFinishing());
	}
}
