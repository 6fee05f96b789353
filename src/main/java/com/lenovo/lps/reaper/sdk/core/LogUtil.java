/*
 * Log wrappers that print only when the level set in AppInfo is at or below the message's level;
 * with the default INFO all three print, and with WARN info lines are dropped.
 */
package com.lenovo.lps.reaper.sdk.core;

import android.util.Log;

import com.lenovo.lps.reaper.sdk.info.AppInfo;

/** Log lines at or above the level set with AppInfo.setLogLevel. */
public final class LogUtil {
  public static void info(String tag, String msg) {
    if (AppInfo.getInstance().getLogLevel() <= Log.INFO) {
      Log.i(tag, msg);
    }
  }

  public static void warn(String tag, String msg) {
    if (AppInfo.getInstance().getLogLevel() <= Log.WARN) {
      Log.w(tag, msg);
    }
  }

  public static void error(String tag, String msg, Throwable t) {
    if (AppInfo.getInstance().getLogLevel() <= Log.ERROR) {
      Log.e(tag, msg, t);
    }
  }
}
