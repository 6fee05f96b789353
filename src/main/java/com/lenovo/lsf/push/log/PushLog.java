/*
 * Writes push engine messages to logcat under one tag, prefixed with the caller's tag: "Conn" and
 * "up" are logged as "Conn: up".
 */
package com.lenovo.lsf.push.log;

import android.content.Context;
import android.util.Log;

public class PushLog {
	public static final String TAG = "PushEngine";

	public static enum LEVEL {
		DEBUG, INFO, ERROR
	}

	public static void log(Context context, LEVEL level, String tag, String message) {
		try {
			// Errors are always logged; debug and info follow the switch.
			if (level != LEVEL.ERROR && !PushEngineLogger.isEnableLog(context)) {
				return;
			}
			String msg = tag + ": " + message;
			if (level == LEVEL.ERROR) {
				Log.e(TAG, msg);
			} else if (level == LEVEL.DEBUG) {
				Log.d(TAG, msg);
			} else {
				Log.i(TAG, msg);
			}
		} catch (Throwable t) {
			// logging must never break the caller
		}
	}
}
