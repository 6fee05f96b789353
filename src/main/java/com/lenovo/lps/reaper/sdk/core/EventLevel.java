/*
 * Two event levels; Config.getLevel picks LV0 only when the server names it, else LV1.
 */
package com.lenovo.lps.reaper.sdk.core;

/** Storage and upload bucket of an event. */
public enum EventLevel {
  LV0, LV1
}
