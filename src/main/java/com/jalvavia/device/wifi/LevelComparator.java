/*
 * Orders WifiData by signal level, strongest first, for sorting scan results.
 */
package com.jalvavia.device.wifi;

import java.util.Comparator;

public class LevelComparator implements Comparator<WifiData> {
    public LevelComparator() {
    }

    // 내림차순 sorting
    @Override
    public int compare(WifiData a, WifiData b) {
        // A level of -40 against -70 returns -1, so the stronger entry sorts first.
        if (a.getLevel() > b.getLevel()) {
            return -1;
        } else if (a.getLevel() < b.getLevel()) {
            return 1;
        } else {
            return 0;
        }
    }
}
