/*
 * Runs PushService's poll loop end to end against the server PushTestBase starts. A registered app
 * gets a queued message into MsgActivity and a notification, failed polls retry on alarms until
 * one stops the service, a cut-off reply still parses, and the keep-alive alarm timer is checked.
 * Retries are driven by hand: fireRetry cancels the scheduled poll alarm and runs its saved
 * intent, and waitForRetry checks the alarm's delay within 5 s.
 */
package com.lenovo.lsf.push.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.lenovo.lenovomain.MsgActivity;
import com.lenovo.lsf.push.net.handler.PollHandler;

import org.jboss.netty.util.AlarmManagerTimer;
import org.jboss.netty.util.Timeout;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class PollTest extends PushTestBase {

	/** A message queued for 10101 ends in the app's list and notification; the ack and keep-alive move on. */
	@Test
	public void queuedMessageReachesTheApp() throws Exception {
		// Both static lists are emptied, because they outlive a test.
		MsgActivity.getListItems().clear();
		MsgActivity.getListItem().clear();
		register();
		run(started(PushService.ACTION_INTERNAL_START_ALL));
		// The message is queued only after two polls, so a later poll picks it up.
		waitForPolls(2);
		push.queue("10101", "新消息 1");
		waitFor(() -> MsgActivity.getListItems().size() == 1);
		assertEquals("新消息 1", MsgActivity.getListItems().get(0).getItemText());
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(nm).size());

		waitForPolls(3);
		List<String[]> polls = push.requests(POLL);
		// The ack stored after the message; it must differ from R1:0 and be exactly what the third
		// poll sends.
		String ack = app.getSharedPreferences("lsf_sp", 0).getString("ack", null);
		// The first poll acks 0, asks for a 0 to 5 window and is marked as a single poll.
		assertTrue(polls.get(0)[2].endsWith("&ack=0&min=0&max=5&singlepoll=true"));
		// the day's first poll came back empty: the keep-alive grew from 600 to 610
		assertTrue(polls.get(1)[2].endsWith("&ack=R1:0&min=540&max=610"));
		assertFalse("R1:0".equals(ack));
		assertTrue(polls.get(2)[2].endsWith("&ack=" + ack + "&min=540&max=610"));
	}

	/** 504 waits 9 minutes uncounted; 401 gets a new ST; other failures back off; the sixth stops the service. */
	@Test
	public void failedPollsRetryThenStop() throws Exception {
		register();
		push.failNextPoll(504);
		run(started(PushService.ACTION_INTERNAL_START_ALL));
		// A 504 schedules the retry 540000 ms, that is 9 minutes, ahead and leaves the fail count
		// at 0.
		waitForRetry(540000);
		assertEquals(0, poll().getPollFailCount());

		// With tickets revoked, the next poll gets 401. A new service ticket is fetched and the
		// retry comes 10 s later as the first counted failure.
		push.revokeServiceTickets();
		fireRetry();
		waitForRetry(10000);
		// Each 500 adds one to the count, and the delay is 10 s per counted failure: failure 2
		// waits 20 s and failure 5 waits 50 s.
		for (int n = 2; n <= 5; n++) {
			push.failNextPoll(500);
			fireRetry();
			waitForRetry(n * 10000);
		}
		assertEquals(5, poll().getPollFailCount());
		List<String[]> polls = push.requests(POLL);
		// The third poll's request differs from the second's before its first '&', which shows the
		// new ticket was used.
		assertFalse(polls.get(2)[2].startsWith(polls.get(1)[2].substring(0, polls.get(1)[2].indexOf('&'))));

		push.failNextPoll(500);
		fireRetry();
		Intent stop = null;
		// The stop command comes from the code's own thread, so the started services are checked
		// for up to 10 s. Each check consumes the queue.
		for (long end = System.currentTimeMillis() + 10000; stop == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
			stop = started(PushService.ACTION_INTERNAL_STOP_ALL);
		}
		assertNotNull(stop);
		run(stop);
		// The service stops itself and leaves no poll alarm behind.
		waitFor(() -> shadowOf(pushService.get()).isStoppedBySelf());
		assertNull(retry());
	}

	/** A truncated poll reply ends its parse with the messages read so far. */
	@Test
	public void truncatedPollReplyEndsItsParse() throws Exception {
		PollHandler handler = new PollHandler(Robolectric.buildService(PushService.class).get(), null);
		// The reply is cut off mid-tag. ends allows the parse 10 s, so a parse that keeps waiting
		// fails the test, and the one complete message must come back.
		assertEquals(1, ends(() -> handler.parseMessage("<Messages><Message><SID>10101</SID><Body>新消息</Body><")).size());
	}

	/** The keep-alive timer's codes stay distinct past their wrap; a cancelled timeout keeps no alarm and never runs. */
	@Test
	public void timerCodesStayDistinctAndACancelledTimeoutNeverRuns() throws Exception {
		AlarmManagerTimer timer = new AlarmManagerTimer(app);
		// 300 calls take the codes past their wrap, and each code must differ from the one just
		// before it.
		for (int i = 0, last = -1; i < 300; i++) {
			int code = timer.getRequestCode();
			assertTrue(code != last);
			last = code;
		}
		boolean[] ran = new boolean[1];
		// A one-minute timeout whose task only records that it ran.
		Timeout timeout = timer.newTimeout((t, c) -> ran[0] = true, 1, TimeUnit.MINUTES);
		assertNotNull(alarm(PushService.ACTION_INTERNAL_ALARM_TIMER));
		timeout.cancel();
		assertNull(alarm(PushService.ACTION_INTERNAL_ALARM_TIMER));
		// Expiring the cancelled timeout's code by hand must not run its task.
		timer.expire(timeout.getRequestCode());
		assertFalse(ran[0]);
	}

	private ScheduledAlarm retry() {
		return alarm(PushService.ACTION_INTERNAL_POLL);
	}

	/**
	 * Returns the first scheduled alarm whose saved intent has this action, or null.
	 */
	private ScheduledAlarm alarm(String action) {
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		for (ScheduledAlarm a : shadowOf(am).getScheduledAlarms()) {
			if (action.equals(shadowOf(a.operation).getSavedIntent().getAction())) {
				return a;
			}
		}
		return null;
	}

	private void waitForRetry(long delay) throws Exception {
		// Trigger times are absolute, so the delay is measured from now, with 5 s of slack for the
		// time taken to get here.
		waitFor(() -> retry() != null && Math.abs(retry().getTriggerAtMs() - System.currentTimeMillis() - delay) < 5000);
	}

	private void fireRetry() {
		ScheduledAlarm a = retry();
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// The alarm is cancelled first, so the next waitForRetry sees only a newly scheduled retry
		// and not this one.
		am.cancel(a.operation);
		run(shadowOf(a.operation).getSavedIntent());
	}
}
