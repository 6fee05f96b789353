/*
 * Callback for each message the server sends, given by title and content.
 */
package com.lenovo.lps.reaper.sdk.message;

/** Told of each message the server has for the app; called on the task thread. */
public interface OnMsgListener {
  void onMsg(String title, String content);
}
