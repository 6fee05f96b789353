/*
 * Implements Timer with the Android AlarmManager, so timeouts fire as RTC_WAKEUP alarms even while
 * the device sleeps. newTimeout turns a delay into a wall-clock deadline, gives the timeout a
 * request code and a PendingIntent to PushService carrying that code; setAlarm records the timeout
 * in timeOutMap under the code and schedules the alarm. expire(requestCode) removes the matching
 * timeout and runs its task. cancel and stop undo both the alarm and the map entry.
 */
package org.jboss.netty.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lenovo.lsf.push.log.PushLog;
import com.lenovo.lsf.push.service.PushIntentAware;
import com.lenovo.lsf.push.service.PushService;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.jboss.netty.logging.InternalLogger;
import org.jboss.netty.logging.InternalLoggerFactory;

public class AlarmManagerTimer implements Timer {

    final InternalLogger logger = InternalLoggerFactory
            .getInstance(AlarmManagerTimer.class);

    private AlarmManager alarmMgr;
    /**
     * Maps boxed request code to its live Timeout; the same code is the PendingIntent request
     * code, so it is the one key tying a fired alarm back to its task.
     */
    private HashMap timeOutMap;
    /**
     * Static, so each new instance overwrites it and every instance, older ones included, logs and
     * builds intents with the latest context.
     */
    private static Context context;
    // 请求码,标识闹钟
    private static AtomicInteger requstCode = new AtomicInteger(0);

    private final int MAX_TIMER = 256;

    public AlarmManagerTimer(Context ctx) {
        context = ctx;
        alarmMgr = (AlarmManager) ctx
                .getSystemService(Context.ALARM_SERVICE);
        timeOutMap = new HashMap();
    }

