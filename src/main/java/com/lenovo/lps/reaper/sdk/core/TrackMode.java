/*
 * Chooses when sessions start: on every resume, or once by the app.
 */
package com.lenovo.lps.reaper.sdk.core;

/** Normal: every resume starts a session; Smart: the app starts it once. */
public enum TrackMode {
  Normal, Smart
}
