/*
 * Singleton front end for recording analytics events. start or resume stores the application
 * context, initializes the shared Session under a lock, starts a session and records an initial
 * event. Later calls such as trackPageView, trackUserAction, trackDuration and trackThrowable all
 * funnel into track. track checks that the session is initialized and Config is enabled, attaches
 * parameters, and either queues a save task on the shared TaskQueue or runs it at once. Parameters
 * added with putParam collect in one shared map until a track call consumes them.
 */
package com.lenovo.lps.reaper.sdk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.util.Log;

import com.lenovo.lps.reaper.sdk.api.Event;
import com.lenovo.lps.reaper.sdk.api.ParamMap;
import com.lenovo.lps.reaper.sdk.config.Config;
import com.lenovo.lps.reaper.sdk.core.EventData;
import com.lenovo.lps.reaper.sdk.core.EventLevel;
import com.lenovo.lps.reaper.sdk.core.InstallStat;
import com.lenovo.lps.reaper.sdk.core.LogUtil;
import com.lenovo.lps.reaper.sdk.core.NetworkState;
import com.lenovo.lps.reaper.sdk.core.Session;
import com.lenovo.lps.reaper.sdk.core.TrackMode;
import com.lenovo.lps.reaper.sdk.info.AppInfo;
import com.lenovo.lps.reaper.sdk.message.MessageManager;
import com.lenovo.lps.reaper.sdk.message.OnMsgListener;
import com.lenovo.lps.reaper.sdk.storage.EventStorage;
import com.lenovo.lps.reaper.sdk.task.ConfigUpdateTask;
import com.lenovo.lps.reaper.sdk.task.CustomInfoTask;
import com.lenovo.lps.reaper.sdk.task.DeviceInfoTask;
import com.lenovo.lps.reaper.sdk.task.TaskFactory;
import com.lenovo.lps.reaper.sdk.task.TaskQueue;

import java.util.HashMap;

public final class AnalyticsTracker
{
  private static final AnalyticsTracker INSTANCE = new AnalyticsTracker();
  /**
   * Holds the application context rather than the caller's, so the tracker does not keep an
   * Activity alive.
   */
  Context context;
  private final Session session = Session.getInstance();

  private TaskFactory eventFactory;
  EventStorage eventStorage;

  private Config config = Config.getInstance();

  /**
   * Starts as Normal. After start switches it to Smart, resume no longer re-initializes, and
   * trackPageView starts a new session when the current one has expired.
   */
  private TrackMode mode = TrackMode.Normal;
  /**
   * Filled by putParam and consumed by the next track call that passes no params of its own. Most
   * early exits from track also clear it.
   */
  private ParamMap extraParams = new ParamMap();

  private final TrackerInitializer initializer = TrackerInitializer.getInstance();

  private AnalyticsTracker()
  {
  }

  public static AnalyticsTracker getInstance()
  {
    return INSTANCE;
  }

  // Joins at most the first 20 requested permissions with commas
  static String getRequestedPermissions(AnalyticsTracker tracker, PackageInfo info)
  {
    if (info.requestedPermissions == null) {
      return null;
    }
    String[] requestedPermissions = info.requestedPermissions;
    StringBuilder builder = new StringBuilder(400);
    // For example, 25 permissions give the first 20 joined with commas; the substring then cuts
    // off the trailing comma.
    int count = requestedPermissions.length <= 20 ? requestedPermissions.length : 20;
    for (int i = 0; i < count; i++) {
      builder.append(requestedPermissions[i]).append(",");
    }
    return builder.substring(0, builder.length() - 1);
  }

