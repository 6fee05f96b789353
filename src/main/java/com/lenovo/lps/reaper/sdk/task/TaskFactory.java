/*
 * Builds the runnables that put events into EventStorage and send them to the server. Save and
 * track tasks store an Event, or EventData turned into one, as a JSON body under its level. A
 * flush task reads that level's rows back oldest first, in batches, and posts each batch with the
 * app key and device id. It deletes a batch only when the server reports every event in it
 * accepted.
 */
package com.lenovo.lps.reaper.sdk.task;

import com.lenovo.lps.reaper.sdk.api.Event;
import com.lenovo.lps.reaper.sdk.core.EventData;
import com.lenovo.lps.reaper.sdk.core.EventLevel;
import com.lenovo.lps.reaper.sdk.core.HttpUtil;
import com.lenovo.lps.reaper.sdk.core.LogUtil;
import com.lenovo.lps.reaper.sdk.info.AppInfo;
import com.lenovo.lps.reaper.sdk.storage.EventStorage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Makes the tasks that store events and upload them.
 */
public class TaskFactory {
  private static final String TAG = "TaskFactory";
  /**
   * Number of rows read and posted in each round of flush.
   */
  private static final int BATCH = 50;

  private final EventStorage storage;

  public TaskFactory(EventStorage storage) {
    this.storage = storage;
  }

  public Runnable createSaveTask(final Event event) {
    return new Runnable() {
      public void run() {
        save(event);
      }
    };
  }

  public Runnable createTrackTask(final String listener, final EventData data) {
    return new Runnable() {
      public void run() {
        Event event = data.toEvent(listener);
        // Invalid events are dropped without a log.
        if (event.isValid()) {
          save(event);
        }
      }
    };
  }

  public Runnable createFlushTask(final EventLevel level) {
    return new Runnable() {
      public void run() {
        try {
          flush(level);
        } catch (JSONException e) {
          LogUtil.error(TAG, e.getMessage(), e);
        }
      }
    };
  }

  private void save(Event event) {
    try {
      storage.save(event.getLevel(), event.toJson());
    } catch (JSONException e) {
      LogUtil.error(TAG, e.getMessage(), e);
    }
  }

  /** Uploads the level's events batch by batch; a batch is removed once the server accepted all of it. */
  private void flush(EventLevel level) throws JSONException {
    AppInfo appInfo = AppInfo.getInstance();
    LinkedHashMap<Long, String> events;
    // Loops until the level has no rows left. With 120 rows stored, the rounds send 50, 50 and 20,
    // then the empty read ends the loop.
    while (!(events = storage.getEvents(level, BATCH)).isEmpty()) {
      JSONArray array = new JSONArray();
      long lastId = 0L;
      for (Map.Entry<Long, String> event : events.entrySet()) {
        array.put(new JSONObject(event.getValue()));
        // Rows come in id order, so lastId ends as the batch's highest id.
        lastId = event.getKey().longValue();
      }
      JSONObject batch = new JSONObject();
      batch.put("appkey", appInfo.getAppKey());
      batch.put("device", appInfo.getDeviceId());
      batch.put("level", level.name());
      batch.put("events", array);
      JSONObject result = HttpUtil.post("events", batch);
      // A missing answer or a partial count keeps the whole batch: if 48 of 50 were accepted, all
      // 50 are sent again at the next flush. Two flushes of one level running at once would read
      // and send the same rows.
      if (result == null || result.optInt("accepted") != array.length()) {
        LogUtil.warn(TAG, level + " events not accepted, kept for the next flush");
        return;
      }
      storage.removeEvents(level, lastId);
    }
  }
}
