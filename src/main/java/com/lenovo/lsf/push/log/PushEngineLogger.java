/*
 * Holds the push log switch in memory, on by default. isEnableLog takes the stored value the first
 * time one is found.
 */
package com.lenovo.lsf.push.log;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The push engine's log switch. LOG_CONTROL stores it in prefs "pushlog"/"enablelog";
 * until then it is read once from there.
 */
public class PushEngineLogger {
	public static final String PREFS_NAME = "pushlog";
	public static final String KEY_ENABLE_LOG = "enablelog";

	public static boolean logFlagSaved = false;
	private static boolean enableLog = true;

	public static void setEnableLog(boolean enable) {
		enableLog = enable;
	}

	public static boolean isEnableLog(Context context) {
		if (!logFlagSaved && context != null) {
			SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			// Until a stored value exists, each call with a context reads the preferences again. A
			// value set by setEnableLog alone is overwritten once one appears; with a null context
			// only the in-memory value counts.
			if (prefs.contains(KEY_ENABLE_LOG)) {
				enableLog = prefs.getBoolean(KEY_ENABLE_LOG, true);
				logFlagSaved = true;
			}
		}
		return enableLog;
	}
}
