/*
 * On each alarm broadcast, flags that the receiver has run, then either hands work to the place
 * job scheduler on Android M and later, or re-arms the one-minute alarm and starts the spot
 * service's auth check on older versions.
 */
package com.jalvavia.rsi.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import app.core.job.PlaceJobScheduler;

import com.jalvavia.rsi.service.SpotService_;
import com.jalvavia.rsi.util.AlarmUtils;

public class AlarmOneMinuteBroadcaseReceiver extends BroadcastReceiver {
    private PlaceJobScheduler utility;
    /**
     * Static, so the flag is shared process-wide and stays true once any broadcast arrives.
     */
    public static boolean isLaunched = false;

    public AlarmOneMinuteBroadcaseReceiver() {
        utility = PlaceJobScheduler.getInstance();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        isLaunched = true;

        // Below M, the alarm is re-armed here on every broadcast before the service starts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            utility.scheduleJob(context);
        } else {
            AlarmUtils.getInstance().startOneMinuteAlarm(context);
            try {
                SpotService_.intent(context.getApplicationContext()).checkAuth().start();
            } catch (IllegalStateException e) {
                Log.d("com.example.checkin", "Failed to start background service");
            }
        }
    }

}
