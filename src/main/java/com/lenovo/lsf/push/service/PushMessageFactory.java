/*
 * Builds a new poll engine on every call and logs each creation; no instance is kept here.
 */
package com.lenovo.lsf.push.service;

import com.lenovo.lsf.push.log.PushLog;
import com.lenovo.lsf.push.log.PushLog.LEVEL;

public class PushMessageFactory {

	/**
	 * The poll implementation is built with the PushService itself: the poll pipeline's handler
	 * uses it as its PushService.
	 */
	public static IPushMessage getPushMessagePollImpl(PushService pushService) {
		PushLog.log(pushService, LEVEL.INFO, "PushMessageFactory.getPushMessagePollImpl",
				"new PushMessagePollImpl instance created !!!");
		return new PushMessagePollImpl(pushService);
	}
}
