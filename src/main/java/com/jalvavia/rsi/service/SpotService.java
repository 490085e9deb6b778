/*
 * Runs Wi-Fi based positioning against a remote server. checkAuth reads the API key and two flags
 * from manifest metadata, registers the device when no usable device UUID is stored, and then
 * starts a scan whose scanCompleteAvg result is uploaded as a visit request. Static state spans
 * service instances and callbacks: isRun (guarded by the transaction lock) is a busy flag that
 * every exit path clears, and the last scan and last location are kept for later comparison and
 * reading. locateOnce is a separate static path that takes one raw scan and reports coordinates to
 * the caller's receiver.
 */
package com.jalvavia.rsi.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.jalvavia.rsi.base.AppPreferences;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GoogleApiAvailability;
import com.jalvavia.device.wifi.Wifi;
import com.jalvavia.device.wifi.WifiData;
import com.jalvavia.device.wifi.WifiListener;
import com.jalvavia.rsi.Setting;
import com.jalvavia.rsi.base.Prefs_;
import com.jalvavia.rsi.exception.AcceptableException;
import com.jalvavia.rsi.exception.RequiresUpgradeException;
import com.jalvavia.rsi.exception.SystemMaintenanceModeException;
import com.jalvavia.rsi.remote.Remote;
import com.jalvavia.rsi.remote.RemoteIntentService;
import com.jalvavia.rsi.remote.Response;
import com.jalvavia.rsi.support.Utils;
import com.jalvavia.rsi.util.EncryptionSHA512;
import com.jalvavia.rsi.vo.DeviceData;
import com.jalvavia.rsi.vo.LocateData;
import com.jalvavia.rsi.vo.LocateResultReceiver;
import com.jalvavia.rsi.vo.VisitData;
import com.jalvavia.rsi.vo.VisitDataV2;
import com.jalvavia.rsi.vo.enums.OsType;

