/*
 * Base class for the push tests. Before each test it clears the push code's static singletons and
 * flags by reflection and starts a StandInServer, whose push part is set with setSecondMillis(5).
 * After each test it stops the running poll and the server. Robolectric only records the services
 * the code starts, so tests collect those intents with started or waitForStarted and hand them on
 * with run. run builds PushService once and reuses it until it stops itself, and builds the intent
 * services fresh each time.
 */
package com.lenovo.lsf.push.service;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.lenovo.lsf.push.dao.PushDAOImpl;
import com.lenovo.lsf.push.dao.ShareDataHandler;
import com.lenovo.lsf.push.log.PushEngineLogger;
import com.lenovo.lsf.push.pid.SharedPidDataStore;
import com.lenovo.lsf.push.stat.AbstractData;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import standin.PushServer;
import standin.StandInServer;

/**
 * The push stand-in for each test, the process-wide push state cleared, and the system's part:
 * services started by the code are handed to their service here.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PushTestBase {

	/**
	 * Path of the poll request, used to count and read polls on the server.
	 */
	protected static final String POLL = "/pushservice/2.1/poll";

	protected StandInServer standIn;
	protected PushServer push;
	protected Application app;
	/**
	 * Set by run or by a test, and null until a PushService is built, which is why stopStandIn
	 * checks it.
	 */
	protected ServiceController<PushService> pushService;

	@Before
	public void startStandIn() throws Exception {
		// The database, singletons and cached PID data live in static fields, and would otherwise
		// carry over from the previous test.
		setStatic(PushDAOImpl.class, "db", null);
		setStatic(ShareDataHandler.class, "instance", null);
		setStatic(SharedPidDataStore.class, "instance", null);
		setStatic(SharedPidDataStore.class, "pid", null);
		setStatic(SharedPidDataStore.class, "password", null);
		setStatic(AbstractData.class, "feedBackData", null);
		// Logging is forced on and the saved-flag marker cleared, so every test starts with logs
		// enabled.
		PushEngineLogger.logFlagSaved = false;
		PushEngineLogger.setEnableLog(true);
		// Reset so no pending service-ticket update carries in from an earlier test.
		PushDAONetAware.needToUpdateST = false;
		standIn = StandInServer.start();
		push = (PushServer) standIn.part(PushServer.PSB);
		push.setSecondMillis(5);
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void stopStandIn() {
		if (pushService != null) {
			// The poll would go on into the next test, so it is stopped before the server goes
			// away.
			pushService.get().getInstance().iPushMessagePoll.stop();
		}
		standIn.stop();
	}

	/** Sends a broadcast as an app would and lets the main looper deliver it. */
	protected void broadcast(Intent intent) {
		app.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The services started since the last call. */
	protected List<Intent> started() {
		List<Intent> list = new ArrayList<Intent>();
		// getNextStartedService removes each intent as it returns it, so one call drains the queue
		// and the next sees only newer starts.
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null;) {
			list.add(i);
		}
		return list;
	}

	/** The last started service with this action, or null. */
	protected Intent started(String action) {
		Intent found = null;
		// Every queued intent is consumed, including ones with other actions, and the last match
		// wins. Unmatched intents are lost.
		for (Intent i : started()) {
			if (action.equals(i.getAction())) {
				found = i;
			}
		}
		return found;
	}

	/** Waits until a service with this action is started (by the code's own threads). */
	protected Intent waitForStarted(String action) throws Exception {
		Intent[] found = new Intent[1];
		// The array carries the match out of the lambda; each attempt consumes the queue.
		waitFor(() -> (found[0] = started(action)) != null);
		return found[0];
	}

	/** Hands a started intent to its service, as the system does. */
	protected void run(Intent intent) {
		// Resolved through the manifest, so an intent no service declares throws here.
		String name = app.getPackageManager().resolveService(intent, 0).serviceInfo.name;
		if (name.equals(PushService.class.getName())) {
			// A service that stopped itself is replaced by a new one, as the system would create
			// it again.
			if (pushService == null || shadowOf(pushService.get()).isStoppedBySelf()) {
				pushService = Robolectric.buildService(PushService.class).create();
			}
			// Every command is delivered with flags 0 and start id 1.
			pushService.withIntent(intent).startCommand(0, 1);
		} else if (name.equals(TicketIntentService.class.getName())) {
			// onHandleIntent is called directly on the calling thread, not on a worker thread.
			Robolectric.buildService(TicketIntentService.class, intent).create().get().onHandleIntent(intent);
		} else {
			// Any service other than those two is treated as SysMessageIntentService.
			Robolectric.buildService(SysMessageIntentService.class, intent).create().get().onHandleIntent(intent);
		}
	}

	/** The registration of the app for sid 10101, from the register command to its stored ticket. */
	protected void register() throws Exception {
		Intent intent = command(TicketIntentService.ACTION_REGISTER);
		intent.putExtra("sid", "10101");
		intent.putExtra("pkg", "com.lenovo.lenovomain");
		intent.putExtra("receiver", "com.lenovo.lenovomain.PushDemoReceiver");
		run(intent);
		// Registration is done when the server's ticket for 10101 equals the one stored in the
		// registry table.
		waitFor(() -> push.pushTicket("10101") != null && push.pushTicket("10101")[0].equals(pt("10101")));
	}

	/** The push ticket the registry holds for sid, or null. */
	protected String pt(String sid) {
		// Queries the static database directly, so it must already be open, as it is after
		// register.
		android.database.Cursor c = PushDAOImpl.db.query("registry", new String[] {"pt"}, "sid = ?",
				new String[] {sid}, null, null, null);
		try {
			// Only the first matching row counts; no row gives null.
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}

	/** The poll of the running push service. */
	protected PushMessagePollImpl poll() {
		// Throws if no push service has been built yet.
		return (PushMessagePollImpl) pushService.get().getInstance().iPushMessagePoll;
	}

	/** An intent as the push code sends it to its own services. */
	protected Intent command(String action) {
		return PushIntentAware.awareIntent(app, new Intent(action));
	}

	/** Waits until the stand-in has had n poll requests. */
	protected void waitForPolls(int n) throws Exception {
		waitFor(() -> push.requests(POLL).size() >= n);
	}

	/** Runs the main looper until the condition holds (the push code works on its own threads). */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		// Fails after 20 s instead of hanging.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				fail("condition not met");
			}
			Thread.sleep(20);
			// The main looper is idled between checks, so work posted to it from background
			// threads runs.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** The result of the call, which has to end within 10 s. */
	protected static <T> T ends(Callable<T> call) throws Exception {
		FutureTask<T> task = new FutureTask<T>(call);
		Thread t = new Thread(task);
		// A daemon thread, so a call that never returns doesn't keep the JVM alive.
		t.setDaemon(true);
		t.start();
		// Throws TimeoutException after 10 s; the thread is left running.
		return task.get(10, TimeUnit.SECONDS);
	}

	protected static void setStatic(Class<?> c, String name, Object value) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		// The null target means the field must be static.
		f.set(null, value);
	}
}
