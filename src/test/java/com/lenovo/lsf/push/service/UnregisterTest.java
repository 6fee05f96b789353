/*
 * Starts with two registry rows: one inserted directly for com.example.other and one made by
 * register() for sid 10101. It removes the rows one at a time, first by an UNREGISTER broadcast
 * and then by a package-removed intent handed straight to PushReceiver. The first removal must be
 * followed by a start-all command. The second must be followed by stop-all, the service stopping
 * itself, no polling and an empty registry.
 */
package com.lenovo.lsf.push.service;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;

import com.lenovo.lsf.push.dao.PushDAOImpl;
import com.lenovo.lsf.push.receiver.PushReceiver;

import org.junit.Test;

public class UnregisterTest extends PushTestBase {

	/** Unregister and package removed delete their rows; polling goes on while one remains, then stops. */
	@Test
	public void unregisterAndPackageRemovedDeleteRows() throws Exception {
		ContentValues other = new ContentValues();
		other.put("sid", "20202");
		other.put("package", "com.example.other");
		// This row is written through PushDAOImpl alone, with only sid and package, and is the row
		// that remains after the unregister.
		new PushDAOImpl(app).insert("registry", other);
		register(); // its ticket updates its own row only: the other app's row stays
		run(started(PushService.ACTION_INTERNAL_START_ALL));
		waitForPolls(1);

		Intent unregister = new Intent("com.lenovo.lsf.intent.UNREGISTER");
		unregister.putExtra("sid", "10101");
		broadcast(unregister);
		run(started(TicketIntentService.ACTION_UNREGISTER));
		waitFor(() -> pt("10101") == null);
		// With one row still present, the unregister is followed by a start-all command rather
		// than a stop-all.
		assertNotNull(waitForStarted(PushService.ACTION_INTERNAL_START_ALL));

		Intent removed = new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.other"));
		removed.putExtra(Intent.EXTRA_REPLACING, false);
		// Robolectric registers manifest receivers by action only, so a broadcast with data finds none
		new PushReceiver().onReceive(app, removed);
		run(started(TicketIntentService.ACTION_PACKAGE_REMOVED));
		// Removing the last row leads to stop-all, and isStoppedBySelf confirms the service ended
		// itself through stopSelf.
		run(waitForStarted(PushService.ACTION_INTERNAL_STOP_ALL));
		waitFor(() -> shadowOf(pushService.get()).isStoppedBySelf());
		assertFalse(poll().isPollRunning());
		// An empty registry confirms both rows were deleted, not just the one with a ticket.
		assertTrue(new PushDAOImpl(app).isEmpty());
	}
}
