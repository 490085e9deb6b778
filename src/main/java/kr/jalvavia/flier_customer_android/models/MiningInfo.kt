/*
 * Mutable holder of shop, ad and grant ids, counters, and batched Wi-Fi scan results.
 */
package kr.jalvavia.flier_customer_android.models

import android.net.wifi.ScanResult
import java.util.ArrayList

class MiningInfo {
    var shopId = ""
    var adId = ""
    var grant_id = ""
    var miningPostCnt = 0
    var currentItemPosition = 0
    var scannedWiFiList: MutableList<List<ScanResult>> = ArrayList()
}
