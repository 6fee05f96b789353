/*
 * Wraps one registration (sid, package and receiver) as a Runnable, so the registration runs
 * wherever the task is executed.
 */
package com.lenovo.lsf.push.service.task;

import android.content.Context;

import com.lenovo.lsf.push.service.PushTicketFactory;

public class RegisterTask implements Runnable {
	private Context context;
	private String sid;
	private String pkg;
	private String receiver;

	public RegisterTask(Context context, String sid, String pkg, String receiver) {
		this.context = context;
		this.sid = sid;
		this.pkg = pkg;
		this.receiver = receiver;
	}

	@Override
	public void run() {
		// receiver is passed as the callback argument of register.
		PushTicketFactory.getPushTicketImpl(context).register(sid, pkg, receiver);
	}
}
