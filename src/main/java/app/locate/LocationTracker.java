/*
 * The API 23+ side of the Realstep SDK, run without SpotService. traceLocation is the job's
 * periodic work, the same as SpotService.checkAuth: register the device when no uuid is stored, a
 * five-scan Wi-Fi burst, the V2 check-in unless the scan is at least 0.8 similar to the last one
 * uploaded, and the answer kept as the last location (prefs lastResult and SpotService.mLastLocation).
 * locateOnce takes one scan, posts it to /api/visit/locate and answers on the main thread. Network
 * work runs on one background thread, in order.
 */
package app.locate;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.jalvavia.device.wifi.Wifi;
import com.jalvavia.device.wifi.WifiData;
import com.jalvavia.device.wifi.WifiListener;
import com.jalvavia.rsi.Setting;
import com.jalvavia.rsi.base.Prefs_;
import com.jalvavia.rsi.remote.Remote;
import com.jalvavia.rsi.remote.RemoteIntentService;
import com.jalvavia.rsi.remote.Remote_;
import com.jalvavia.rsi.service.SpotService;
import com.jalvavia.rsi.support.Utils;
import com.jalvavia.rsi.util.EncryptionSHA512;
import com.jalvavia.rsi.vo.DeviceData;
import com.jalvavia.rsi.vo.LocateData;
import com.jalvavia.rsi.vo.LocateResultReceiver;
import com.jalvavia.rsi.vo.VisitData;
import com.jalvavia.rsi.vo.VisitDataV2;
import com.jalvavia.rsi.vo.enums.OsType;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LocationTracker {
    private static final String TAG = "com.example.checkin";
    private static final ExecutorService worker = Executors.newSingleThreadExecutor();
    private static LocationTracker instance;
    /**
     * The last scan uploaded; a new scan this similar to it is not uploaded.
     */
    private static List<WifiData> lastUpload;

    private Context context;
    private final Handler main = new Handler(Looper.getMainLooper());

    public static synchronized LocationTracker getInstance(Context context) {
        if (instance == null) {
            instance = new LocationTracker();
        }
        instance.context = context.getApplicationContext();
        return instance;
    }

    public void traceLocation() {
        final Context ctx = context;
        Wifi.getInstance(ctx, new Listener() {
            @Override
            public void scanCompleteAvg(final List<WifiData> list) {
                worker.execute(new Runnable() {
                    @Override
                    public void run() {
                        checkIn(ctx, list);
                    }
                });
            }
        }).startScan();
    }

    public void locateOnce(Context context, final LocateResultReceiver receiver) {
        final Context ctx = context.getApplicationContext();
        Wifi.getInstance(ctx, new Listener() {
            @Override
            public void scanCompleteAvg(final List<WifiData> list) {
                worker.execute(new Runnable() {
                    @Override
                    public void run() {
                        final Location location = locate(ctx, list);
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                if (location == null) receiver.onFailure();
                                else receiver.onSuccess(location);
                            }
                        });
                    }
                });
            }
        }).startScan(1);
    }

    private void checkIn(Context ctx, List<WifiData> scan) {
        try {
            if (scan.isEmpty()) return;
            if (lastUpload != null && Utils.wifiSimilarity(lastUpload, scan) >= 0.8) {
                Log.d(TAG, "NO MOVE PROCESS SKIP (Size " + scan.size() + ")");
                return;
            }
            Prefs_ prefs = new Prefs_(ctx);
            String deviceUuid = deviceUuid(ctx, prefs);
            if (deviceUuid == null) return;

            VisitDataV2.VisitRequest req = new VisitDataV2.VisitRequest();
            req.setDeviceUuid(UUID.fromString(deviceUuid));
            req.setWlanData(scan);
            req.setWlanScanType("FIVE_MEDIAN");
            VisitDataV2.VisitResponse res = remote(prefs).visitRequestV2(req);
            if (res == null || res.getData() == null) return;

            lastUpload = new ArrayList<>(scan);
            String loc = new ObjectMapper().writeValueAsString(res);
            prefs.lastResult().put(loc);
            SpotService.mLastLocation = loc;
        } catch (Exception e) {
            Log.d(TAG, "traceLocation: " + e.getClass().getName());
        }
    }

    private Location locate(Context ctx, List<WifiData> scan) {
        try {
            Prefs_ prefs = new Prefs_(ctx);
            String deviceUuid = deviceUuid(ctx, prefs);
            if (deviceUuid == null || scan.isEmpty()) return null;

            VisitData.VisitRequest req = new VisitData.VisitRequest();
            req.setDeviceUuid(UUID.fromString(deviceUuid));
            req.setWlanDatas(scan);
            req.setWlanScanType("ONCE");
            LocateData res = remote(prefs).locateRequest(req);
            if (res == null || res.getData() == null) return null;

            Location location = new Location("SpotProvider");
            location.setLatitude(res.getData().getLatitude());
            location.setLongitude(res.getData().getLongitude());
            return location;
        } catch (Exception e) {
            Log.d(TAG, "locateOnce: " + e.getClass().getName());
            return null;
        }
    }

    /**
     * The stored device uuid, registering the device first when there is none; null on failure.
     */
    private String deviceUuid(Context ctx, Prefs_ prefs) throws Exception {
        String uuid = prefs.deviceUuid().get();
        if (!"".equals(uuid) && !"-1".equals(uuid)) return uuid;
        if ("".equals(prefs.apiKey().get())) return null;

        Bundle meta = ctx.getPackageManager()
                .getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA).metaData;
        boolean registDeviceId = meta != null && meta.getBoolean("isRegistDeviceId");
        boolean registAdid = meta != null && meta.getBoolean("isRegistADID");
        Setting.getInstance().setRegistDeviceId(registDeviceId);

        DeviceData.DeviceRequest req = new DeviceData.DeviceRequest();
        req.setApiKey(prefs.apiKey().get());
        req.setModel(Build.MODEL);
        req.setIdentifier(registDeviceId ? Build.SERIAL : "");
        req.setAdid(registAdid ? adid(ctx) : "");
        req.setOsType(OsType.ANDROID);
        req.setOsVersion(String.valueOf(Build.VERSION.RELEASE));
        if ("".equals(req.getAdid()) && "".equals(req.getIdentifier())) {
            req.setShaId(new EncryptionSHA512().encrypt(Build.SERIAL));
        }
        DeviceData.DeviceResponse res = remote(prefs).registDevice(req);
        if (res == null || res.getData() == null || res.getData().getDeviceUuid() == null) return null;

        uuid = res.getData().getDeviceUuid().toString();
        prefs.deviceUuid().put(uuid);
        return uuid;
    }

    private static String adid(Context ctx) {
        try {
            String id = AdvertisingIdClient.getAdvertisingIdInfo(ctx).getId();
            return id == null ? "" : id;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The shared REST client, made and pointed at the server here when no SpotService has done it.
     */
    private Remote remote(Prefs_ prefs) {
        if (RemoteIntentService.remote == null) RemoteIntentService.remote = Remote_.getInstance_(context);
        RemoteIntentService.serverInit(Setting.getInstance().getVersion());
        RemoteIntentService.remote.apiKey = prefs.apiKey().get();
        return RemoteIntentService.remote;
    }

    private abstract static class Listener implements WifiListener {
        @Override
        public void scanComplete(List<WifiData> apList) {
        }

        @Override
        public void detectAp(WifiData wifiData) {
        }
    }
}
