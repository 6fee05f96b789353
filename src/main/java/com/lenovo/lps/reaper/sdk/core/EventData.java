/*
 * Lets a listener's data be turned into an Event, given the listener's name, when its task runs.
 */
package com.lenovo.lps.reaper.sdk.core;

import com.lenovo.lps.reaper.sdk.api.Event;

/** Data a listener tracks; made into an event when its task runs. */
public interface EventData {
  Event toEvent(String listener);
}
