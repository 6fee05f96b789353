/*
 * Process-wide tracker session state: whether set-up finished, the install stat, the last activity
 * time and counters for pages and user actions. markSessionStarted resets the counters and
 * activity time; enterPage and nextUserAction advance them, and isSessionExpired compares the last
 * activity time with a 30-minute timeout. Per-page maps keep the number and entry time of each
 * page's latest visit. All mutable state goes through synchronized methods, except the volatile
 * initialized flag.
 */
package com.lenovo.lps.reaper.sdk.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.HashMap;

/**
 * The tracker's session: initialisation state, activity time, page and user-action counters.
 */
public final class Session {
  private static final Session INSTANCE = new Session();
  // A session ends after 30 minutes without a page view or user action.
  private static final long SESSION_TIMEOUT = 30 * 60 * 1000L;

  /**
   * Volatile so a flag set by one thread is seen by others without locking.
   */
  private volatile boolean initialized;
  private InstallStat installStat;
  private long lastActiveTime;
  private int pageQueueNo;
  private int userActionQueueNo;
  private String currentPage;
  private final HashMap<String, Integer> pageParams = new HashMap<String, Integer>();
  private final HashMap<String, Long> pageEnterTimes = new HashMap<String, Long>();

  private Session() {
  }

  public static Session getInstance() {
    return INSTANCE;
  }

  public boolean isInitialized() {
    return initialized;
  }

  public void finishInitializing() {
    initialized = true;
  }

  /** Read once a process: the version code stored by the previous start is then replaced. */
  public synchronized InstallStat getInstallStat(Context context) {
    // Cached after the first success; a failed lookup leaves it null, so the next call tries
    // again.
    if (installStat == null) {
      SharedPreferences prefs = context.getSharedPreferences("reaper_install", Context.MODE_PRIVATE);
      try {
        PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        // Reads the previous start's version code before overwriting it; 0 on the first start.
        installStat = new InstallStat(info.firstInstallTime, prefs.getInt("versionCode", 0));
        // Stored now, so the next process start sees this version as the last one.
        prefs.edit().putInt("versionCode", info.versionCode).commit();
      } catch (PackageManager.NameNotFoundException e) {
        LogUtil.error("Session", e.getMessage(), e);
      }
    }
    return installStat;
  }

  public synchronized void markSessionStarted() {
    lastActiveTime = System.currentTimeMillis();
    // Counters restart at 0, so the first page entered in a session gets number 1.
    pageQueueNo = 0;
    userActionQueueNo = 0;
  }

  public synchronized void setCurrentPage(String page) {
    currentPage = page;
  }

  public synchronized boolean isSessionExpired() {
    // Strictly over 30 minutes: exactly 30 minutes idle still counts as active.
    return System.currentTimeMillis() - lastActiveTime > SESSION_TIMEOUT;
  }

  public synchronized void enterPage(String page) {
    pageQueueNo++;
    currentPage = page;
    // Re-entering a page overwrites its number and entry time, so both refer to the latest visit;
    // e.g. pages A, B, A give A number 3.
    pageParams.put(page, Integer.valueOf(pageQueueNo));
    lastActiveTime = System.currentTimeMillis();
    pageEnterTimes.put(page, Long.valueOf(lastActiveTime));
  }

  public synchronized int getPageQueueNo() {
    return pageQueueNo;
  }

  public synchronized int getUserActionQueueNo() {
    return userActionQueueNo;
  }

  /** The page number the page had when last entered. */
  public synchronized Integer getPageParam(String page) {
    return pageParams.get(page);
  }

  /** Milliseconds since the page was last entered; 0 if it never was. */
  public synchronized long getDuration(String page) {
    Long enterTime = pageEnterTimes.get(page);
    return enterTime == null ? 0L : System.currentTimeMillis() - enterTime.longValue();
  }

  public synchronized void nextUserAction() {
    // Counts the action and also keeps the session alive.
    userActionQueueNo++;
    lastActiveTime = System.currentTimeMillis();
  }
}
