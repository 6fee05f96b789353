/*
 * Exercises AnalyticsTracker's start, resume, crash capture, config fetch and flush against its
 * real TaskQueue. A plain Application is used so no app startup code runs. Each test is fenced by
 * drain, which waits on all three queues, and by reflective resets, because the tracker, Session
 * and MessageManager are process-wide singletons. A StandInServer runs only in tests that start
 * one. The previous default uncaught-exception handler is put back afterwards, because the crash
 * test shows start chaining onto it.
 */
package com.lenovo.lps.reaper.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.lenovo.lps.reaper.sdk.core.EventLevel;
import com.lenovo.lps.reaper.sdk.core.Session;
import com.lenovo.lps.reaper.sdk.core.TrackMode;
import com.lenovo.lps.reaper.sdk.message.MessageManager;
import com.lenovo.lps.reaper.sdk.message.OnMsgListener;
import com.lenovo.lps.reaper.sdk.task.TaskQueue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.AnalyticsServer;
import standin.StandInServer;

/** The tracker's jobs, started as CrashApplication (start) and RemoteService1 (resume) start them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AnalyticsTrackerTest {
	/**
	 * A process-wide singleton, which is why reset and restore are needed around every test.
	 */
	private final AnalyticsTracker tracker = AnalyticsTracker.getInstance();
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Captured when JUnit builds the instance, once per test, before any start call can replace
	 * it.
	 */
	private final Thread.UncaughtExceptionHandler handlerBefore = Thread.getDefaultUncaughtExceptionHandler();
	private StandInServer server;

	@Before
	public void reset() throws Exception {
		// Work left queued by an earlier test is finished first, so it can't overwrite the resets
		// that follow. Clearing Session's initialized flag lets the next start or resume store an
		// initial event again. Zeroing lastCheckTime lets a message check happen at once.
		drain();
		set(Session.getInstance(), "initialized", false);
		set(tracker, "mode", TrackMode.Normal);
		set(MessageManager.getInstance(), "lastCheckTime", 0L);
		// No server until a test starts one: requests fail at once.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "1");
	}

	@After
	public void restore() throws Exception {
		drain();
		// Puts back the handler seen before the test, since start chains onto whatever is
		// installed.
		Thread.setDefaultUncaughtExceptionHandler(handlerBefore);
		if (server != null) {
			server.stop();
		}
	}

	@Test
	public void smartStartStoresInitialEvent() throws Exception {
		tracker.start(context);
		drain();

		assertEquals(1, tracker.getEventCount());
		assertTrue(stored(EventLevel.LV1).contains("\"category\":\"__INITIAL__\""));
	}

	@Test
	public void normalStartStoresInitialEventButNotAfterSmartStart() throws Exception {
		// Resume on its own, with no start before it, still stores an initial event.
		tracker.resume(context);
		drain();
		assertEquals(1, tracker.getEventCount());

		// Start adds a second initial event, and the resume right after it adds none, so the count
		// goes from 1 to 2, not 3.
		tracker.start(context);
		tracker.resume(context);
		drain();
		assertEquals(2, tracker.getEventCount());
	}

	@Test
	public void crashIsStoredBeforeThePreviousHandlerRuns() throws Exception {
		// One-element arrays let the anonymous handler hand values back to the test thread.
		final Throwable[] seen = new Throwable[1];
		final int[] countSeen = new int[1];
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			public void uncaughtException(Thread thread, Throwable throwable) {
				seen[0] = throwable;
				// The count when the previous handler runs: the initial event plus the crash makes
				// 2, so the crash was stored first.
				countSeen[0] = tracker.getEventCount();
			}
		});
		tracker.start(context);
		drain();

		// The stored action and message come from the cause, not from the wrapping
		// RuntimeException.
		final RuntimeException crash = new RuntimeException("wrapped", new ArithmeticException("/ by zero"));
		Thread thread = new Thread(new Runnable() {
			public void run() {
				throw crash;
			}
		});
		// The save queue is held: the crash counts only if it was saved on the crashing thread.
		final CountDownLatch hold = new CountDownLatch(1);
		// Queue 1 is blocked for up to 10 s, so a crash event routed through it could not be
		// counted before the previous handler runs.
		TaskQueue.getInstance().submit(1, new Runnable() {
			public void run() {
				try {
					hold.await(10, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
				}
			}
		});
		thread.start();
		// Waits up to 5 s for the crashing thread; the default handler runs on that thread as it
		// dies.
		thread.join(5000);
		// Releases queue 1 so the drain in restore doesn't sit behind the blocked task.
		hold.countDown();

		assertSame(crash, seen[0]);
		assertEquals(2, countSeen[0]);
		String stored = stored(EventLevel.LV1);
		assertTrue(stored, stored.contains("\"category\":\"__THROWABLE__\",\"action\":\"java.lang.ArithmeticException\""));
		// The stored JSON escapes the slash, hence the backslash in the expected text.
		assertTrue(stored, stored.contains("\\/ by zero"));
	}

	@Test
	public void trackedEventBringsConfigSendsDeviceInfoOnceAndHandsOnMessages() throws Exception {
		final List<String> messages = new ArrayList<String>();
		// Collects each message the tracker hands on, as title, colon, content.
		AnalyticsTracker.addMsgListener(new OnMsgListener() {
			public void onMsg(String title, String content) {
				messages.add(title + ": " + content);
			}
		});
		server = StandInServer.start();
		tracker.start(context);
		// The first tracked event brings the server's config, which is what sets upload_mode.
		tracker.trackUserAction("MainActivity", "login", null);
		drain();

		assertEquals("wifi", AnalyticsTracker.getProperty("upload_mode"));
		// The second event must not send device info again: the server ends with one device
		// holding one entry.
		tracker.trackUserAction("MainActivity", "logout", null);
		drain();
		synchronized (AnalyticsServer.current) {
			assertEquals(1, AnalyticsServer.current.devices.size());
			assertEquals(1, AnalyticsServer.current.devices.values().iterator().next().size());
		}
		assertEquals(Arrays.asList("通知: 新版本已发布"), messages);
	}

	@Test
	public void flushUploadsEventsAndRemovesThemOnceAccepted() throws Exception {
		tracker.start(context);
		drain();
		// With no server reachable the flush fails, and the event stays stored.
		tracker.flushEvents();
		drain();
		assertEquals("kept while the server is away", 1, tracker.getEventCount());

		server = StandInServer.start();
		tracker.flushEvents();
		drain();
		// Once the server accepts the upload, storage is empty and the server holds exactly the
		// initial event.
		assertEquals(0, tracker.getEventCount());
		synchronized (AnalyticsServer.current) {
			assertEquals(1, AnalyticsServer.current.events.size());
			assertEquals("__INITIAL__", AnalyticsServer.current.events.get(0).getString("category"));
		}
	}

	private String stored(EventLevel level) {
		// Reads up to 10 stored events of that level and joins their strings, which is enough for
		// contains checks.
		return tracker.eventStorage.getEvents(level, 10).values().toString();
	}

	/** Waits until what was queued before, and what that queued, has run. */
	private static void drain() throws InterruptedException {
		// Each queue is checked once, in the order 0, 1, 2, so follow-on work is covered only when
		// it lands on a later queue than its source.
		for (int queue = 0; queue < 3; queue++) {
			final CountDownLatch latch = new CountDownLatch(1);
			// The latch opens when the queue reaches this marker task.
			TaskQueue.getInstance().submit(queue, new Runnable() {
				public void run() {
					latch.countDown();
				}
			});
			// Fails the test if a queue stays busy for 30 s, instead of hanging.
			assertTrue(latch.await(30, TimeUnit.SECONDS));
		}
	}

	private static void set(Object target, String name, Object value) throws Exception {
		// getDeclaredField searches only the object's own class, so the field must be declared
		// there, not inherited.
		Field field = target.getClass().getDeclaredField(name);
		field.setAccessible(true);
		field.set(target, value);
	}
}
