/*
 * Base class for the business tests. Before each test it starts a StandInServer, registers a new
 * BusinessServer for mobile.portal.example, and resets the static login fields and activity lists
 * that would otherwise carry over from the last test. After each test it stops the server.
 * Subclasses get small helpers to set the session, type, click, read the latest toast and poll
 * until a condition holds.
 */
package com.lenovo.lenovomain;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.lenovo.lenovomain.location.ActivityExample;
import com.lenovo.lenovomain.location.CrashApplication;
import com.lenovo.lenovomain.userinfo.UserInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import standin.BusinessServer;
import standin.StandInServer;

/** Starts the stand-in with a fresh business server for each test and clears the app's static state. */
@RunWith(RobolectricTestRunner.class)
public abstract class BusinessTestBase {

	protected StandInServer standIn;
	protected BusinessServer biz;

	@Before
	public void startStandIn() throws Exception {
		standIn = StandInServer.start();
		biz = new BusinessServer();
		standIn.register("mobile.portal.example", biz);
		// Reset to empty strings rather than null; LoginTest relies on this when it expects an
		// empty code after a failed login.
		UserInfo.userName = "";
		UserInfo.userPassword = "";
		UserInfo.code = "";
		ActivityExample.ac_list.clear();
		CrashApplication.list.clear();
	}

	@After
	public void stopStandIn() {
		standIn.stop();
	}

	/** Acts as if the user had logged in: the session the server gave this user. */
	protected static void loggedIn(String user, String password, String code) {
		UserInfo.userName = user;
		UserInfo.userPassword = password;
		UserInfo.code = code;
	}

	protected static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	protected static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		// Idling the main looper lets work posted by the click run before the caller's next
		// assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Runs the main looper until the condition holds (the app's requests run on their own threads). */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		// 10-second deadline. The condition is checked before the deadline, so a condition that
		// turns true on the last poll still passes.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Idling first lets results that worker threads posted reach the UI before the
			// condition is read.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("condition not met; last toast: " + toast());
			}
			// The short sleep gives worker threads time between polls.
			Thread.sleep(20);
		}
	}

	/** Waits for this toast text. */
	protected static void waitForToast(final String text) throws Exception {
		waitFor(() -> text.equals(toast()));
	}
}
