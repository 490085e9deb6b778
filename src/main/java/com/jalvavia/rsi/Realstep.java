/*
 * Static entry point for the location library. init stores the context and copies the API key from
 * manifest meta-data into AppPreferences when no key is saved. It then starts background location
 * work: through PlaceJobScheduler on API 23 and later, or on older systems by starting SpotService
 * with checkAuth and a one-minute alarm. getLastLocation and getLastVisitData parse the JSON text
 * cached in SpotService.mLastLocation. requestLocate picks SpotService or LocationTracker for a
 * single fix.
 */
package com.jalvavia.rsi;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import app.core.job.PlaceJobScheduler;
import app.locate.LocationTracker;
import com.jalvavia.rsi.base.AppPreferences;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.jalvavia.auth.GetUserResult;
import com.jalvavia.auth.RealstepAuth;
import com.jalvavia.rsi.receiver.AlarmOneMinuteBroadcaseReceiver;
import com.jalvavia.rsi.remote.Response;
import com.jalvavia.rsi.service.SpotService;
import com.jalvavia.rsi.service.SpotService_;
import com.jalvavia.rsi.util.AlarmUtils;
import com.jalvavia.rsi.vo.LocateResultReceiver;
import com.jalvavia.rsi.vo.SpotData;
import com.jalvavia.rsi.vo.VisitData;

import lombok.SneakyThrows;

/**
 *     Entry point of the location library.
 */

public class Realstep {

    /**
     * Assigned only in the pre-API-23 branch of init, because the newer branch returns before
     * reaching that line.
     */
    private static CheckInListener checkInListener;

    public static Context initContext;
    /**
     * Replaced by the manifest value only when the stored key is empty; otherwise it keeps its
     * initial value.
     */
    public static String apiKey = "";

    /**
     * Reads the result of the current user.
     */
    public static void configure() {
        GetUserResult getUserResult =  (GetUserResult)RealstepAuth.getInstance().getCurrentUser().getUserResponse().getResult();
    }

    /**
     * Initializes the SDK
     *
     * @param context the host app's context
     */
    public static void init(Context context) {
        // Passes a null listener, so calls through this public method store no CheckInListener.
        Realstep.init(context, null);
    }

    private static void init(Context context, CheckInListener listener) {
        Log.d("com.example.checkin", "tester Realstep init");

        initContext = context;
        // A key already saved in AppPreferences is kept, and the manifest is not read again on
        // later launches.
        if (AppPreferences.getInstance(context).getApiKey().equals("")) {
            apiKey = getApiKeyFromManifest(context);

            AppPreferences.getInstance(context).setApiKey(apiKey);
            Log.d("com.example.checkin", "apiKey set!!!!!!!!");
        }

        // From API 23 on, scheduling is handed to PlaceJobScheduler and the method returns early.
        // This skips the service start, the alarm and the listener assignment below.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if(!AlarmOneMinuteBroadcaseReceiver.isLaunched) {

                Log.d("com.example.checkin", "tester Realstep init");
            }

            PlaceJobScheduler placeJobScheduler = PlaceJobScheduler.getInstance();
            placeJobScheduler.scheduleJob(context);
            return;
        }

        SpotService.isForeground = true;

        // A NullPointerException while building or starting the service intent is printed and
        // swallowed, so init still goes on to the alarm setup.
        try {
            SpotService_.intent(context.getApplicationContext())
                    .checkAuth()
                    .start();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        if(!AlarmOneMinuteBroadcaseReceiver.isLaunched)
            AlarmUtils.getInstance().startOneMinuteAlarm(context);

        Realstep.checkInListener = listener;
    }

    /**
     * Get Last Location
     *
     * @return SpotData
     */
    @SneakyThrows
    public static SpotData getLastLocation(Context context) {
        // An empty cache means no result yet and gives null. Jackson parses the text as
        // VisitData.VisitResponse, and @SneakyThrows lets a parse IOException escape unchecked. A
        // response without data also gives null.
        if(SpotService.mLastLocation.equals("")) {
            return null;
        }

        ObjectMapper mapper = new ObjectMapper();
        Response response = mapper.readValue(SpotService.mLastLocation, VisitData.VisitResponse.class);
        if(response == null || response.getData() == null) return null;

        return ((VisitData) response.getData()).getSpot();
    }

    /**
     * Get Last Visit Data
     *
     * @return VisitData
     */
    @SneakyThrows
    public static VisitData getLastVisitData() {
        // Same parsing as getLastLocation, but returns the whole VisitData rather than its spot;
        // this is null when the response carries no data.
        if("".equals(SpotService.mLastLocation)) {
            return null;
        }

        ObjectMapper mapper = new ObjectMapper();
        Response response = mapper.readValue(SpotService.mLastLocation, VisitData.VisitResponse.class);
        if(response == null) return null;

        return (VisitData) response.getData();
    }

    /**
     * Requests a single location fix.
     *
     * @param context the host app's context
     * @param locateResultReceiver receives the result of the request
     */
    public static void requestLocate(Context context, LocateResultReceiver locateResultReceiver) {
        // Below API 23, or once the one-minute alarm receiver has launched, the fix comes from
        // SpotService. Otherwise LocationTracker serves it, which matches the API 23+ path of init
        // that never starts the service.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M || AlarmOneMinuteBroadcaseReceiver.isLaunched) {
            SpotService.locateOnce(context, locateResultReceiver);
            return;
        }

        LocationTracker tracker = LocationTracker.getInstance(context);
        tracker.locateOnce(context, locateResultReceiver);
    }

    /**
     * Reads the com.jalvavia.rsi.key entry from the application's manifest meta-data. It returns
     * null when there is no meta-data bundle or no such entry, and also on any exception, which is
     * logged.
     */
    private static String getApiKeyFromManifest(Context context) {
        String apiKey = null;

        try {
            String packageName = context.getPackageName();
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo app = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);

            Bundle appMetaData = app.metaData;
            if (appMetaData != null) {
                apiKey = appMetaData.getString("com.jalvavia.rsi.key");
            }
        } catch (Exception e) {
            // Catch exception but continue with null apiKey
            Log.d("com.example.checkin", "Caught non-fatal exception while retrieving apiKey: " + e);
        }

        return apiKey;
    }

    /**
     * Sets the loop time of the alarm; values of 0 or less are ignored.
     */
    public static void setLoopTime(int loopTime) {
        if(loopTime <= 0) return;

        AlarmUtils.getInstance().setLoopTime(loopTime);
    }

}
