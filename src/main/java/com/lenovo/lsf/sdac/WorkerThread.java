/*
 * A background thread that prepares a looper and exposes a Handler for posting work to it.
 */
package com.lenovo.lsf.sdac;

import android.os.Looper;
import android.util.Log;

public class WorkerThread extends Thread {

	/**
	 * Volatile because it is written on this thread and read from others; null until the looper is
	 * prepared.
	 */
	volatile android.os.Handler handler = null;

	@Override
	public void run() {
		// Has no effect, since the thread has no Runnable target.
		super.run();
		Looper.prepare();
		handler = new android.os.Handler();
		Log.v("sdac", "ProcessID:" + android.os.Process.myPid() + ",ThreadID:" + android.os.Process.myTid());
		Looper.loop();
	}

	public android.os.Handler getHandler() {
		return handler;
	}

}
