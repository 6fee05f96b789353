/*
 * Checks that the LOG_CONTROL broadcast turns PushLog output off and on, and that the choice is
 * saved in the pushlog preferences. A power-connected broadcast is used as a probe, since it logs
 * under PushLog.TAG when logging is enabled.
 */
package com.lenovo.lsf.push.receiver;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.lenovo.lsf.push.log.PushLog;
import com.lenovo.lsf.push.service.PushTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class LogControlTest extends PushTestBase {

	/** LOG_CONTROL switches the push log off and on, and the choice is kept; one without extras switches it off. */
	@Test
	public void logControlSwitchesPushLog() throws Exception {
		broadcast(new Intent("com.lenovo.lsf.intent.LOG_CONTROL").putExtra("enablelog", false));
		// Cleared after the switch, so only the probe's output is counted.
		ShadowLog.clear();
		broadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
		assertTrue(ShadowLog.getLogsForTag(PushLog.TAG).isEmpty());
		// The default passed here is true, so reading false shows that a value was written.
		assertFalse(app.getSharedPreferences("pushlog", 0).getBoolean("enablelog", true));

		broadcast(new Intent("com.lenovo.lsf.intent.LOG_CONTROL").putExtra("enablelog", true));
		ShadowLog.clear();
		broadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
		assertFalse(ShadowLog.getLogsForTag(PushLog.TAG).isEmpty());

		broadcast(new Intent("com.lenovo.lsf.intent.LOG_CONTROL")); // no extras: enablelog false
		assertFalse(app.getSharedPreferences("pushlog", 0).getBoolean("enablelog", true));
	}
}
