/*
 * A broadcast receiver that obtains the PlaceJobScheduler singleton in its constructor and schedules
 * the place job again when the device has booted.
 */
package com.jalvavia.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.core.job.PlaceJobScheduler;

public class BootCompletedReceiver extends BroadcastReceiver {
    public BootCompletedReceiver() {
        PlaceJobScheduler.getInstance();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        PlaceJobScheduler.getInstance().scheduleJob(context);
    }
}
