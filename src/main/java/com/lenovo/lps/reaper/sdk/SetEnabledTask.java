/*
 * Runnable that stores the tracking switch in Config and, when switching off, clears the tracker's
 * stored events so nothing recorded earlier is uploaded later.
 */
package com.lenovo.lps.reaper.sdk;

import com.lenovo.lps.reaper.sdk.config.Config;

/**
 * Switches tracking on or off; switching off drops the events not yet sent.
 */
final class SetEnabledTask implements Runnable {
  private final AnalyticsTracker tracker;
  private final boolean enabled;

  SetEnabledTask(AnalyticsTracker tracker, boolean enabled) {
    this.tracker = tracker;
    this.enabled = enabled;
  }

  public void run() {
    Config.getInstance().setEnabled(enabled);
    // eventStorage may not exist yet, so clearing is skipped until it does.
    if (!enabled && tracker.eventStorage != null) {
      tracker.eventStorage.clear();
    }
  }
}
