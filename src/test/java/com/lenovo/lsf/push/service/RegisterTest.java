/*
 * Exercises ticket registration through the PushTestBase helpers. A REGISTER broadcast shaped as
 * the app sends it must lead to a TicketIntentService register run. The resulting ticket must show
 * up with the push server, with the BusinessServer, in the app's "config" preferences and in
 * pt("10101"), and PushService must receive a start-all command. The two smaller tests cover edges
 * of the same path: PTHandler.parseTickets on a reply cut off mid-tag, and a register command
 * whose sid holds a space, which must still release a wake lock named from PushTicketFactory's
 * instance_number counter.
 */
package com.lenovo.lsf.push.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.PowerManager;

import com.lenovo.lenovomain.userinfo.UserInfo;
import com.lenovo.lsf.push.net.handler.PTHandler;
import com.lenovo.lsf.push.util.PushWakeLock;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import standin.BusinessServer;

public class RegisterTest extends PushTestBase {

	/** MainActivity's REGISTER broadcast ends in the app's stored and uploaded push ticket. */
	@Test
	public void registerBroadcastGetsTheAppItsTicket() throws Exception {
		// The cast is needed so the test can read back, keyed by user name, what the client
		// uploaded to the server answering for this host.
		BusinessServer biz = (BusinessServer) standIn.part("mobile.portal.example");
		// The account goes into UserInfo's static fields before the broadcast. The same user name
		// is the key checked on biz below, so the two must change together.
		UserInfo.userName = "zhangsan";
		UserInfo.code = "5f2c9a7e41d84b0c";
		Intent intent = new Intent("com.lenovo.lsf.intent.REGISTER");
		// The public broadcast names its extras package_name and receiver_name. The internal
		// register command in the wake-lock test carries pkg and receiver instead.
		intent.putExtra("sid", "10101");
		intent.putExtra("package_name", "com.lenovo.lenovomain");
		intent.putExtra("receiver_name", "com.lenovo.lenovomain.PushDemoReceiver");
		intent.addFlags(32);
		broadcast(intent);

		run(started(TicketIntentService.ACTION_REGISTER));
		// The upload is polled with waitFor rather than asserted at once; the ticket checks below
		// only run after biz holds a non-empty value.
		waitFor(() -> biz.pt("zhangsan").length() > 0);
		// pushTicket gives a pair: index 0 is compared with pt("10101"), biz and the "pt"
		// preference, and index 1 with "pt_Time".
		String[] ticket = push.pushTicket("10101");
		assertEquals(ticket[0], pt("10101"));
		assertEquals(ticket[0], biz.pt("zhangsan"));
		SharedPreferences config = app.getSharedPreferences("config", 0);
		assertEquals(ticket[0], config.getString("pt", null));
		assertEquals(ticket[1], config.getString("pt_Time", null));
		// Registration must also produce a start-all command for PushService, the same command the
		// polling tests run before they count polls.
		assertNotNull(started(PushService.ACTION_INTERNAL_START_ALL));
	}

	/** A truncated ticket reply ends its parse with the tickets read so far. */
	@Test
	public void truncatedTicketReplyEndsItsParse() throws Exception {
		PTHandler handler = new PTHandler(app, 0, null);
		// The reply breaks off after one closed Ticket element, so exactly one ticket is expected.
		// A result of 0 would mean the parse dropped what it had read before the cut.
		assertEquals(1, ends(() -> handler.parseTickets("<Tickets><Ticket><SID>10101</SID><Value>t</Value><")).size());
	}

	/** A sid that no URI can hold ends its ticket request, and the request lets its wake lock go. */
	@Test
	public void sidOutsideAUriLetsTheWakeLockGo() throws Exception {
		// The name is built before the request runs, from the counter's current value, so the lock
		// checked below is the one this request is expected to use.
		String lock = "PT_WAKE_LOCK-"
				+ ((AtomicInteger) ReflectionHelpers.getStaticField(PushTicketFactory.class, "instance_number")).get();
		Intent intent = command(TicketIntentService.ACTION_REGISTER);
		intent.putExtra("sid", "101 01");
		intent.putExtra("pkg", "com.lenovo.lenovomain");
		intent.putExtra("receiver", "com.lenovo.lenovomain.PushDemoReceiver");
		run(intent);
		Map<String, PowerManager.WakeLock> locks = ReflectionHelpers.getStaticField(PushWakeLock.class, "locks");
		// Both conditions are needed: a missing key would mean the request never took the lock,
		// and a held one would mean it has not let go.
		waitFor(() -> {
			synchronized (PushWakeLock.class) {
				return locks.containsKey(lock) && !locks.get(lock).isHeld();
			}
		});
	}
}
