/*
 * Base class for screen tests. One local service runs per test class, with its URL set where
 * WebService reads it. Helpers log in user 7, wait for or hold AsyncTask work, and read the latest
 * dialog's title.
 */
package com.lorberel.jkm;

import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import com.lorberel.jkm.common.Prefs;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stub.ServiceStub;

/**
 * Runs the screens against the service's stand-in, started on a free port of this machine.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServiceTest {

	static ServiceStub sStub;

	@BeforeClass
	public static void startStub() throws IOException {
		// Port 0 lets the system pick a port; getPort reports the one it picked.
		sStub = new ServiceStub(0);
		System.setProperty("jkm.service.url", "http://localhost:" + sStub.getPort() + "/JKMService.asmx/");
	}

	@AfterClass
	public static void stopStub() {
		sStub.stop();
	}

	static void logIn() {
		Prefs prefs = new Prefs(RuntimeEnvironment.getApplication());
		// Only the id and the logged-in flag are set, not a user name.
		prefs.setUserId(7);
		prefs.setLoggedIn(true);
	}

	/**
	 * AsyncTask runs its tasks one after another, so a task queued behind the screen's ends after
	 * it; then the main looper delivers onPostExecute.
	 */
	static void finishBackground() throws InterruptedException {
		final CountDownLatch latch = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {

			@Override
			public void run() {
				latch.countDown();
			}
		});
		// The wait ends after at most 20 seconds.
		latch.await(20, TimeUnit.SECONDS);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Holds AsyncTask's queue until the latch is counted down, so that a screen's task ends only
	 * after the steps the test takes in between.
	 */
	static CountDownLatch holdBackground() {
		final CountDownLatch latch = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {

			@Override
			public void run() {
				try {
					// While this runnable waits it occupies the serial queue, so any task queued
					// after it waits too; the 20-second bound frees the queue if the test never
					// counts down.
					latch.await(20, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
		});
		return latch;
	}

	static String latestDialogTitle() {
		// Idling first lets a dialog posted to the main thread appear before its title is read.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
	}
}
