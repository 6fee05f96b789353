/*
 * A process-wide singleton at the end of the handler chain that launches SDACRegisterThread. It
 * allows one running thread at a time and at most six launches per process. The thread calls
 * resetRegistering when it ends, which permits the next launch.
 */
package com.lenovo.lsf.sdac;

import android.content.Context;

import com.lenovo.lsf.push.log.PushLog;

/**
 * 处理注册请求
 */
public class SDACRegisterHandler implements Handler {
	
	private Context context;
	private SDACRegisterHandler(Context ct){
		context=ct;
	}
	private static SDACRegisterHandler instance=null;
	/**
	 * Static launch counter; once it reaches 6, no further thread starts until the process
	 * restarts.
	 */
	private static int times = 0;
	private boolean registering = false;
	public static synchronized SDACRegisterHandler getInstance(Context ct){
		if(instance==null){
			// Only the first caller's context is kept; later contexts are ignored.
			instance = new SDACRegisterHandler(ct);
		}
			return instance;
	}
	
	@Override
	public void handleRequest() {
		PushLog.log(context, PushLog.LEVEL.INFO, "SDACRegisterHandler", "handleRequest!");
		//注册注册状态，注册中
		SDACManager.setSdacRegisterState(3);
		execRegister();
	}

	public synchronized void execRegister() {
		// registering stays true until the thread ends, so overlapping requests are ignored.
		if (!registering && times < 6) {
			registering = true;
			new Thread(new SDACRegisterThread(context.getApplicationContext())).start();
			times++;
		}
	}

	public synchronized void resetRegistering() {
		registering = false;
	}

	public synchronized void onSuccessed() {
	}

	@Override
	public void setSuccessor(Handler successor) {
	}

	@Override
	public Handler getSuccessor() {
		return null;
	}

	
}
