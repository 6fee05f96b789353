/*
 * Keeps the context from init and answers whether the device has a connected active network.
 */
package com.lenovo.lps.reaper.sdk.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** Connectivity of the device, for the tasks that talk to the server. */
public final class NetworkState {
  private static Context context;

  public static void init(Context ctx) {
    context = ctx;
  }

  /**
   * init must have run first; a network that is only connecting counts as offline.
   */
  public static boolean isConnected() {
    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo info = cm.getActiveNetworkInfo();
    return info != null && info.isConnected();
  }
}
