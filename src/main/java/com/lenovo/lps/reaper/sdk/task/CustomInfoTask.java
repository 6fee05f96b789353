/*
 * Posts one key and value, together with the app key and device id, to the custom endpoint. setKey
 * and setValue must be called before the task runs.
 */
package com.lenovo.lps.reaper.sdk.task;

import com.lenovo.lps.reaper.sdk.core.HttpUtil;
import com.lenovo.lps.reaper.sdk.core.LogUtil;
import com.lenovo.lps.reaper.sdk.info.AppInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends one custom key and value of this device to the server.
 */
public class CustomInfoTask implements Runnable {
  private String key;
  private String value;

  public void setKey(String key) {
    this.key = key;
  }

  public void setValue(String value) {
    this.value = value;
  }

  public void run() {
    try {
      JSONObject info = new JSONObject();
      info.put("appkey", AppInfo.getInstance().getAppKey());
      info.put("device", AppInfo.getInstance().getDeviceId());
      // org.json drops a key whose value is null, so an unset key or value is left out of the
      // body.
      info.put("key", key);
      info.put("value", value);
      // The answer is ignored, and a failed post is not retried.
      HttpUtil.post("custom", info);
    } catch (JSONException e) {
      LogUtil.error("CustomInfoTask", e.getMessage(), e);
    }
  }
}
