/*
 * Android job that records the current location through LocationTracker each time it runs, then
 * schedules its own next run.
 */
package com.jalvavia.service;

import android.app.job.JobParameters;
import android.app.job.JobService;

import app.core.job.PlaceJobScheduler;
import app.locate.LocationTracker;

public class RealstepPlaceJobService extends JobService {
    private PlaceJobScheduler scheduler = PlaceJobScheduler.getInstance();
    @Override
    public boolean onStartJob(JobParameters params) {
        LocationTracker.getInstance(getApplicationContext()).traceLocation();
        scheduler.scheduleJob(getApplicationContext()); // reschedule the job
        // Returning false tells the system the work finished synchronously; onStopJob returning
        // true asks for a retry.
        return false;
    }
    @Override
    public boolean onStopJob(JobParameters params) {
        return true;
    }
}
