/*
 * Checks PidManager.registerPID when the shared system setting already holds a PID. It then calls
 * again after the setting and the cached PID are cleared, and that call must register anew rather
 * than being held back by the first.
 */
package com.lenovo.lsf.push.pid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.provider.Settings;
import android.util.Base64;

import com.lenovo.lsf.http.HttpClientManager;
import com.lenovo.lsf.push.service.PushTestBase;

import org.junit.Test;

public class PidManagerTest extends PushTestBase {

	/** A PID another process registered meanwhile is taken, and the lock is free for the next registration. */
	@Test
	public void lockFreedWhenPidRegisteredMeanwhile() throws Exception {
		// The shared value is the Base64 of pid and password joined by a colon, and registerPID
		// returns the part before the colon.
		Settings.System.putString(app.getContentResolver(), "cm_lnv_lsf_pid_share",
				Base64.encodeToString("P0:pw".getBytes(), Base64.DEFAULT));
		assertEquals("P0", PidManager.registerPID(app, HttpClientManager.getHttpClient("pid"), true));

		Settings.System.putString(app.getContentResolver(), "cm_lnv_lsf_pid_share", "");
		// The in-memory PID is cleared as well, so nothing is left to reuse.
		setStatic(SharedPidDataStore.class, "pid", null);
		assertNotNull(PidManager.registerPID(app, HttpClientManager.getHttpClient("pid"), true));
		// Shuts down the client obtained under the name pid in both calls.
		HttpClientManager.shutdown("pid");
	}
}