  /**
   * Synchronized so that concurrent start, resume or setCustomInfo calls do not initialize twice;
   * once the session is initialized, repeat calls return early.
   */
  private synchronized void initialize()
  {
    try
    {
      if (this.session.isInitialized()) {
        return;
      }
      LogUtil.info("AnalyticsTracker", "AnalyticsTracker is Initializing.................");

      this.initializer.init(this.context);
      this.eventStorage = this.initializer.getEventStorage();
      this.eventFactory = this.initializer.getTaskFactory();

      if (!this.session.isInitialized()) {
        Thread.UncaughtExceptionHandler defaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        // Wraps the previous default handler, so a crash is recorded first and then still handled
        // as it was before.
        Thread.setDefaultUncaughtExceptionHandler(new UncaughtHandler(this, defaultUncaughtExceptionHandler));
      }

      LogUtil.info("AnalyticsTracker", "AnalyticsTracker is Initialized.................");
    } catch (Exception e) {
      Log.e("AnalyticsTracker", "some error occured when initital AnalyticsTracker. " + e.getMessage());
      LogUtil.error("AnalyticsTracker", e.getMessage(), e);
    } finally {
      // Runs on the early return too; a failed init leaves the session uninitialized, to be tried
      // again on the next start or resume.
      if (this.eventFactory != null) {
        this.session.finishInitializing();
      }
    }
  }

  private void trackInitialEvent()
  {
    // A missing stat, or a non-positive install time or version code, is sent as 0. The install
    // time goes as the event value and the last version code as the frequency.
    long currentInstallTime = 0L;
    long lastVersionCode = 0L;
    InstallStat stat = this.session.getInstallStat(this.context);
    if (stat != null) {
      if (stat.getInstallTime() > 0L) {
        currentInstallTime = stat.getInstallTime();
      }
      if (stat.getLastVersionCode() > 0L)
        lastVersionCode = stat.getLastVersionCode();
    }
    track("__INITIAL__", "initial", String.valueOf(currentInstallTime), lastVersionCode, null, false);
  }

  private void startSession()
  {
    // The session is marked started as soon as the start task is queued, not after it has run.
    TaskQueue.getInstance().submit(0, new StartSessionTask(this));
    this.session.markSessionStarted();
  }

  final void flushEvents() {
    if (!this.session.isInitialized()) {
      LogUtil.warn("AnalyticsTracker", "not initialize.");
    } else {
      // One flush task is submitted per level, so stored events of both LV0 and LV1 are sent.
      TaskQueue.getInstance().submit(2, this.eventFactory.createFlushTask(EventLevel.LV0));
      TaskQueue.getInstance().submit(2, this.eventFactory.createFlushTask(EventLevel.LV1));
    }
  }

  final int getEventCount() {
    if (!this.session.isInitialized()) {
      LogUtil.warn("AnalyticsTracker", "not initialize.");
      // -1 means the tracker is not initialized; otherwise the result is the sum of the LV0 and
      // LV1 stores.
      return -1;
    }

    return this.eventStorage.getEventCount(EventLevel.LV0) + this.eventStorage.getEventCount(EventLevel.LV1);
  }

  static void setChannel(String channel) {
    AppInfo.getInstance().setChannel(channel);
  }

  final void putParam(int lable, String key, String value) {
    this.extraParams.put(lable, key, value);
  }

  static void setProperty(String name, String value) {
    AppInfo.getInstance().setProperty(name, value);
  }

  static Object getProperty(String name) {
    return Config.getInstance().getProperty(name);
  }

  public final void start(Context context) {
    this.context = context.getApplicationContext();
    this.mode = TrackMode.Smart;
    initialize();
    startSession();
    trackInitialEvent();
  }

  public final void resume(Context context) {
    this.context = context.getApplicationContext();

    if (this.mode == TrackMode.Normal) {
      initialize();
      startSession();
      trackInitialEvent();
    }
  }

  final void setCurrentPage(String page) {
    this.session.setCurrentPage(page);
  }

  final void trackEvent(String listener, EventData data) {
    // Unlike track, this checks the enabled flag before queuing, and it passes the EventData
    // straight to a track task without building an Event.
    if ((!this.session.isInitialized()) || (!this.config.isEnabled())) {
      LogUtil.warn("AnalyticsTracker", "not read for tracking event.");
      return;
    }

    TaskQueue.getInstance().submit(1, this.eventFactory.createTrackTask(listener, data));
  }

