/*
 * Bundles a visit check-in request: the device id, batches of satellite scans, Wi-Fi scans, and
 * the shop, ad and grant ids.
 */
package kr.jalvavia.flier_customer_android.models

import com.google.gson.annotations.SerializedName

import kr.jalvavia.lkw.gnsscollectionsdk.GnssSatellite

class VisitCheckInModel {
    var device_uuid:String? = null
    @SerializedName("satellite_data")
    var gnssScanResults:List<List<GnssSatellite>>? = null
    var wlan_datas:List<WifiData>? = null
    var wlanScanType:String = "FIVE_MEDIAN"
    var shop_id: String = ""
    var ad_id: String = ""
    var grant_id: String = ""
}
