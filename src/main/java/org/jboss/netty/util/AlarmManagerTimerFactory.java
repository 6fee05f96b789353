/*
 * Keeps one current AlarmManagerTimer: getNewAlarmManagerTimer builds and starts one and makes it
 * current, getAlarmManagerTimer returns it, null before creation or after destruction, and
 * destroyAlarmManagerTimer stops it, cancelling its alarms, then clears the field.
 */
package org.jboss.netty.util;

import android.content.Context;

import com.lenovo.lsf.push.log.PushLog;

public class AlarmManagerTimerFactory {

    private AlarmManagerTimer timer;

    // return null 由外部处理 NULLPOINT 问题
    public AlarmManagerTimer getAlarmManagerTimer(Context context) {
        return timer;
    }

    public AlarmManagerTimer getNewAlarmManagerTimer(Context context) {
        timer = new AlarmManagerTimer(context);
        timer.start();
        PushLog.log(context, PushLog.LEVEL.INFO,
                "AlarmManagerTimerFactory.getAlarmManagerTimer",
                "alarm manager timer has been initialized !!!");
        return timer;
    }

    public void destroyAlarmManagerTimer(Context context) {
        // With no timer held nothing happens, so repeated destroy calls are harmless.
        if(timer != null){
            timer.stop();
            timer = null;
            PushLog.log(context, PushLog.LEVEL.INFO,
                    "AlarmManagerTimerFactory.destroyAlarmManagerTimer",
                    "alarm manager timer has been destroyed  !!!");
        }
    }
}
