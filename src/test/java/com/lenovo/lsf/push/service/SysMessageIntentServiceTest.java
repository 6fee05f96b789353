/*
 * Checks the notification-click command of SysMessageIntentService. It rebuilds the intent from
 * its "intenturi" extra, starts it as an activity carrying the "messagefbid" extra, and reports
 * the click through the poll body. The third poll's field 3 is compared against the second's,
 * which is empty before the click.
 */
package com.lenovo.lsf.push.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;

public class SysMessageIntentServiceTest extends PushTestBase {

	/** A notification click starts the intent it carries and is reported in the next poll's body. */
	@Test
	public void clickStartsIntentAndIsReported() throws Exception {
		register();
		run(started(PushService.ACTION_INTERNAL_START_ALL));
		waitForPolls(2);
		// Field 3 of the second recorded poll request is empty while nothing has been clicked.
		assertEquals("", push.requests(POLL).get(1)[3]);

		Intent click = command(SysMessageIntentService.ACTION_SYS_NOTIFICATION);
		click.putExtra("intenturi", new Intent("com.lenovo.leos.pushdemo1.MESSAGE_LIST").toUri(Intent.URI_INTENT_SCHEME));
		click.putExtra("eventtype", "Activity");
		click.putExtra("messagefbid", "FB7");
		run(click);
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals("com.lenovo.leos.pushdemo1.MESSAGE_LIST", started.getAction());
		assertEquals("FB7", started.getStringExtra("messagefbid"));
		// The started intent must carry exactly NEW_TASK and CLEAR_TOP; any extra flag changes the
		// combined value and fails the assertion.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, started.getFlags());

		// A message is queued before the third poll, and that poll's field 3 must then be
		// non-empty.
		push.queue("10101", "x");
		waitForPolls(3);
		assertTrue(push.requests(POLL).get(2)[3].length() > 0);
	}
}
