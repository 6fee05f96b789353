/*
 * Hands out PushTicketImpl objects, each with its own number, so that concurrent ticket requests
 * hold wake locks under different tags. The numbers run 0, 1, …, 255, then wrap to 1, 2, …, never
 * returning 0 after the first pass.
 */
package com.lenovo.lsf.push.service;

import android.content.Context;

import com.lenovo.lsf.push.log.PushLog;
import com.lenovo.lsf.push.log.PushLog.LEVEL;

import java.util.concurrent.atomic.AtomicInteger;

public class PushTicketFactory {

	private static final int MAX_INSTANCE_NUMBER = 255;
	private static AtomicInteger instance_number = new AtomicInteger(0);

	/**
	 * get PushTicketImpl instance
	 * @param context
	 * @return PushTicketImpl instance
	 */
	public static PushTicketImpl getPushTicketImpl(Context context) {
		int instance_num = getInstanceNumber();
		PushLog.log(context, LEVEL.INFO, "PushTicketFactory.getPushTicketImpl",
		    "new PushTicketImpl(" + PushTicketImpl.PT_WAKE_LOCK + "-" + instance_num + 
		    ") instance created !!!");
		return new PushTicketImpl(context, instance_num);
	}

	/**
	 * PushTicket Instance number Generator
	 * @return instance_number
	 */
	public static synchronized int getInstanceNumber() {
		// When getAndIncrement yields 256, the method returns 1 and the counter restarts at 2. The
		// method is synchronized because this reset replaces the AtomicInteger, and two
		// unsynchronized resets could hand out the same number.
		int nextInstance = instance_number.getAndIncrement();
		if (nextInstance > MAX_INSTANCE_NUMBER) {
			nextInstance = 1;
			instance_number = new AtomicInteger(2);
		}
		return nextInstance;
	}

}
