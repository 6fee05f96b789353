/*
 * Fetches the app's config from the server when Config says an update is needed, and hands a
 * non-null answer to Config.
 */
package com.lenovo.lps.reaper.sdk.task;

import com.lenovo.lps.reaper.sdk.config.Config;
import com.lenovo.lps.reaper.sdk.core.HttpUtil;
import com.lenovo.lps.reaper.sdk.info.AppInfo;

import org.json.JSONObject;

/**
 * Brings the app's config from the server.
 */
public class ConfigUpdateTask implements Runnable {
  public void run() {
    // An earlier task in the queue may have brought it already.
    if (!Config.getInstance().needsConfigUpdate()) {
      return;
    }
    JSONObject config = HttpUtil.get("config?appkey=" + AppInfo.getInstance().getAppKey());
    // A null answer leaves the config as it was.
    if (config != null) {
      Config.getInstance().update(config);
    }
  }
}
