/*
 * Records an uncaught exception through AnalyticsTracker at level 0, which saves the event
 * synchronously. It then passes the same thread and throwable to the handler that was the default
 * when this one was installed, so that handler's behaviour still runs.
 */
package com.lenovo.lps.reaper.sdk;

final class UncaughtHandler
        implements Thread.UncaughtExceptionHandler
{
    private AnalyticsTracker tracker;
    private Thread.UncaughtExceptionHandler defaultHandler;

    UncaughtHandler(AnalyticsTracker tracker, Thread.UncaughtExceptionHandler defaultHandler)
    {
        this.tracker = tracker;
        this.defaultHandler = defaultHandler;
    }

    @Override
    public final void uncaughtException(Thread thread, Throwable throwable) {
        AnalyticsTracker.trackThrowableStatic(this.tracker, throwable, 0);
        this.defaultHandler.uncaughtException(thread, throwable);
    }
}
