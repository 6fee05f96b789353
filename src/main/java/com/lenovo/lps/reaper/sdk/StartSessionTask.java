/*
 * Runnable for session start that flushes the tracker's stored events, but only when the device is
 * online and at least one event is waiting.
 */
package com.lenovo.lps.reaper.sdk;

import com.lenovo.lps.reaper.sdk.core.NetworkState;

/**
 * Runs when a session starts: sends the events earlier sessions left stored.
 */
final class StartSessionTask implements Runnable {
  private final AnalyticsTracker tracker;

  StartSessionTask(AnalyticsTracker tracker) {
    this.tracker = tracker;
  }

  public void run() {
    if (NetworkState.isConnected() && tracker.getEventCount() > 0) {
      tracker.flushEvents();
    }
  }
}
