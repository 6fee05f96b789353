/*
 * Sends GET or JSON POST requests to one fixed server base and parses the reply as JSON; both go
 * through request, which returns null on any failure and always disconnects.
 */
package com.lenovo.lps.reaper.sdk.core;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * JSON requests to the analytics server.
 */
public final class HttpUtil {
  public static final String SERVER_URL = "http://ars.appserver.example/reaper/";
  private static final String TAG = "HttpUtil";
  private static final int TIMEOUT = 20000;

  public static JSONObject get(String path) {
    // A null body makes request send no output, so the request stays a GET.
    return request(path, null);
  }

  public static JSONObject post(String path, JSONObject body) {
    return request(path, body);
  }

  /** The server's JSON answer, or null when it could not be had. */
  private static JSONObject request(String path, JSONObject body) {
    HttpURLConnection conn = null;
    try {
      // path is appended as is to the base, query string included; nothing is encoded here.
      conn = (HttpURLConnection) new URL(SERVER_URL + path).openConnection();
      // 20 s each for connecting and for reading.
      conn.setConnectTimeout(TIMEOUT);
      conn.setReadTimeout(TIMEOUT);
      if (body != null) {
        // Turning on output makes HttpURLConnection send the request as a POST.
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
        OutputStream out = conn.getOutputStream();
        out.write(body.toString().getBytes("UTF-8"));
        out.close();
      }
      int code = conn.getResponseCode();
      // Any code but 200, including other 2xx codes, is logged and treated as a failure.
      if (code != HttpURLConnection.HTTP_OK) {
        LogUtil.warn(TAG, path + ": HTTP " + code);
        return null;
      }
      InputStream in = conn.getInputStream();
      // The whole body is collected in memory before parsing.
      ByteArrayOutputStream data = new ByteArrayOutputStream();
      byte[] buf = new byte[4096];
      for (int n; (n = in.read(buf)) > 0;) {
        data.write(buf, 0, n);
      }
      in.close();
      // A body that isn't a JSON object throws JSONException, which is caught below as a failure.
      return new JSONObject(data.toString("UTF-8"));
    } catch (Exception e) {
      LogUtil.warn(TAG, path + ": " + e);
      return null;
    } finally {
      // Runs on every path, including the early returns.
      if (conn != null) {
        conn.disconnect();
      }
    }
  }
}
