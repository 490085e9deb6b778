/*
 * Callbacks delivering scan results, averaged scan results and single detected access points.
 */
package com.jalvavia.device.wifi;

import java.util.List;

public interface WifiListener {
    void scanComplete(List<WifiData> apList);
    void scanCompleteAvg(List<WifiData> apList);

    void detectAp(WifiData wifiData);
}
