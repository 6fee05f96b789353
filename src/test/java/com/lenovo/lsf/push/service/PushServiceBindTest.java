/*
 * Checks that commands sent through the IPushService binder act like the service's intents.
 * Start-all begins polling and starts the ticket update, and switchOff turns the switch off, after
 * which the stop command ends polling.
 */
package com.lenovo.lsf.push.service;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PushServiceBindTest extends PushTestBase {

	/** The bound IPushService runs the same commands as the service's intents. */
	@Test
	public void boundServiceRunsCommands() throws Exception {
		register();
		// Stored in the base class's field, so its cleanup stops this service's poll.
		pushService = Robolectric.buildService(PushService.class).create();
		IPushService binder = IPushService.Stub.asInterface(pushService.get().onBind(new Intent()));
		binder.onStartCommand(PushService.ACTION_INTERNAL_START_ALL, -1);
		waitForPolls(1);
		assertNotNull(waitForStarted(TicketIntentService.ACTION_INTERNAL_UPDATE_PT));
		assertTrue(poll().isPollRunning());

		binder.switchOff();
		assertFalse(poll().isSwitchOn());
		run(waitForStarted(PushService.ACTION_INTERNAL_STOP_ALL));
		waitFor(() -> !poll().isPollRunning());
	}
}
