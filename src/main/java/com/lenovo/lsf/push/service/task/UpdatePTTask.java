/*
 * Runnable that calls updatePT on the ticket implementation looked up when the task runs.
 */
package com.lenovo.lsf.push.service.task;

import android.content.Context;

import com.lenovo.lsf.push.service.PushTicketFactory;

public class UpdatePTTask implements Runnable {
	private Context context;

	public UpdatePTTask(Context context) {
		this.context = context;
	}

	@Override
	public void run() {
		PushTicketFactory.getPushTicketImpl(context).updatePT();
	}
}
