/*
 * Drives SDACReceiver under Robolectric against a server started per test. A boot broadcast
 * schedules a wakeup alarm; the alarm plus a logged call leads to registration, and a network-up
 * broadcast resumes a registration left at state 3. Call-log rows come from CallLogStandIn,
 * installed as the provider for CallLog's authority. Each broadcast is followed by drain(), which
 * idles the main looper and then waits on SDACReceiver's worker. setUp clears the static fields of
 * SDACRegisterHandler, SDACRegisterThread and SDACManager, since they outlive a single test.
 */
package com.lenovo.lsf.sdac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

import standin.SdacServer;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SDACReceiverTest {
	/**
	 * Subscriber id given to the shadow TelephonyManager; the server is later asked whether this
	 * same id registered.
	 */
	private static final String IMSI = "460001234567890";
	private StandInServer server;
	private SdacServer sdac;
	private Application app;

	/** The call log: Robolectric has no provider for it. */
	public static class CallLogStandIn extends ContentProvider {
		/**
		 * In-memory database from create(null), holding only the calls table, for as long as this
		 * provider lives.
		 */
		private SQLiteDatabase db;

		@Override
		public boolean onCreate() {
			db = SQLiteDatabase.create(null);
			// Holds only the columns call() writes. _id as integer primary key gives each insert
			// the row id used in the returned URI.
			db.execSQL("create table calls (_id integer primary key, number text, duration integer, date integer)");
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			return db.query("calls", projection, selection, args, null, null, sort);
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			long id = db.insert("calls", null, values);
			// notifyChange lets anything observing the call-log URI see each call that call()
			// inserts.
			getContext().getContentResolver().notifyChange(uri, null);
			return Uri.withAppendedPath(uri, String.valueOf(id));
		}

		@Override
		public String getType(Uri uri) {
			// Nothing in the test deletes, updates or asks a type, so these report no type and no
			// rows touched.
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Before
	public void setUp() throws Exception {
		server = StandInServer.start();
		sdac = SdacServer.current;
		app = RuntimeEnvironment.getApplication();
		// Binding the provider to CallLog.AUTHORITY makes CallLog.Calls.CONTENT_URI, used by
		// call() and the code under test, resolve to it.
		Robolectric.setupContentProvider(CallLogStandIn.class, CallLog.AUTHORITY);
		shadowOf(app.getSystemService(TelephonyManager.class)).setSubscriberId(IMSI);
		// Each test starts with no handler instance, no check field, and register and push states
		// at 0.
		ReflectionHelpers.setStaticField(SDACRegisterHandler.class, "instance", null);
		ReflectionHelpers.setStaticField(SDACRegisterThread.class, "check", null);
		SDACManager.setSdacRegisterState(0);
		SDACManager.setRegisteredPush(0);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void bootAlarmCallRegistersAndOpensPushGate() throws Exception {
		call("10086", 60);
		broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.type);
		// 2 * 3600 * 1000 is two hours in milliseconds, scheduled on the elapsed-realtime clock
		// with wakeup.
		assertEquals(2 * 3600 * 1000L, alarm.triggerAtTime);

		alarms.fireAlarm(alarm);
		drain();
		// After the alarm fires and the worker drains, the register state must be 2. The call
		// logged next is followed by the registration itself.
		assertEquals(2, SDACManager.getSdacRegisterState());
		long before = System.currentTimeMillis();
		call("13800138000", 45);
		awaitRegistration();
		// The start time minus 60 000 ms must lie between the time read before the second call and
		// now. For example, a start time of before + 60 000 gives start == before, the lowest
		// value accepted.
		long start = SDACManager.getLsfStartTime(app) - 60 * 1000L;
		assertTrue(sdac.isRegistered(IMSI));
		assertEquals(1, sdac.pushRegistrations.size());
		assertEquals(1, Settings.System.getInt(app.getContentResolver(), "sdac", 0));
		assertTrue(start >= before && start <= System.currentTimeMillis());
	}

	@Test
	public void networkUpRetriesRegistrationCutOff() throws Exception {
		// Starts at register state 3 instead of going through boot and alarm, so only the
		// network-up broadcast can carry registration through.
		SDACManager.setSdacRegisterState(3);
		// "noConnectivity" is the key of ConnectivityManager.EXTRA_NO_CONNECTIVITY, and false
		// makes this the network-up case.
		broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra("noConnectivity", false));
		awaitRegistration();
		assertTrue(sdac.isRegistered(IMSI));
		assertEquals(1, SDACManager.getRegistered(app));
	}

	private void call(String number, int duration) {
		ContentValues v = new ContentValues();
		v.put(CallLog.Calls.NUMBER, number);
		v.put(CallLog.Calls.DURATION, duration);
		// Each call is dated now, so a later call is always newer than an earlier one.
		v.put(CallLog.Calls.DATE, System.currentTimeMillis());
		app.getContentResolver().insert(CallLog.Calls.CONTENT_URI, v);
	}

	private void broadcast(Intent intent) throws InterruptedException {
		// sendBroadcast only queues delivery under Robolectric; drain runs it and the work it
		// hands on.
		app.sendBroadcast(intent);
		drain();
	}

	/** Runs the main looper, then waits until the receiver's worker has done what it was handed. */
	public static void drain() throws InterruptedException {
		// Delivers queued broadcasts first, so whatever the receiver posts to its worker is queued
		// before the marker below.
		shadowOf(Looper.getMainLooper()).idle();
		final CountDownLatch done = new CountDownLatch(1);
		// The worker's handler runs posts in order, so the marker counting down means everything
		// posted earlier is done. Work the worker queues after the marker is not covered.
		SDACReceiver.worker.getHandler().post(new Runnable() {
			public void run() {
				done.countDown();
			}
		});
		// Ten seconds bound the wait, and a timeout fails the calling test.
		assertTrue(done.await(10, TimeUnit.SECONDS));
	}

	/** Waits until the registration thread has done its last step, the push registration. */
	private static void awaitRegistration() throws InterruptedException {
		// Polls up to 200 times at 50 ms, 10 s in all. It returns quietly on timeout, so the
		// assertions that follow are what report it.
		for (int i = 0; i < 200 && SDACManager.getRegisteredPush() == 0; i++) {
			Thread.sleep(50);
		}
	}
}
