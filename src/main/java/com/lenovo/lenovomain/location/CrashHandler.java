/*
 * Process-wide handler for uncaught exceptions: init installs the single instance as the default
 * handler while keeping the previous default, so each crash is logged with the package and thread
 * name and then handed on to that earlier handler.
 */
package com.lenovo.lenovomain.location;

import android.content.Context;
import android.util.Log;

/**
 * 程序未捕获异常的处理：记录异常后交给原来的默认处理器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static final String TAG = "CrashHandler";
	private static CrashHandler instance = new CrashHandler();

	private Thread.UncaughtExceptionHandler mDefaultHandler;
	private Context mContext;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return instance;
	}

	public void init(Context context) {
		mContext = context;
		// 只记住第一次的默认处理器，重复注册时不会把自己接到自己后面
		if (mDefaultHandler == null) {
			mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		}
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e(TAG, mContext.getPackageName() + " 线程 " + thread.getName() + " 出现未捕获的异常", ex);
		// When no default handler existed at the first init, the crash is only logged and this
		// method returns.
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}
}
