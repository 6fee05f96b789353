/*
 * Handle to one scheduled task. Callers use it to check or cancel the task, and the Timer reads
 * its request code and pending intent.
 */
package org.jboss.netty.util;

import android.app.PendingIntent;
import android.content.Context;

/**
 * A task scheduled on a Timer, carried by the pending intent of its alarm.
 */
public interface Timeout {

    Timer getTimer();

    TimerTask getTask();

    boolean isExpired();

    boolean isCancelled();

    void cancel();

    long getDeadline();

    int getRequestCode();

    PendingIntent getPendIntent();

    void expire(Context ctx);
}
