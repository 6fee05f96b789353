/*
 * Singleton holding the tracker's settings: load reads the app switch, the last update time, the
 * device-info flag and the server's stored config from preferences; update replaces the server
 * config and stamps the time. Queries combine both sources, so tracking runs only when both the
 * app and the server allow it. load must run before update, setEnabled or setDeviceInfoSent, since
 * they write through prefs.
 */
package com.lenovo.lps.reaper.sdk.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.lenovo.lps.reaper.sdk.core.EventLevel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The config the server sends ({"enabled", "interval" in seconds, "levels", "properties"}), the
 * app's own on/off switch and whether device info was sent; kept in preferences.
 */
public final class Config {
  private static final Config INSTANCE = new Config();
  /**
   * Default refresh interval of one day, in seconds.
   */
  private static final long DEFAULT_INTERVAL = 24 * 60 * 60;

  private SharedPreferences prefs;
  private JSONObject server = new JSONObject();
  private boolean enabled = true;
  private long lastUpdateTime;
  private boolean deviceInfoSent;

  private Config() {
  }

  public static Config getInstance() {
    return INSTANCE;
  }

  public synchronized void load(Context context) {
    prefs = context.getSharedPreferences("reaper_config", Context.MODE_PRIVATE);
    enabled = prefs.getBoolean("enabled", true);
    lastUpdateTime = prefs.getLong("updated", 0L);
    deviceInfoSent = prefs.getBoolean("deviceInfo", false);
    try {
      // Stored text that isn't valid JSON falls back to an empty config, so every query uses its
      // default.
      server = new JSONObject(prefs.getString("config", "{}"));
    } catch (JSONException e) {
      server = new JSONObject();
    }
  }

  public synchronized void update(JSONObject config) {
    server = config;
    lastUpdateTime = System.currentTimeMillis();
    // The time is stored with the config so a restart keeps the schedule that needsConfigUpdate
    // checks.
    prefs.edit().putString("config", config.toString()).putLong("updated", lastUpdateTime).commit();
  }

  public synchronized Object getProperty(String name) {
    JSONObject properties = server.optJSONObject("properties");
    return properties == null ? null : properties.opt(name);
  }

  public synchronized boolean isEnabled() {
    // The server's flag defaults to true when it is absent.
    return enabled && server.optBoolean("enabled", true);
  }

  public synchronized void setEnabled(boolean enabled) {
    this.enabled = enabled;
    prefs.edit().putBoolean("enabled", enabled).commit();
  }

  public synchronized boolean needsConfigUpdate() {
    // The interval is in seconds: with none given, 86400 s becomes 86,400,000 ms; lastUpdateTime 0
    // after a fresh load makes this true at once.
    return System.currentTimeMillis() - lastUpdateTime >= server.optLong("interval", DEFAULT_INTERVAL) * 1000L;
  }

  public synchronized boolean needsDeviceInfo() {
    return !deviceInfoSent;
  }

  public synchronized void setDeviceInfoSent() {
    deviceInfoSent = true;
    prefs.edit().putBoolean("deviceInfo", true).commit();
  }

  /** The level the server gives "category/action", else the category; LV1 when it gives none. */
  public synchronized EventLevel getLevel(String category, String action) {
    JSONObject levels = server.optJSONObject("levels");
    // Looks up "category/action" first, falling back to the category alone; e.g. levels
    // {"pay":"LV0"} gives LV0 for pay/buy, and any value other than "LV0" gives LV1.
    String level = levels == null ? null : levels.optString(category + "/" + action, levels.optString(category, null));
    return "LV0".equals(level) ? EventLevel.LV0 : EventLevel.LV1;
  }
}
