/*
 * Static helpers: a sleep that ignores interruption, great-circle distance between two
 * coordinates, app version strings from settings or the package manager, and a Wi-Fi list
 * similarity score based on shared BSSIDs.
 */
package com.jalvavia.rsi.support;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.jalvavia.device.wifi.WifiData;
import com.jalvavia.rsi.Setting;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class Utils {
    public static void delayTime(long time) {
        try {
            // Any exception, including interruption, is ignored, so the call may return early
            // without the caller knowing.
            TimeUnit.MILLISECONDS.sleep(time);
        } catch (Exception e) {
        }
    }

    public static double distance(double lat1, double lon1, double lat2, double lon2, String unit) {

        double theta = lon1 - lon2;
        double dist = Math.sin(deg2rad(lat1)) * Math.sin(deg2rad(lat2)) + Math.cos(deg2rad(lat1)) * Math.cos(deg2rad(lat2)) * Math.cos(deg2rad(theta));
        // Rounding can push the cosine slightly past ±1 for identical or antipodal points, and
        // clamping keeps acos from returning NaN.
        dist = Math.acos(Math.max(-1.0, Math.min(1.0, dist)));
        dist = rad2deg(dist);
        // Degrees of arc times 60 gives nautical miles, and times 1.1515 gives statute miles; any
        // unit other than the two below leaves the result in miles.
        dist = dist * 60 * 1.1515;
        if ("kilometer".equals(unit)) {
            dist = dist * 1.609344;
        } else if ("meter".equals(unit)) {
            dist = dist * 1609.344;
        }

        return (dist);
    }

    public static String getVersion() {
        return Setting.getInstance().getVersion();
    }

    public static String getVersion(String v) {
        // Null or empty falls back to the version held in Setting.
        return v != null && !"".equals(v) ? v : getVersion();
    }

    public static String getVersion(Context context) {
        String version = "";
        PackageInfo pi = null;
        try {
            pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // Dots are dropped and the parts joined, so "1.2.3" becomes "123"; an unknown package
            // yields the empty string.
            String[] v = pi.versionName.split("\\.");
            for (int i = 0; i < v.length; i++) {
                version += v[i];
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return version;
    }

    public static double wifiSimilarity(List<WifiData> list1, List<WifiData> list2) {
        // 큰 리스트의 값을 작은 리스트와 비교하며 일치하는 갯수 카운트
        // 카운트 / 큰 리스트의 갯수가 일치율
        List<WifiData> checked = new ArrayList<>();
        List<WifiData> listSource = new ArrayList<>();
        // The larger list is iterated and divides the count, so matching only part of it scores
        // below 1.
        if (list1.size() >= list2.size()) {
            checked = new ArrayList<>(list1);
            listSource = new ArrayList<>(list2);
        } else {
            checked = new ArrayList<>(list2);
            listSource = new ArrayList<>(list1);
        }

        int cnt = 0;
        double rate = 0;
        for (WifiData data1 : checked) {
            for (WifiData data2 : listSource) {
                if (data1.getBssid().equals(data2.getBssid())) {
                    cnt++;
                    break;
                }
            }
        }
        if (cnt > 0) {
            // Rounded to two decimals: 3 matches out of 7 gives 0.4286, which times 100 rounds to
            // 43 and divides back to 0.43. With no matches, or empty lists, the rate stays 0 and
            // no division happens.
            rate = Math.round(((double) cnt / checked.size()) * 100);
            rate /= 100;
        }

        return rate;
    }

    //This function converts decimal degrees to radians
    private static double deg2rad(double deg) {
        return (deg * Math.PI / 180.0);
    }

    //This function converts radians to decimal degrees
    private static double rad2deg(double rad) {
        return (rad * 180 / Math.PI);
    }

}
