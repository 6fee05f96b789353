/*
 * Schedules the daily repeating wake-up alarm that sends the day-poll-flag-clean action to
 * PushService.
 */
package com.lenovo.lsf.push.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * Daily alarm that starts PushService with DAY_POLL_FLAG_CLEAN, so each day begins with its first
 * poll again. It goes off at the time of day of zeroClock + delay, the next time that comes.
 */
public class DayPollFlagCleanProxy {

	static void setDayPollFlagCleanAlarm(Context context, long zeroClock, long delay) {
		long triggerAtTime = zeroClock + delay;
		long now = System.currentTimeMillis();
		// A trigger time in the past is moved forward by whole days to the first such time after
		// now. Example: zeroClock + delay lies 30 hours back (108,000,000 ms); 108,000,000 /
		// 86,400,000 = 1, plus 1 gives 2 days, so the alarm fires 18 hours from now.
		if (triggerAtTime < now) {
			triggerAtTime += ((now - triggerAtTime) / AlarmManager.INTERVAL_DAY + 1)
					* AlarmManager.INTERVAL_DAY;
		}
		Intent intent = PushService.newIntent(context, PushService.ACTION_INTERNAL_DAY_POLL_FLAG_CLEAN);
		// The package extra and the package restriction are added before wrapping, so the service
		// accepts the intent when it fires.
		intent = PushIntentAware.awareIntent(context, intent);
		// Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent on every call, so
		// setting the alarm again replaces it instead of adding a second one.
		PendingIntent pendIntent = PendingIntent.getService(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, triggerAtTime,
				AlarmManager.INTERVAL_DAY, pendIntent);
	}
}
