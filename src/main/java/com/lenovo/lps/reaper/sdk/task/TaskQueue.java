/*
 * Runs tasks on three single-thread executors. Tasks on one queue run one at a time in submission
 * order, while the three queues run side by side.
 */
package com.lenovo.lps.reaper.sdk.task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Three queues, each running its tasks one after another on its own thread: 0 session, config
 * and device info; 1 saving events; 2 uploads.
 */
public final class TaskQueue {
  private static final TaskQueue INSTANCE = new TaskQueue();

  private final ExecutorService[] queues = new ExecutorService[] {
      Executors.newSingleThreadExecutor(), Executors.newSingleThreadExecutor(), Executors.newSingleThreadExecutor() };

  private TaskQueue() {
  }

  public static TaskQueue getInstance() {
    return INSTANCE;
  }

  public void submit(int queue, Runnable task) {
    // The queue number must be 0, 1 or 2. The returned Future is dropped, so an exception thrown
    // by a task goes unreported.
    queues[queue].submit(task);
  }
}
