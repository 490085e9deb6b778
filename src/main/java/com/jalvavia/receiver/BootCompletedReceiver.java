/*
 * A broadcast receiver whose only action is obtaining the PlaceJobScheduler singleton in its
 * constructor. onReceive ignores the intent.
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
    }
}
