/*
 * Sets and cancels the one-shot poll retry alarm; both build the same PendingIntent, so cancel
 * finds the alarm that set made.
 */
package com.lenovo.lsf.push.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.lenovo.lsf.push.log.PushLog;
import com.lenovo.lsf.push.log.PushLog.LEVEL;

/**
 * One-shot wake-up alarm that starts PushService with POLL_SERVICE, so a failed poll is retried
 * after the given delay.
 */
public class PushMessagePollDelayRetryProxy {

	/**
	 * Same action, request code 0 and package extra on every call, so the PendingIntents match: a
	 * new set replaces a pending retry, and cancel removes it.
	 */
	private PendingIntent getPendingIntent(Context context) {
		Intent intent = PushService.newIntent(context, PushService.ACTION_INTERNAL_POLL);
		intent = PushIntentAware.awareIntent(context, intent);
		return PendingIntent.getService(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
	}

	public void setPollRetryAlarm(Context context, long delay) {
		// The delay is in milliseconds from now on the wall clock, and RTC_WAKEUP wakes a sleeping
		// device; for example, a delay of 60000 fires one minute after this call.
		long triggerAtTime = System.currentTimeMillis() + delay;
		PushLog.log(context, LEVEL.INFO, "PushMessagePollDelayRetryProxy.setPollRetryAlarm",
				"delay:" + delay + "ms, triggerAtTime:" + triggerAtTime + "ms");
		AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmMgr.set(AlarmManager.RTC_WAKEUP, triggerAtTime, getPendingIntent(context));
	}

	public void cancelPollRetryAlarm(Context context) {
		AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmMgr.cancel(getPendingIntent(context));
	}
}