    /**
     * With FLAG_UPDATE_CURRENT and the request code as PendingIntent identity, a later timeout
     * reusing a code updates the earlier pending intent rather than making a second one.
     */
    private PendingIntent getPendingIntent(Context ctx, Timeout timeOut) {
        Intent intent = PushService.newIntent(ctx,
                "com.lenovo.lsf.intent.internal.ALARM_TIMER_SERVICE");
        intent = PushIntentAware.awareIntent(ctx, intent);
        // 准备好参数 请求码
        Bundle bundle = new Bundle();
        bundle.putInt("requestCode", timeOut.getRequestCode());
        // 包含参数
        intent.putExtras(bundle);
        return PendingIntent.getService(ctx, timeOut.getRequestCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    public Timeout newTimeout(TimerTask task, long delay, TimeUnit unit) {
        final long currentTime = System.currentTimeMillis();
        final long delayMillis = unit.toMillis(delay);
        // Deadline is absolute wall-clock time as RTC_WAKEUP needs, e.g. 30 SECONDS at currentTime
        // 1000000 gives 1030000.
        final long deadline = currentTime + delayMillis;
        final int requestCode = getRequestCode();
        PushLog.log(context, PushLog.LEVEL.INFO,
                "AlarmManagerTimer.newTimeout", "delay:" + delayMillis
                        + "ms, currentTime:" + currentTime + "ms, triggerAtTime:"
                        + deadline + "ms");
        AlarmManagerTimeout timeOut = new AlarmManagerTimeout(task, deadline, requestCode);
        timeOut.setPendIntent(getPendingIntent(AlarmManagerTimer.context, timeOut));
        setAlarm(timeOut);
        return timeOut;
    }

    @Override
    public void expire(int requestCode) {
        // Removing before running means a code is handled once; an unknown or already cancelled
        // code finds nothing and is ignored.
        Object obj = timeOutMap.remove(requestCode);
        if (obj != null) {
            PushLog.log(AlarmManagerTimer.context, PushLog.LEVEL.INFO,
                    "AlarmManagerTimer.expire", "requestCode:" + requestCode + " has been expired !!!");
            ((Timeout) obj).expire(AlarmManagerTimer.context);
        }
    }

    @Override
    public void setAlarm(Timeout timeOut) {
        timeOutMap.put(timeOut.getRequestCode(), timeOut);
        PushLog.log(AlarmManagerTimer.context, PushLog.LEVEL.INFO,
                "AlarmManagerTimer.setAlarm", "RTC_WAKEUP added, deadline:"
                        + timeOut.getDeadline() + ", requestCode:"
                        + timeOut.getRequestCode() + " !!!");
        PendingIntent pendIntent = timeOut.getPendIntent();
        alarmMgr.set(AlarmManager.RTC_WAKEUP, timeOut.getDeadline(),
                pendIntent);
    }

    @Override
    public void cancelAlarm(Timeout timeOut) {
        // Only the system alarm is cancelled; callers such as cancel and stop remove the map entry
        // themselves.
        alarmMgr.cancel(timeOut.getPendIntent());
    }

    @Override
    public void start() {
    }

    @Override
    public void stop() {
        // Cancels every pending alarm, then empties the map; the timeouts' own state stays
        // ST_INIT, so they still report not cancelled.
        for (Iterator iter = timeOutMap.entrySet().iterator(); iter.hasNext();) {
            Map.Entry entry = (Map.Entry) iter.next();
            Timeout timeOut = (Timeout) entry.getValue();
            this.cancelAlarm(timeOut);
        }
        timeOutMap.clear();
    }

    /**
     * Codes run from 0 through 256 (MAX_TIMER inclusive) and then restart at 0, so only codes in
     * that range ever exist, and no code comes twice in a row.
     */
    public int getRequestCode() {
        // requstCode is static, so all instances draw from one shared sequence.
        int requestCode = requstCode.getAndIncrement();
        if (requestCode > MAX_TIMER) {
            requestCode = 0;
            requstCode = new AtomicInteger(1);
        }
        return requestCode;
    }

    private final class AlarmManagerTimeout implements Timeout {

        private static final int ST_INIT = 0;
        private static final int ST_CANCELLED = 1;
        private static final int ST_EXPIRED = 2;
        private final TimerTask task;
        final long deadline;
        private int requestCode = 0;
        private PendingIntent pendIntent;
        private final AtomicInteger state = new AtomicInteger(ST_INIT);

        AlarmManagerTimeout(TimerTask task, long deadline, int requestCode) {
            this.task = task;
            this.deadline = deadline;
            this.requestCode = requestCode;
        }

        @Override
        public long getDeadline() {
            return deadline;
        }

        @Override
        public int getRequestCode() {
            return requestCode;
        }

        public void setRequestCode(int requestCode) {
            this.requestCode = requestCode;
        }
        
        @Override
        public PendingIntent getPendIntent() {
            return pendIntent;
        }

        public void setPendIntent(PendingIntent pendIntent) {
            this.pendIntent = pendIntent;
        }

        @Override
        public Timer getTimer() {
            return AlarmManagerTimer.this;
        }

        @Override
        public TimerTask getTask() {
            return task;
        }

        @Override
        public void cancel() {
            // compareAndSet lets only the first cancel proceed; later calls return at once without
            // touching the alarm or the map.
            if (!state.compareAndSet(ST_INIT, ST_CANCELLED)) {
                return;
            }
            cancelAlarm(this);
            timeOutMap.remove(requestCode);
        }

        @Override
        public boolean isCancelled() {
            return state.get() == ST_CANCELLED;
        }

        @Override
        public boolean isExpired() {
            // True once state leaves ST_INIT; in the code shown only cancel moves it, to
            // ST_CANCELLED.
            return state.get() != ST_INIT;
        }

        @Override
        public void expire(Context ctx) {
            PushLog.log(ctx, PushLog.LEVEL.INFO,
                    "AlarmManagerTimeout.expire", "Timeout stat:" + state.get());
            try {
                PushLog.log(ctx, PushLog.LEVEL.INFO,
                        "AlarmManagerTimeout.expire", "Task Begin To Run ... !!!");
                task.run(this, ctx);
            } catch (Throwable t) {
                logger.warn("An exception was thrown by "
                        + TimerTask.class.getSimpleName() + '.', t);
            }
        }

        @Override
        public String toString() {
            long currentTime = System.currentTimeMillis();
            // The sign of remaining picks the wording, e.g. a deadline 1500 ms ahead prints "1500
            // ms later", one 200 ms past prints "200 ms ago".
            long remaining = deadline - currentTime;

            StringBuilder buf = new StringBuilder(192);
            buf.append(getClass().getSimpleName());
            buf.append('(');
            buf.append("deadline: ");
            if (remaining > 0) {
                buf.append(remaining);
                buf.append(" ms later, ");
            } else if (remaining < 0) {
                buf.append(-remaining);
                buf.append(" ms ago, ");
            } else {
                buf.append("now, ");
            }
            if (isCancelled()) {
                buf.append(", cancelled");
            }
            return buf.append(')').toString();
        }
    }
}
