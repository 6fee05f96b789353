/*
 * Immutable pair built by Session.getInstallStat: the app's first install time and the version
 * code stored on the previous start, 0 if none was stored.
 */
package com.lenovo.lps.reaper.sdk.core;

/** Install time of the app and its version code at the previous start. */
public class InstallStat {
  private final long installTime;
  private final long lastVersionCode;

  InstallStat(long installTime, long lastVersionCode) {
    this.installTime = installTime;
    this.lastVersionCode = lastVersionCode;
  }

  public long getInstallTime() {
    return installTime;
  }

  public long getLastVersionCode() {
    return lastVersionCode;
  }
}
