/*
 * Schedules a single wake-up broadcast to AlarmOneMinuteBroadcaseReceiver a set delay from now,
 * through a lazily created shared instance whose loopTime holds that delay. startOneMinuteAlarm
 * builds the intent, and startAlarm picks the most precise AlarmManager call the device's API
 * level allows.
 */
package com.jalvavia.rsi.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.jalvavia.rsi.receiver.AlarmOneMinuteBroadcaseReceiver;

public class AlarmUtils {
    private static AlarmUtils instance = null;
    //1분 예약 알림. 단위 밀리세컨
    private int loopTime = 1 * 60 * 1000;

    public static AlarmUtils getInstance() {
        if (null == instance) {
            instance = new AlarmUtils();
        }
        return instance;
    }

    private void startAlarm(Context context, PendingIntent pendingIntent, int time) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        int currentApiVersion = Build.VERSION.SDK_INT;
        // From M, exact alarms that also fire in Doze idle are used; from KitKat, setExact is used
        // because plain set is inexact there; older versions use set, which is exact on them.
        if (currentApiVersion >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(
                    AlarmManager.RTC_WAKEUP,
                    System.currentTimeMillis() + time,
                    pendingIntent);
        } else if (currentApiVersion >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(
                    AlarmManager.RTC_WAKEUP,
                    System.currentTimeMillis() + time,
                    pendingIntent);
        } else {
            alarmManager.set(
                    AlarmManager.RTC_WAKEUP,
                    System.currentTimeMillis() + time,
                    pendingIntent);
        }
    }

    public int getLoopTime() {
        return loopTime;
    }

    public void setLoopTime(int loopTime) {
        this.loopTime = loopTime;
    }

    public void startOneMinuteAlarm(Context context) {
        // The same request code and intent each time yield a matching PendingIntent, so a new call
        // replaces any pending alarm rather than adding one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
                new Intent(context, AlarmOneMinuteBroadcaseReceiver.class), 0);
        startAlarm(context, pendingIntent, loopTime);
    }
}