  private void trackThrowable(Throwable throwable, int stackTraceLevel)
  {
    // Only levels 0 and 1 are accepted. Level 0, used by the uncaught-exception path, makes track
    // save synchronously.
    if ((throwable == null) || ((stackTraceLevel != 0) && (stackTraceLevel != 1))) {
      Log.e("AnalyticsTracker", "action of throwable event should not be null or empty. OR flag is not appropriate");
      return;
    }
    // Report the root cause
    Throwable t = throwable;
    // Walks the cause chain to its end. For a RuntimeException wrapping an IOException, the
    // IOException's class, message and frames are reported.
    for (; t.getCause() != null; t = t.getCause());
    String className = t.getClass().getName();
    String message = t.getMessage();

    if ((className == null) || (className.length() == 0)) {
      return;
    }

    StringBuilder builder = new StringBuilder(4096);
    builder.append(message).append("\n"); 
    StackTraceElement[] elements = t.getStackTrace();
    for (StackTraceElement stack : elements) {
      builder.append(stack.getClassName()).append(".")
      .append(stack.getMethodName()).append("() ")
      .append(stack.getFileName()).append(":")
      .append(stack.getLineNumber()).append("\n");
    }

    // The text is cut to its first 3600 characters, and the level is passed as the frequency.
    track("__THROWABLE__", className, builder.length() >= 3600 ? builder.toString().substring(0, 3600) : builder.toString(), stackTraceLevel, null, stackTraceLevel == 0);
  }

  final void trackThrowable(Throwable throwable) { trackThrowable(throwable, 1); }

  final void trackPageView(String activityName, String fragmentName, HashMap paramMap)
  {
    // In Smart mode an expired session is restarted before the page is entered, so the queue
    // numbers read below belong to the new session.
    if ((this.mode == TrackMode.Smart) && (this.session.isSessionExpired())) {
      startSession();
    }
    this.session.enterPage(activityName);

    ParamMap params = new ParamMap();
    if (paramMap != null) {
      params.putExtras(paramMap);
    }
    params.put(2, "PAGE_QUEUE_NO", String.valueOf(this.session.getPageQueueNo()));
    if (fragmentName != null)
    {
      params.put(3, "FRAME_PAGE", fragmentName);
    }
    params.put(4, "USER_ACTION_QUEUE_NO", String.valueOf(this.session.getUserActionQueueNo()));
    track("__PAGEVIEW__", activityName, null, 2L, params, false);
  }

  final void trackFrameView(String activityName, String fragmentName, HashMap paramMap)
  {
    ParamMap params = new ParamMap();
    if (paramMap != null) {
      params.putExtras(paramMap);
    }
    // Unlike trackPageView, this neither enters a page nor restarts a session. It reads the
    // current counters plus the page param the session stores for activityName.
    params.put(1, activityName, String.valueOf(this.session.getPageParam(activityName)));
    params.put(2, "PAGE_QUEUE_NO", String.valueOf(this.session.getPageQueueNo()));
    if (fragmentName != null)
    {
      params.put(3, "FRAME_PAGE", fragmentName);
    }
    track("__PAGEVIEW__", activityName, null, 3L, params, false);
  }

  final void trackUserAction(String activityName, String userActionName, HashMap paramMap)
  {
    // nextUserAction runs before the queue number is read, so the event carries the value after
    // that step.
    this.session.nextUserAction();

    ParamMap params = new ParamMap();
    if (paramMap != null) {
      params.putExtras(paramMap);
    }
    params.put(4, "USER_ACTION_QUEUE_NO", String.valueOf(this.session.getUserActionQueueNo()));
    track("__NEWUA__", activityName, userActionName, 4L, params, false);
  }

  final void trackDuration(String pageName, double rate, long sum)
  {
    track("__DURA__", pageName, String.valueOf(sum), rate, null, false);
  }

  final void trackDuration(String pageName, double rate)
  {
    track("__DURA__", pageName, String.valueOf(this.session.getDuration(pageName)), rate, null, false);
  }

