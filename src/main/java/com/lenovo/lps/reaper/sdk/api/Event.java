/*
 * Immutable record of one tracked event, stamped with its creation time; isValid rejects events
 * missing app key, category or action, and toJson writes it as the JSON text that is stored and
 * sent.
 */
package com.lenovo.lps.reaper.sdk.api;

import com.lenovo.lps.reaper.sdk.core.EventLevel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One tracked event, as stored and uploaded.
 */
public class Event {
  private final String appKey;
  private final String category;
  private final String action;
  private final String value;
  private final double frequency;
  private final String versionName;
  private final int versionCode;
  private final EventLevel level;
  private final ParamMap params;
  /**
   * Stamped when the object is built, not when it is sent, so stored events keep their original
   * time.
   */
  private final long time = System.currentTimeMillis();

  public Event(String appKey, String category, String action, String value, double frequency,
      String versionName, int versionCode, EventLevel level, ParamMap params) {
    this.appKey = appKey;
    this.category = category;
    this.action = action;
    this.value = value;
    this.frequency = frequency;
    this.versionName = versionName;
    this.versionCode = versionCode;
    this.level = level;
    this.params = params;
  }

  /** An event needs the app key, a category and an action. */
  public boolean isValid() {
    // Empty strings count as missing, just like null.
    return appKey != null && appKey.length() > 0 && category != null && category.length() > 0
        && action != null && action.length() > 0;
  }

  public EventLevel getLevel() {
    return level;
  }

  public String toJson() throws JSONException {
    JSONObject json = new JSONObject();
    // The app key and level are not written; only the fields below are.
    json.put("category", category);
    json.put("action", action);
    json.put("value", value);
    json.put("frequency", frequency);
    json.put("versionName", versionName);
    json.put("versionCode", versionCode);
    json.put("time", time);
    // With no params the key is still put with null, which JSONObject.put treats as removing it,
    // so the key is absent.
    json.put("params", params == null ? null : params.toJson());
    return json.toString();
  }
}
