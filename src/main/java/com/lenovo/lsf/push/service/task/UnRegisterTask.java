/*
 * Runnable that removes a sid's registration for a package, using the ticket implementation
 * fetched when it runs, not when it is built.
 */
package com.lenovo.lsf.push.service.task;

import android.content.Context;

import com.lenovo.lsf.push.service.PushTicketFactory;

public class UnRegisterTask implements Runnable {
	private Context context;
	private String sid;
	private String pkg;

	public UnRegisterTask(Context context, String sid, String pkg) {
		this.context = context;
		this.sid = sid;
		this.pkg = pkg;
	}

	@Override
	public void run() {
		PushTicketFactory.getPushTicketImpl(context).unregister(sid, pkg);
	}
}
