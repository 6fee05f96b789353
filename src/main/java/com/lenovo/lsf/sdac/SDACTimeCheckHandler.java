/*
 * First link of the chain: it schedules a wakeup alarm that fires SDAC_ALARM_ACTION at two hours
 * of elapsed time since boot. The successor is only stored here. The chain continues when
 * SDACReceiver receives that alarm and builds a new phone check.
 */
package com.lenovo.lsf.sdac;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.lenovo.lsf.push.log.PushLog;

public class SDACTimeCheckHandler implements Handler {
	/**
	 * 闹钟触发时间，基于开机后经过的时间
	 */
	public static final long TIME_ELAPSED = 2 * 60 * 60 * 1000;
	public static final String SDAC_ALARM_ACTION = "com.lenovo.lsf.sdac.ALARM";
	Handler successor = null;
	Context context;

	public SDACTimeCheckHandler(Context ct) {
		this.context = ct;
	}

	@Override
	public void handleRequest() {
		// 注册闹钟
		PushLog.log(context, PushLog.LEVEL.INFO, "sdac", "time is "
				+ TIME_ELAPSED);
		// State 1 marks that the alarm has been set.
		SDACManager.setSdacRegisterState(1);
		Intent i = new Intent(SDAC_ALARM_ACTION);
		// Lets the broadcast reach the app even while its package is in the stopped state.
		i.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		// The same request code and flag are used each time, so repeated calls replace the pending
		// alarm instead of adding another.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, i,
				PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmmanager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		// The trigger is an absolute elapsed-realtime value, not a delay. If more than two hours
		// have passed since boot, the alarm fires at once.
		alarmmanager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, TIME_ELAPSED,
				pendingIntent);
	}

	@Override
	public void setSuccessor(Handler successor) {
		this.successor = successor;
	}

	@Override
	public Handler getSuccessor() {
		return successor;
	}

}
