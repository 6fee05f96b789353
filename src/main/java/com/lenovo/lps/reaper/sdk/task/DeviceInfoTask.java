/*
 * Gathers app details from AppInfo and platform details from Build into one JSON body and posts it
 * to the device endpoint. Config decides whether it is still needed and is marked once a post gets
 * an answer, so later runs of this task return at once.
 */
package com.lenovo.lps.reaper.sdk.task;

import android.os.Build;

import com.lenovo.lps.reaper.sdk.config.Config;
import com.lenovo.lps.reaper.sdk.core.HttpUtil;
import com.lenovo.lps.reaper.sdk.core.LogUtil;
import com.lenovo.lps.reaper.sdk.info.AppInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

/**
 * Sends the device and app info to the server, once.
 */
public class DeviceInfoTask implements Runnable {
  public void run() {
    // An earlier task in the queue may have sent it already.
    if (!Config.getInstance().needsDeviceInfo()) {
      return;
    }
    AppInfo appInfo = AppInfo.getInstance();
    try {
      JSONObject info = new JSONObject();
      info.put("appkey", appInfo.getAppKey());
      info.put("device", appInfo.getDeviceId());
      info.put("versionName", appInfo.getVersionName());
      info.put("versionCode", appInfo.getVersionCode());
      info.put("channel", appInfo.getChannel());
      info.put("userId", appInfo.getUserId());
      info.put("deviceTag", appInfo.getDeviceTag());
      // The properties map is copied into a nested JSON object.
      info.put("properties", new JSONObject(appInfo.getProperties()));
      info.put("manufacturer", Build.MANUFACTURER);
      info.put("model", Build.MODEL);
      info.put("os", Build.VERSION.RELEASE);
      info.put("sdk", Build.VERSION.SDK_INT);
      info.put("locale", Locale.getDefault().toString());
      // Only a non-null answer marks the info as sent. After a failed post nothing is marked, and
      // a JSON error is only logged.
      if (HttpUtil.post("device", info) != null) {
        Config.getInstance().setDeviceInfoSent();
      }
    } catch (JSONException e) {
      LogUtil.error("DeviceInfoTask", e.getMessage(), e);
    }
  }
}
