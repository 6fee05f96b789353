/*
 * Singleton describing the host app and device for events and device info: init takes the package
 * name as app key, reads version name and code, and loads or creates a persistent device id.
 * Channel, user id, device tag, log level and extra properties are set by callers; LogUtil reads
 * the log level, which defaults to INFO.
 */
package com.lenovo.lps.reaper.sdk.info;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.HashMap;
import java.util.UUID;

/**
 * The host app and device as events and device info name them. The app key is the package name.
 */
public final class AppInfo {
  private static final AppInfo INSTANCE = new AppInfo();

  private String appKey;
  private String versionName;
  private int versionCode;
  private String deviceId;
  private String channel;
  private String userId;
  private String deviceTag;
  /**
   * Compared with android.util.Log levels by LogUtil.
   */
  private int logLevel = Log.INFO;
  private final HashMap<String, String> properties = new HashMap<String, String>();

  private AppInfo() {
  }

  public static AppInfo getInstance() {
    return INSTANCE;
  }

  public void init(Context context) {
    appKey = context.getPackageName();
    try {
      PackageInfo info = context.getPackageManager().getPackageInfo(appKey, 0);
      versionName = info.versionName;
      versionCode = info.versionCode;
    } catch (PackageManager.NameNotFoundException e) {
      // On lookup failure the version fields keep their previous values (null and 0 on a first
      // init), and the device id is still set up below.
      Log.e("AppInfo", appKey, e);
    }
    // The device is known to the server by an id made on the first start.
    SharedPreferences prefs = context.getSharedPreferences("reaper_device", Context.MODE_PRIVATE);
    deviceId = prefs.getString("id", null);
    // Generated only when none is stored, so the id stays the same across restarts until app data
    // is cleared.
    if (deviceId == null) {
      deviceId = UUID.randomUUID().toString();
      // commit writes synchronously, so the id is on disk before init returns.
      prefs.edit().putString("id", deviceId).commit();
    }
  }

  public String getAppKey() {
    return appKey;
  }

  public String getVersionName() {
    return versionName;
  }

  public int getVersionCode() {
    return versionCode;
  }

  public String getDeviceId() {
    return deviceId;
  }

  public String getChannel() {
    return channel;
  }

  public void setChannel(String channel) {
    this.channel = channel;
  }

  public String getUserId() {
    return userId;
  }

  public void setUserId(String userId) {
    this.userId = userId;
  }

  public String getDeviceTag() {
    return deviceTag;
  }

  public void setDeviceTag(String deviceTag) {
    this.deviceTag = deviceTag;
  }

  public int getLogLevel() {
    return logLevel;
  }

  public void setLogLevel(int logLevel) {
    this.logLevel = logLevel;
  }

  /** Sent with the device info. */
  public synchronized HashMap<String, String> getProperties() {
    // Returns a copy so callers can iterate it while setProperty runs in another thread.
    return new HashMap<String, String>(properties);
  }

  public synchronized void setProperty(String name, String value) {
    // A repeated name replaces the earlier value.
    properties.put(name, value);
  }
}
