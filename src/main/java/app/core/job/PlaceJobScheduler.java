/*
 * Schedules RealstepPlaceJobService, the API 23+ loop of the Realstep SDK: a one-shot job after the
 * loop time (Realstep.setLoopTime) that schedules itself again when it runs. One fixed job id, so
 * the calls from Realstep.init, the alarm receiver, the boot receiver and the job itself replace
 * the pending job instead of adding one. Persisted, so it survives a reboot.
 */
package app.core.job;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;

import com.jalvavia.rsi.util.AlarmUtils;
import com.jalvavia.service.RealstepPlaceJobService;

public class PlaceJobScheduler {
    public static final int JOB_ID = 0x52534931;

    private static PlaceJobScheduler instance;

    public static synchronized PlaceJobScheduler getInstance() {
        if (instance == null) {
            instance = new PlaceJobScheduler();
        }
        return instance;
    }

    /**
     * Does nothing below API 23, where the one-minute alarm drives SpotService instead.
     */
    public void scheduleJob(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return;
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (jobScheduler == null) return;
        jobScheduler.schedule(new JobInfo.Builder(JOB_ID, new ComponentName(context, RealstepPlaceJobService.class))
                .setMinimumLatency(AlarmUtils.getInstance().getLoopTime())
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setPersisted(true)
                .build());
    }
}
