/*
 * One access point from a Wi-Fi scan, as the SDK posts it inside a visit request (wlanData /
 * wlanDatas). After the five-scan burst, level is the median level of that BSSID over the scans.
 */
package com.jalvavia.device.wifi;

import lombok.Data;

@Data
public class WifiData {
    String ssid;
    String bssid;
    String capabilities;
    int level;
    int frequency;
}
