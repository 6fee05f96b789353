/*
 * Takes PushService polling through two off-and-on cycles: the switch-off and switch-on
 * broadcasts, then connectivity lost and back. After each broadcast the test runs the PushService
 * command it must start, then checks isPollRunning and isSwitchOn. The count handed to
 * waitForPolls rises 2, 3, 4 across the on-steps.
 */
package com.lenovo.lsf.push.service;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.ConnectivityManager;

import org.junit.Test;

public class SwitchTest extends PushTestBase {

	/** Switch off stops the service for good, switch on polls again; so do connectivity lost and back. */
	@Test
	public void switchAndConnectivityStopAndRestartPolling() throws Exception {
		register();
		run(started(PushService.ACTION_INTERNAL_START_ALL));
		waitForPolls(2);

		broadcast(new Intent("com.lenovo.lsf.intent.SWITCH_OFF_SERVICE"));
		run(started(PushService.ACTION_SWITCH_OFF));
		// Switch off takes two commands: the switch-off command, then a stop-all command that is
		// waited for rather than read at once.
		run(waitForStarted(PushService.ACTION_INTERNAL_STOP_ALL));
		waitFor(() -> !poll().isPollRunning());
		assertFalse(poll().isSwitchOn());

		broadcast(new Intent("com.lenovo.lsf.intent.SWITCH_ON_SERVICE"));
		run(started(PushService.ACTION_SWITCH_ON));
		waitForPolls(3);
		assertTrue(poll().isSwitchOn());
		// Switching back on also has to start a ticket update in TicketIntentService.
		assertNotNull(waitForStarted(TicketIntentService.ACTION_INTERNAL_UPDATE_PT));

		Intent lost = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
		lost.putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true);
		broadcast(lost);
		run(started(PushService.ACTION_OFF_LINE));
		// Losing connectivity stops polling, but unlike switch off, no switch state is checked
		// here.
		waitFor(() -> !poll().isPollRunning());

		Intent back = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
		back.putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
		broadcast(back);
		run(started(PushService.ACTION_ON_LINE));
		waitForPolls(4);
		assertTrue(poll().isPollRunning());
	}
}
