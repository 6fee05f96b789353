/*
 * Drives the ticket update command of TicketIntentService against a registry row whose expiry is
 * moved close. The first update must renew the ticket and store it in the app's "config"
 * preferences. A second update the same day must send no gettickets request.
 */
package com.lenovo.lsf.push.service;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;

import com.lenovo.lsf.push.dao.PushDAOImpl;

import org.junit.Test;

public class UpdatePTTest extends PushTestBase {

	/** A ticket due within a day is renewed and sent to the app again; a second update the same day asks nothing. */
	@Test
	public void dueTicketsAreRenewedOnceADay() throws Exception {
		register();
		String old = pt("10101");
		ContentValues due = new ContentValues();
		// Expiry is stored as millisecond time text. 3600000 ms puts it one hour ahead, inside the
		// one-day window.
		due.put("expired", String.valueOf(System.currentTimeMillis() + 3600000));
		PushDAOImpl.db.update("registry", due, "sid = ?", new String[] {"10101"});

		run(command(TicketIntentService.ACTION_INTERNAL_UPDATE_PT));
		waitFor(() -> !old.equals(pt("10101")));
		assertEquals(push.pushTicket("10101")[0], pt("10101"));
		waitFor(() -> pt("10101").equals(app.getSharedPreferences("config", 0).getString("pt", null)));

		// Counting gettickets requests before and after the second update shows it sent none. The
		// 500 ms sleep gives a request time to arrive, since no event marks its absence.
		int asked = push.requests("/pushservice/2.0/gettickets").size();
		run(command(TicketIntentService.ACTION_INTERNAL_UPDATE_PT));
		Thread.sleep(500);
		assertEquals(asked, push.requests("/pushservice/2.0/gettickets").size());
	}
}
