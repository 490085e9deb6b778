/*
 * A burst of Wi-Fi scans (five unless told otherwise). Each scan is reported through scanComplete
 * and detectAp; when the burst is done, scanCompleteAvg gets one WifiData per BSSID with the median
 * of its levels over the scans. A scan the system refuses (throttled, Wi-Fi off) or that does not
 * answer within SCAN_TIMEOUT reads the results the system already holds. Each getInstance call
 * makes a new burst, so overlapping callers keep their own listener.
 */
package com.jalvavia.device.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Wifi {
    public static final int SCAN_COUNT = 5;
    private static final long SCAN_TIMEOUT = 15000;

    private final Context context;
    private final WifiListener listener;
    private final WifiManager wifiManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<List<WifiData>> scans = new ArrayList<>();
    private int count = SCAN_COUNT;
    private boolean done = false;

    private Wifi(Context context, WifiListener listener) {
        this.context = context;
        this.listener = listener;
        this.wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }

    public static Wifi getInstance(Context context, WifiListener listener) {
        return new Wifi(context.getApplicationContext(), listener);
    }

    public void startScan() {
        startScan(SCAN_COUNT);
    }

    public void startScan(int count) {
        this.count = Math.max(1, count);
        context.registerReceiver(receiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        handler.post(new Runnable() {
            @Override
            public void run() {
                next();
            }
        });
    }

    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            scanned();
        }
    };

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            scanned();
        }
    };

    private void next() {
        boolean started = false;
        try {
            started = wifiManager != null && wifiManager.startScan();
        } catch (SecurityException e) {
        }
        if (started) {
            handler.postDelayed(timeout, SCAN_TIMEOUT);
        } else {
            scanned();
        }
    }

    private void scanned() {
        if (done) return;
        handler.removeCallbacks(timeout);
        List<WifiData> list = results();
        scans.add(list);
        listener.scanComplete(list);
        for (WifiData data : list) {
            listener.detectAp(data);
        }
        if (scans.size() < count) {
            next();
            return;
        }
        done = true;
        context.unregisterReceiver(receiver);
        listener.scanCompleteAvg(median(scans));
    }

    private List<WifiData> results() {
        List<WifiData> list = new ArrayList<>();
        List<ScanResult> results = null;
        try {
            if (wifiManager != null) results = wifiManager.getScanResults();
        } catch (SecurityException e) {
        }
        if (results == null) return list;
        for (ScanResult r : results) {
            WifiData data = new WifiData();
            data.setSsid(r.SSID);
            data.setBssid(r.BSSID);
            data.setCapabilities(r.capabilities);
            data.setLevel(r.level);
            data.setFrequency(r.frequency);
            list.add(data);
        }
        return list;
    }

    /**
     * One entry per BSSID, taken from its first sighting, with the median of its levels.
     */
    static List<WifiData> median(List<List<WifiData>> scans) {
        Map<String, List<WifiData>> byBssid = new LinkedHashMap<>();
        for (List<WifiData> scan : scans) {
            for (WifiData data : scan) {
                List<WifiData> seen = byBssid.get(data.getBssid());
                if (seen == null) byBssid.put(data.getBssid(), seen = new ArrayList<>());
                seen.add(data);
            }
        }
        List<WifiData> result = new ArrayList<>();
        for (List<WifiData> seen : byBssid.values()) {
            List<Integer> levels = new ArrayList<>();
            for (WifiData data : seen) levels.add(data.getLevel());
            WifiData first = seen.get(0);
            WifiData data = new WifiData();
            data.setSsid(first.getSsid());
            data.setBssid(first.getBssid());
            data.setCapabilities(first.getCapabilities());
            data.setFrequency(first.getFrequency());
            data.setLevel(medianLevel(levels));
            result.add(data);
        }
        return result;
    }

    /** The median of the signal levels seen for one access point, the mean of the middle two for an even count. */
    public static int medianLevel(List<Integer> levels) {
        List<Integer> sorted = new ArrayList<>(levels);
        Collections.sort(sorted);
        int n = sorted.size();
        return n % 2 == 1 ? sorted.get(n / 2) : (sorted.get(n / 2 - 1) + sorted.get(n / 2)) / 2;
    }
}
