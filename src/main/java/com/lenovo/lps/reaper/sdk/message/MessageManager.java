/*
 * Polls the server for this device's messages at most once every ten minutes and only when a
 * listener is registered; the request runs on the task queue, and each message's title and content
 * go to every listener.
 */
package com.lenovo.lps.reaper.sdk.message;

import com.lenovo.lps.reaper.sdk.core.HttpUtil;
import com.lenovo.lps.reaper.sdk.info.AppInfo;
import com.lenovo.lps.reaper.sdk.task.TaskQueue;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Asks the server for the messages it has for this device and hands them to the listeners.
 */
public final class MessageManager {
  private static final MessageManager INSTANCE = new MessageManager();
  // Asked at most every 10 minutes.
  private static final long CHECK_INTERVAL = 10 * 60 * 1000L;

  /**
   * Copy-on-write so listeners can be added while the background task iterates them.
   */
  private final List<OnMsgListener> listeners = new CopyOnWriteArrayList<OnMsgListener>();
  private long lastCheckTime;

  private MessageManager() {
  }

  public static MessageManager getInstance() {
    return INSTANCE;
  }

  public void addMsgListener(OnMsgListener listener) {
    listeners.add(listener);
  }

  public synchronized void checkMessages() {
    long now = System.currentTimeMillis();
    if (listeners.isEmpty() || now - lastCheckTime < CHECK_INTERVAL) {
      return;
    }
    // The time is recorded before the request, so a failed request also waits the full interval.
    lastCheckTime = now;
    TaskQueue.getInstance().submit(0, new Runnable() {
      public void run() {
        AppInfo appInfo = AppInfo.getInstance();
        // App key and device id go into the query unencoded.
        JSONObject result = HttpUtil.get("messages?appkey=" + appInfo.getAppKey() + "&device=" + appInfo.getDeviceId());
        // A null result or a missing array means no messages.
        JSONArray messages = result == null ? null : result.optJSONArray("messages");
        for (int i = 0; messages != null && i < messages.length(); i++) {
          JSONObject msg = messages.optJSONObject(i);
          for (OnMsgListener listener : listeners) {
            // A missing title or content arrives as an empty string.
            listener.onMsg(msg.optString("title"), msg.optString("content"));
          }
        }
      }
    });
  }
}
