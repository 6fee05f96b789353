/*
 * newTimeout schedules a task and returns its handle. setAlarm and cancelAlarm manage a timeout's
 * alarm, and expire takes the request code of the alarm that fired.
 */
package org.jboss.netty.util;

import java.util.concurrent.TimeUnit;

/**
 * Timer of this netty fork: each timeout is an alarm with a request code, and the code's
 * delivery runs the timeout's task through expire(requestCode).
 */
public interface Timer {

    Timeout newTimeout(TimerTask task, long delay, TimeUnit unit);

    void expire(int requestCode);

    void setAlarm(Timeout timeout);

    void cancelAlarm(Timeout timeout);

    void start();

    void stop();
}