  final void trackDuration(String pageName, long sum)
  {
    // Overloads without a rate send -1.0 as the frequency. Overloads without a sum take the
    // duration the session holds for pageName.
    track("__DURA__", pageName, String.valueOf(sum), -1.0D, null, false);
  }

  final void trackDuration(String pageName) {
    track("__DURA__", pageName, String.valueOf(this.session.getDuration(pageName)), -1.0D, null, false);
  }

  final void track(String activityName, String label, String value, double frequency, ParamMap params, boolean sync)
  {
    // Before initialization the event is dropped and pending extra params are discarded, so they
    // cannot attach to a later event.
    if (!this.session.isInitialized()) {
      LogUtil.warn("AnalyticsTracker", "not initialize.");
      this.extraParams.clear();
      return;
    }

    // Synchronous calls come from the crash path, so they skip the network work of queuing config
    // or device-info tasks and checking messages.
    if (!sync) {
      if (NetworkState.isConnected()) {
        if (this.config.needsConfigUpdate()) {
          TaskQueue.getInstance().submit(0, new ConfigUpdateTask());
        }
        if (this.config.needsDeviceInfo()) {
          TaskQueue.getInstance().submit(0, new DeviceInfoTask());
        }
      }
      if (NetworkState.isConnected()) {
        MessageManager.getInstance().checkMessages();
      }
    }

    if (!this.config.isEnabled()) {
      this.extraParams.clear();
      return;
    }

    ParamMap extraParamMap;
    // Explicit params are used in place of the shared extra params, which then stay for a later
    // call. Without params, the shared ones are copied and cleared. Cloning keeps later changes
    // from reaching the queued event.
    if (params == null) {
      extraParamMap = this.extraParams.clone();
      this.extraParams.clear();
    } else {
      extraParamMap = params.clone();
    }

    // The event level is looked up in Config for this name and label pair.
    EventLevel levelCode = this.config.getLevel(activityName, label);

    AppInfo appInfo = AppInfo.getInstance();
    Event event = new Event(appInfo.getAppKey(), activityName, label, value, frequency, appInfo.getVersionName(), appInfo.getVersionCode(), levelCode, extraParamMap);

    if (!event.isValid()) {
      this.extraParams.clear();
      return;
    }

    Runnable saveRunnable = this.eventFactory.createSaveTask(event);
    // A synchronous save runs on the caller's thread, so a crash event is stored before control
    // passes on to the previous default handler.
    if (sync) {
      saveRunnable.run();
    } else {
      TaskQueue.getInstance().submit(1, saveRunnable);
    }
  }

  final void setCustomInfo(String key, String value)
  {
    // Calls initialize first, so the session can be set up even when this runs before start or
    // resume.
    initialize();
    TaskQueue manager = TaskQueue.getInstance();
    CustomInfoTask info = new CustomInfoTask();
    info.setKey(key);
    info.setValue(value);
    manager.submit(1, info);
  }

  static void trackThrowableStatic(AnalyticsTracker tracker, Throwable throwable, int stackTraceLevel) {
    // Reports at level 0, so track saves the event synchronously on the current thread.
    tracker.trackThrowable(throwable, 0);
  }

  final void setEnabled(boolean enabled) {
    // The change is applied through the task queue, not on the calling thread.
    TaskQueue.getInstance().submit(0, new SetEnabledTask(this, enabled));
  }

  static void sendDeviceInfoImmediatly()
  {
    if (NetworkState.isConnected())
      TaskQueue.getInstance().submit(0, new DeviceInfoTask());
  }

  static void setUserId(String userId)
  {
    AppInfo.getInstance().setUserId(userId);
  }

  static void setDeviceTag(String deviceTag) {
    AppInfo.getInstance().setDeviceTag(deviceTag);
  }

  static void addMsgListener(OnMsgListener msgListener) {
    MessageManager.getInstance().addMsgListener(msgListener);
  }

  static void setLogLevel(int level) {
    AppInfo.getInstance().setLogLevel(level);
  }
}
