/*
 * Single instance that wires up the tracker: init fills AppInfo, loads Config, hands the context
 * to NetworkState, then builds the event storage and a task factory over it, which the getters
 * expose afterwards.
 */
package com.lenovo.lps.reaper.sdk;

import android.content.Context;

import com.lenovo.lps.reaper.sdk.config.Config;
import com.lenovo.lps.reaper.sdk.core.NetworkState;
import com.lenovo.lps.reaper.sdk.info.AppInfo;
import com.lenovo.lps.reaper.sdk.storage.EventStorage;
import com.lenovo.lps.reaper.sdk.task.TaskFactory;

/**
 * One-time set-up of the tracker's parts for the app's context.
 */
final class TrackerInitializer {
  private static final TrackerInitializer INSTANCE = new TrackerInitializer();

  private EventStorage eventStorage;
  private TaskFactory taskFactory;

  private TrackerInitializer() {
  }

  static TrackerInitializer getInstance() {
    return INSTANCE;
  }

  /**
   * Both getters return null until this has run; the factory is built on the storage made just
   * before it.
   */
  void init(Context context) {
    AppInfo.getInstance().init(context);
    Config.getInstance().load(context);
    NetworkState.init(context);
    eventStorage = new EventStorage(context);
    taskFactory = new TaskFactory(eventStorage);
  }

  EventStorage getEventStorage() {
    return eventStorage;
  }

  TaskFactory getTaskFactory() {
    return taskFactory;
  }
}