import io.nlopez.smartlocation.location.providers.LocationGooglePlayServicesWithFallbackProvider;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class SpotService extends RemoteIntentService implements LocationListener {
    /**
     * Set in checkAuth and read by registDevice for the Play services check, so registDevice
     * relies on checkAuth having run first.
     */
    private static Context mAppContext;

    public static SpotService spotService;

    /**
     * Stays empty until getKeyString finds it; checkAuth stops when it is null or empty.
     */
    private static String mApiKey = "";
    private static String mServerVersion = "";
    private static WifiManager mWifiManager;
    /**
     * The last scan that was actually uploaded; null until the first upload, so the first
     * scanCompleteAvg result is never skipped.
     */
    private static List<WifiData> mLastWifiScan;
    /**
     * Set to true by locateOnce just before startScan and cleared by the first matching broadcast,
     * so one request triggers at most one locate.
     */
    private static Boolean mWifiScanningInWait = false;


    /**
     * JSON of the latest visit response, also persisted to prefs.lastResult.
     */
    public static String mLastLocation = "";
    /**
     * -1 means no similarity has been received; only visitRequest updates it, visitRequestV2 does
     * not.
     */
    public static float mLastLocationSimilarity = -1;
    /**
     * When true, checkAuth re-registers even if a device UUID is already stored.
     */
    public static boolean isForeground = false;
    /**
     * Both flags default to true and are overwritten from manifest metadata in checkAuth.
     */
    private boolean isRegistDeviceId = true;
    private boolean isRegistADID = true;

    /**
     * The most recently constructed instance is published in the static spotService.
     */
    public SpotService() {
        super("com.jalvavia.rsi.service.SpotService");
        spotService = this;
    }

    /**
     * Starts at 60, which no minute value (0 to 59) can equal, so the first registration attempt
     * always goes through.
     */
    static int lastTryMin = 60;
    private LocationGooglePlayServicesWithFallbackProvider mLocationProvider;
    public Prefs_ prefs;
    public VisitData.VisitResponse result;
    public VisitDataV2.VisitResponse resultV2;
    /**
     * Lock object behind getIsRun and setIsRun.
     */
    private static final Object transaction = new Object();
    public static boolean isRun = false;

    public static boolean getIsRun() {
        synchronized (transaction) {
            return isRun;
        }
    }

    public static void setIsRun(boolean value) {
        synchronized (transaction) {
            isRun = value;
        }
    }

    /**
     * Fails immediately when the stored device UUID is null, empty or "-1". Otherwise it registers
     * a one-shot receiver for scan results and network state changes, starts a scan, and later
     * hands the results to a LocateRequestTask.
     */
    public static synchronized void locateOnce(Context context, LocateResultReceiver locateResultReceiver) {
        AppPreferences prefManager = AppPreferences.getInstance(context);

        if (prefManager.getDeviceUuid() == null || "".equals(prefManager.getDeviceUuid()) || "-1".equals(prefManager.getDeviceUuid())) {
            locateResultReceiver.onFailure();
            return;
        }
        final String deviceUuid = prefManager.getDeviceUuid();

        IntentFilter intentFilter = new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);

        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                // Unregistering first makes the receiver fire at most once; a network state change
                // can also trigger it, in which case whatever results the manager currently holds
                // are used.
                c.unregisterReceiver(this);
                if (mWifiScanningInWait == false) return;
                mWifiScanningInWait = false;

                List<WifiData> wData = new ArrayList<>();
                for (ScanResult r : mWifiManager.getScanResults()) {
                    WifiData data = new WifiData();
                    data.setSsid(r.SSID);
                    data.setBssid(r.BSSID);
                    data.setCapabilities(r.capabilities);
                    data.setLevel(r.level);
                    data.setFrequency(r.frequency);
                    wData.add(data);
                }

                VisitData.VisitRequest visitData = new VisitData.VisitRequest();
                visitData.setWlanScanType("ONCE");
                visitData.setDeviceUuid(UUID.fromString(deviceUuid));
                visitData.setWlanDatas(wData);

                LocateRequestTask task = new LocateRequestTask();
                // The static remote from RemoteIntentService, made here when no SpotService_ has
                // been created yet.
                task.setRemote(getRemote(Utils.getVersion(), prefManager.getApiKey()));
                task.setLocateResultReceiver(locateResultReceiver);
                task.execute(visitData);
            }
        }, intentFilter);
        // Raised after the receiver is registered but before startScan, so the result broadcast
        // finds it true.
        mWifiScanningInWait = true;
        if (mWifiManager == null) mWifiManager = (WifiManager) context.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        mWifiManager.startScan();
    }

    /**
     * Returns at once while another run holds isRun; each early return below clears the flag so
     * later calls can proceed.
     */
    void checkAuth() {
        if (SpotService.getIsRun() == true) return;
        SpotService.setIsRun(true);
        mAppContext = getApplicationContext();
        ApplicationInfo appInfo;
        try {
            appInfo =
                    mAppContext.getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = appInfo.metaData;
            if (bundle != null) {
                // Bundle.getBoolean returns false for an absent key, so a metadata bundle lacking
                // these keys turns the flags off.
                isRegistADID = bundle.getBoolean("isRegistADID");
                isRegistDeviceId = appInfo.metaData.getBoolean("isRegistDeviceId");
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        Setting.getInstance().setRegistDeviceId(isRegistDeviceId);
        getKeyString();
        // mApiKey is null when the metadata has no key entry.
        if (mApiKey == null || "".equals(mApiKey)) {
            SpotService.setIsRun(false);
            return;
        }
        serverInit(Utils.getVersion(mServerVersion));
        remote.apiKey = mApiKey;
        // Registers when forced by isForeground or when the stored UUID is null, empty or "-1";
        // scanOnce follows either way.
        if (isForeground || prefs.deviceUuid().get() == null || "".equals(prefs.deviceUuid().get()) ||
                "-1".equals(prefs.deviceUuid().get().toString())) {
            registDevice();
        }
        scanOnce();
    }

    /**
     * Any lookup failure returns silently and leaves mApiKey and mServerVersion as they were.
     */
    void getKeyString() {
        try {
            ApplicationInfo appInfo =
                    getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo == null) return;
            Bundle bundle = appInfo.metaData;
            if (bundle == null) return;

            mApiKey = bundle.getString("com.jalvavia.rsi.key");
            mServerVersion = Setting.getInstance().getVersion();
        } catch (PackageManager.NameNotFoundException e) {
        } catch (NullPointerException e) {
        }
    }

    /**
     * Builds the registration request, sending Build.SERIAL as the identifier only when
     * isRegistDeviceId is set. With ADID enabled and Play services available (result 0 is
     * success), the ID is fetched on an AsyncTask and registration runs on a new thread; otherwise
     * it runs on the calling thread.
     */
    void registDevice() {
        try {
            String android_id = isRegistDeviceId ? Build.SERIAL : "";
            final DeviceData.DeviceRequest final_req = new DeviceData.DeviceRequest();
            if (!prefs.deviceUuid().get().equals("") && !"-1".equals(prefs.deviceUuid().get()))
                final_req.setDeviceUuid(UUID.fromString(prefs.deviceUuid().get()));
            final_req.setApiKey(mApiKey);
            final_req.setModel(Build.MODEL);
            final_req.setIdentifier(android_id);
            final_req.setAdid("");
            final_req.setOsType(OsType.ANDROID);
            final_req.setOsVersion(String.valueOf(Build.VERSION.RELEASE));

            if (isRegistADID &&
                    GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(mAppContext) == 0) {


                new AsyncTask<Void, Void, String>() {
                    @Override
                    protected String doInBackground(Void... params) {
                        // Any failure to get the info or its ID leaves adid null, which
                        // onPostExecute turns into "".
                        AdvertisingIdClient.Info adInfo = null;
                        try {


                            adInfo = AdvertisingIdClient.getAdvertisingIdInfo(getApplicationContext());
                        } catch (Exception exception) {

                        }

                        String adid = null;
                        try {
                            adid = adInfo.getId();
                        } catch (Exception e) {

                        }
                        return adid;
                    }

                    @Override
                    protected void onPostExecute(String adid) {
                        if (adid == null)
                            adid = "";
                        final_req.setAdid(adid);
                        // onPostExecute runs on the main thread, and requestRegistDevice does
                        // network I/O, so it is moved to a worker thread.
                        new Thread() {
                            public void run() {
                                long value = System.currentTimeMillis();
                                Date date = new Date(value);
                                // Only the minute field is compared: a try at 14:07 sets
                                // lastTryMin to 7, so another try at 14:07 is skipped, and so is
                                // one at 15:07.
                                String minute = new SimpleDateFormat("HH:mm").format(date);
                                String min[] = minute.split(":");
                                // Register at most once per minute value
                                if (Integer.parseInt(min[1]) != lastTryMin) {
                                    try {
                                        requestRegistDevice(final_req);
                                        lastTryMin = Integer.parseInt(min[1]);
                                    } catch (Exception e) {
                                        Log.d("com.example.checkin", "Exception 1 : " + e.getClass().getName());
                                    }
                                }
                                SpotService.setIsRun(false);
                            }
                        }.start();

                    }
                }.execute();
            } else {
                requestRegistDevice(final_req);
                SpotService.setIsRun(false);
            }
        } catch (RequiresUpgradeException e) {
            SpotService.setIsRun(false);
        } catch (SystemMaintenanceModeException e) {
            SpotService.setIsRun(false);
        } catch (AcceptableException e) {
            SpotService.setIsRun(false);
        } catch (Exception e) {
            SpotService.setIsRun(false);
        }
    }

    /**
     * When neither an ADID nor an identifier will be sent, the request carries shaId, the
     * EncryptionSHA512 result for Build.SERIAL.
     */
    void requestRegistDevice(DeviceData.DeviceRequest reqeust) {
        if (reqeust.getAdid().equals("") && reqeust.getIdentifier().equals("")) {
            EncryptionSHA512 enc = new EncryptionSHA512();
            reqeust.setShaId(enc.encrypt(Build.SERIAL));
        }

        Response<DeviceData> response =
                getRemote(Utils.getVersion(mServerVersion), mApiKey).registDevice(reqeust);

        // A null response leaves the stored UUID unchanged; isRun is then cleared by the caller.
        if (response == null) return;
        // The stored UUID is what visitRequest and visitRequestV2 later parse with
        // UUID.fromString.
        prefs.deviceUuid().put(response.getData().getDeviceUuid().toString());

        SpotService.setIsRun(false);
    }

    /**
     * Returns the server response directly, without storing any UUID or touching isRun.
     */
    public DeviceData.DeviceResponse requestRemoteRegistDevice(DeviceData.DeviceRequest req) {
        DeviceData.DeviceResponse resp =
                getRemote(Utils.getVersion(mServerVersion), mApiKey).registDevice(req);
        return resp;
    }

    /**
     * Starts a scan through Wifi; only scanCompleteAvg acts, the other callbacks are no-ops.
     */
    public void scanOnce() {
        try {
            Wifi wifi = Wifi.getInstance(getApplicationContext(), new WifiListener() {
                @Override
                public void scanComplete(List<WifiData> list) {
                }

                @Override
                public void detectAp(WifiData data) {

                }

                @Override
                public void scanCompleteAvg(List<WifiData> list) {
                    // Skip the upload when the scan is nearly the same as the previous one
                    if (mLastWifiScan != null) {
                        // At a ratio of 0.85 the upload is skipped; at 0.79 it is uploaded.
                        // mLastWifiScan is not replaced on a skip, so later scans are still
                        // compared with the last uploaded one.
                        double similarRatio = Utils.wifiSimilarity(mLastWifiScan, list);
                        if (similarRatio >= 0.8) {
                            Log.d("com.example.checkin",
                                    "NO MOVE PROCESS SKIP (Size " + list.size() + " Similar " +
                                            Double.parseDouble(String.format(Locale.US, "%.2f", similarRatio)) + ")");
                            SpotService.setIsRun(false);
                            return;
                        }
                    }
                    // A new ArrayList holds the list's current entries; visitRequestV2 keeps it
                    // as the baseline for the next comparison once the upload succeeds.
                    // In SpotService_ this call only queues background work, so isRun is cleared
                    // before the upload finishes.
                    visitRequestV2(new ArrayList<>(list));
                    SpotService.setIsRun(false);
                }
            });
            wifi.startScan();
        } catch (Exception e) {

            Log.d("com.example.checkin", "Exception 2 : " + e.getClass().getName());
            SpotService.setIsRun(false);
        }
    }

    /**
     * Sends the scan as a FIVE_MEDIAN visit request, then stores the response as JSON in prefs and
     * mLastLocation along with its similarity. Every exception is logged and swallowed.
     */
    void visitRequest(List<WifiData> wData) {
        try {
            VisitData.VisitRequest visitData = new VisitData.VisitRequest();
            visitData.setDeviceUuid(UUID.fromString(prefs.deviceUuid().get()));
            visitData.setWlanDatas(wData);
            visitData.setWlanScanType("FIVE_MEDIAN");
            result = getRemote(Utils.getVersion(mServerVersion), mApiKey).visitRequest(visitData);
            if (result == null || result.getData() == null) {
                Log.d("com.example.checkin", "Failed to get response");
                return;
            }

            // The whole response object is serialized, not just its data part.
            String loc = new ObjectMapper().writeValueAsString(result);
            prefs.lastResult().put(loc);
            mLastLocation = loc;

            if (result != null && result.getData().getSimilarity() != null) {
                mLastLocationSimilarity = result.getData().getSimilarity();
            }
        } catch (RequiresUpgradeException e) {
            Log.d("com.example.checkin", "Exception: RequiresUpgradeException");
        } catch (SystemMaintenanceModeException e) {
            Log.d("com.example.checkin", "Exception: SystemMaintenanceModeException");
        } catch (AcceptableException e) {
            Log.d("com.example.checkin", "Exception: AcceptableException");
        } catch (Exception e) {

            Log.d("com.example.checkin", "Exception 3 : " + e.getClass().getName());
        }
    }

    /**
     * Same flow as visitRequest with the V2 request and response types; the similarity is not
     * recorded.
     */
    void visitRequestV2(List<WifiData> wData) {
        try {
            VisitDataV2.VisitRequest visitData = new VisitDataV2.VisitRequest();
            visitData.setDeviceUuid(UUID.fromString(prefs.deviceUuid().get()));
            visitData.setWlanData(wData);
            visitData.setWlanScanType("FIVE_MEDIAN");
            resultV2 = getRemote(Utils.getVersion(mServerVersion), mApiKey).visitRequestV2(visitData);
            if (resultV2 == null || resultV2.getData() == null) {
                Log.d("com.example.checkin", "Failed to get response");
                return;
            }

            String loc = new ObjectMapper().writeValueAsString(resultV2);
            prefs.lastResult().put(loc);
            mLastLocation = loc;
            mLastWifiScan = wData;

        } catch (RequiresUpgradeException e) {
            Log.d("com.example.checkin", "Exception: RequiresUpgradeException");
        } catch (SystemMaintenanceModeException e) {
            Log.d("com.example.checkin", "Exception: SystemMaintenanceModeException");
        } catch (AcceptableException e) {
            Log.d("com.example.checkin", "Exception: AcceptableException");
        } catch (Exception e) {
            Log.d("com.example.checkin", "Exception 4: " + e.getClass().getName());
        }
    }

    /**
     * Left empty here; SpotService_ dispatches the actions.
     */
    @Override
    protected void onHandleIntent(Intent intent) {

    }

    /**
     * The LocationListener callbacks are all no-ops.
     */
    @Override
    public void onLocationChanged(Location location) {
    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {
    }

    @Override
    public void onProviderEnabled(String s) {
    }

    @Override
    public void onProviderDisabled(String s) {
    }

    /**
     * A static nested class holds no reference to the service; setRemote and
     * setLocateResultReceiver must be called before execute.
     */
    private static class LocateRequestTask extends AsyncTask<VisitData.VisitRequest, Void, LocateData> {
        private Exception exception;

        private LocateResultReceiver locateResultReceiver;
        private Remote remote;

        public void setLocateResultReceiver(LocateResultReceiver locateResultReceiver) {
            this.locateResultReceiver = locateResultReceiver;
        }

        public void setRemote(Remote remote) {
            this.remote = remote;
        }


        @Override
        protected LocateData doInBackground(VisitData.VisitRequest... params) {
            try {
                // Exceptions are kept in the field and reported as a null result, which
                // onPostExecute treats as failure.
                return remote.locateRequest(params[0]);
            } catch (Exception e) {
                exception = e;
                return null;
            }
        }

        @Override
        protected void onPostExecute(LocateData locateData) {
            if (locateData == null) {
                locateResultReceiver.onFailure();
                return;
            }
            // Only latitude and longitude are set, under the provider name "SpotProvider".
            Location location = new Location("SpotProvider");
            location.setLatitude(locateData.getData().getLatitude());
            location.setLongitude(locateData.getData().getLongitude());
            locateResultReceiver.onSuccess(location);
        }
    }
}
