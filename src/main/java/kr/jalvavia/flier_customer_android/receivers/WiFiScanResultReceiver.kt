/*
 * Collects Wi‑Fi scan results delivered by broadcast and turns them into either a one-off saved
 * snapshot or a batched check-in request. In one-shot mode, onReceive stops scanning and replaces
 * the stored WifiData rows in Realm through ScanResultSaveTransaction. Otherwise each filtered,
 * non-empty batch is kept in scanBatches and mirrored into MiningStore. Once the receiver's
 * counter and the store's post count both equal scanThreshold, calculateScanResult merges the
 * readings per BSSID and either publishes them on EventBus or passes them to startMining. The
 * lists, counter and isGrantingId are instance fields, so they accumulate only while the same
 * receiver instance keeps receiving broadcasts.
 */
package kr.jalvavia.flier_customer_android.receivers

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.wifi.ScanResult
import android.net.wifi.WifiManager
import android.os.Build
import android.util.Log

import com.google.gson.GsonBuilder

import io.realm.Realm

import java.util.UUID

import kr.jalvavia.flier_customer_android.api.ApiManager
import kr.jalvavia.flier_customer_android.models.StayingModel
import kr.jalvavia.flier_customer_android.models.VisitCheckInModel
import kr.jalvavia.flier_customer_android.models.WifiData
import kr.jalvavia.flier_customer_android.store.MiningStore
import kr.jalvavia.flier_customer_android.utils.AppPreferences
import kr.jalvavia.flier_customer_android.utils.AppUtils
import kr.jalvavia.flier_customer_android.utils.EventBus
import kr.jalvavia.flier_customer_android.utils.GnssScanManager
import kr.jalvavia.flier_customer_android.utils.WifiScanManager
import kr.jalvavia.flier_customer_android.utils.AnalyticsTracker

import retrofit2.HttpException

class WiFiScanResultReceiver : BroadcastReceiver() {

    /**
     * Number of scan broadcasts to collect before aggregating; it is compared with both
     * wifiScanCount and MiningStore's miningPostCnt.
     */
    private var scanThreshold = 5
    private var wifiScanCount: Int = 0
    private var scanBatches: MutableList<List<ScanResult>> = mutableListOf()
    private var wifiDataList: MutableList<WifiData> = mutableListOf()
    /**
     * Set after startMining succeeds; a later one-shot broadcast then stops scanning and resets
     * the counter a second time.
     */
    private var isGrantingId = false

    override fun onReceive(context: Context?, intent: Intent?) {
        intent ?: return
        context ?: return
        if (intent.action != WifiManager.SCAN_RESULTS_AVAILABLE_ACTION) return

        try {

            val wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
            val scanResults = wifiManager.scanResults

            // Counts the non-empty batches, as miningPostCnt does.
            if (scanResults.isNotEmpty()) wifiScanCount++

            Log.d("scanlog", "WIFI onReceive : ${WifiScanManager.mIsOnlyOnceScan}")
            Log.d("scanlog", "wifiScanCount : $wifiScanCount")
            Log.d("scanlog", "scanResults : $scanResults")

            if (WifiScanManager.mIsOnlyOnceScan) {
                saveLatestScanResults(scanResults)
                if (isGrantingId) {
                    WifiScanManager.getInstance().neverScanAgain()
                    wifiScanCount = 0
                }
            } else {
                WifiScanManager.mIsOnlyOnceScan = false
                setWifiScanResult(scanResults)

                // The check uses equality rather than greater-or-equal, so aggregation runs at
                // most once per counter cycle.
                if (wifiScanCount == scanThreshold &&
                        MiningStore.instance.miningInfo.miningPostCnt == scanThreshold
                ) {
                    calculateScanResult()
                }
            }

        } catch (error: Exception) {
            error.printStackTrace()
            // A failed broadcast still advances miningPostCnt so that it keeps pace with
            // wifiScanCount.
            ++MiningStore.instance.miningInfo.miningPostCnt
            AnalyticsTracker.getInstance(context.applicationContext).track("WIFI_SCAN_Receiver Exception : ${error.localizedMessage}")
        }


    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private fun setWifiScanResult(scanResults: List<ScanResult>) {

        // An empty result list is neither stored nor counted in miningPostCnt, but the next scan
        // interval is still started below.
        if (scanResults.isNotEmpty()) {
            // 핫스팟 이름을 갖는 AP는 제외시켜야함
            val filteredScanResultList =
                    scanResults.filterNot { (it.SSID.toLowerCase().contains("hotspot", true) || it.SSID.toLowerCase().contains("iphone", true)) }
            scanBatches.add(filteredScanResultList)
            MiningStore.instance.miningInfo.miningPostCnt += 1
            MiningStore.instance.miningInfo.scannedWiFiList.add(filteredScanResultList)
        }

        // Scheduling the next scan here keeps the collection loop running after every batch that
        // is not one-shot.
        WifiScanManager.getInstance().startInterval()

        Log.d("scanlog", "setWifiScanResult mScannedWifiList.size : ${scanBatches.size}")
        Log.d("scanlog", "MiningStore scandWiFiList.size : ${MiningStore.instance.miningInfo.scannedWiFiList.size}")
        Log.d("scanlog", "setWifiScanResult miningPostCnt : ${MiningStore.instance.miningInfo.miningPostCnt}")
    }

    private fun saveLatestScanResults(scanResults: List<ScanResult>) {
        // Scanning, the counter and the one-shot flag are all cleared before the save, so the
        // snapshot path runs once per request.
        WifiScanManager.getInstance().neverScanAgain()
        wifiScanCount = 0
        WifiScanManager.mIsOnlyOnceScan = false
        Realm.getDefaultInstance().use { it.executeTransaction(ScanResultSaveTransaction(scanResults)) }
    }

    /**
     * 누적된 스캔 결과를 BSSID별로 묶어 median값 측정
     */
    private fun calculateScanResult() {
        if (scanBatches.isEmpty()) {
            return
        }

        // Grouping by BSSID merges repeated sightings. An access point seen in 4 of 5 batches
        // becomes one WifiData with dupeCount 4, whose level is the median() of its 4 readings.
        // SSID, capabilities and frequency come from its first sighting.
        val mergedScanResult = scanBatches.flatten()

        val groupedList = mergedScanResult.groupBy { it.BSSID }

        groupedList.values.forEach {
            val data = WifiData().apply {
                bssid = it[0].BSSID
                ssid = it[0].SSID
                level = it.map { it.level }.median()
                capabilities = it[0].capabilities
                frequency = it[0].frequency
                dupeCount = it.size
            }

            wifiDataList.add(data)

        }


        /**
         * 외부에서 매장 방문 타이밍을 감지할 때의 상태이면 매장 적립 프로세스를 생략하고 event만 보낸다.
         */
        if (AppPreferences.isStatusActiveFindVisitEvent) {
            // When the visit-detection status is active, a copy of the aggregate is only stored
            // and published, and all scan data is cleared without any API call.
            MiningStore.instance.medianScanResult = wifiDataList.toMutableList()
            EventBus.publish(1004, MiningStore.instance.medianScanResult)
            clearScanData()
        } else {
            Log.d("scanlog", "calculateScanResult")
            startMining()
        }

    }

    /**
     * Clears local batches after a mining request. The store's scannedWiFiList is kept when the
     * current candidate's miningTime is 1. It is cleared when miningTime differs or the position
     * is out of range.
     */
    private fun resetScanState() {
        scanBatches.clear()
        wifiDataList.clear()

        try {
            if ((MiningStore.instance
                            .candidates[MiningStore.instance.miningInfo.currentItemPosition] as StayingModel).miningTime != 1
            ) {
                MiningStore.instance.miningInfo.scannedWiFiList.clear()
            }
        } catch (error: IndexOutOfBoundsException) {
            error.printStackTrace()
            MiningStore.instance.miningInfo.scannedWiFiList.clear()
        }

        GnssScanManager.invalidate()

    }

    /**
     * Unlike resetScanState, this always clears the store's list as well.
     */
    private fun clearScanData() {
        scanBatches.clear()
        wifiDataList.clear()
        MiningStore.instance.miningInfo.scannedWiFiList.clear()

        GnssScanManager.invalidate()

    }

    @SuppressLint("CheckResult")
    private fun startMining() {

        // With no aggregated access points, no request is sent and the collected batches stay in
        // place.
        if (wifiDataList.isEmpty()) {
            return
        }

        val data = VisitCheckInModel().also {

            it.device_uuid = AppPreferences.deviceUuId
            it.wlan_datas = wifiDataList
            it.shop_id = MiningStore.instance.miningInfo.shopId
            it.ad_id = MiningStore.instance.miningInfo.adId
            it.gnssScanResults = GnssScanManager.getScanResults(true, true)

        }


        // Gson turns the model into a JsonObject, which is what the startMining API call takes.
        val json = GsonBuilder()
                .create()
                .toJsonTree(data)
        val jsonObj = json.asJsonObject

        ApiManager.apiService
                .startMining(jsonObj)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe({
                    Log.d("scanlog", "success start mining")
                    resetScanState()
                    // Saves the grant id and marks granting, which affects how later one-shot
                    // broadcasts end.
                    MiningStore.instance.miningInfo.grant_id = it.grantId
                    isGrantingId = true
                    // A candidate whose miningTime is 1 keeps scanning; any other value stops
                    // scans and restarts the counter.
                    if ((MiningStore.instance
                                    .candidates[MiningStore.instance.miningInfo.currentItemPosition] as StayingModel).miningTime != 1
                    ) {
                        WifiScanManager.getInstance().neverScanAgain()
                        wifiScanCount = 0
                    }

                }, {
                    // The failure path makes the same decision, and a missing candidate position
                    // also stops scanning.
                    try {
                        if ((MiningStore.instance
                                        .candidates[MiningStore.instance.miningInfo.currentItemPosition] as StayingModel).miningTime != 1
                        ) {
                            WifiScanManager.getInstance().neverScanAgain()
                            wifiScanCount = 0
                        }
                    } catch (error: IndexOutOfBoundsException) {
                        error.printStackTrace()
                        WifiScanManager.getInstance().neverScanAgain()
                        wifiScanCount = 0
                    }
                    resetScanState()
                    // Only HTTP errors carry a server message, which is extracted and logged.
                    if (it is HttpException) {
                        val errorBody = it.response()!!.errorBody()!!
                        val errorMsg = AppUtils.getErrorMessage(errorBody)!!
                        Log.e("scanlog", "error start mining : $errorMsg")
                    }
                })
    }

    /**
     * Replaces every stored WifiData with the current scan. Each row gets a random UUID as its
     * key, and dupeCount holds the number of results in this scan. After the rows are written, the
     * raw results are published on EventBus from inside the transaction.
     */
    private class ScanResultSaveTransaction(private val scanResults: List<ScanResult>) : Realm.Transaction {
        override fun execute(realm: Realm) {
            realm.delete(WifiData::class.java)
            scanResults.forEach { scanResult ->
                realm.createObject(
                        WifiData::class.java,
                        UUID.randomUUID().toString()
                ).apply {
                    bssid = scanResult.BSSID
                    ssid = scanResult.SSID
                    capabilities = scanResult.capabilities
                    frequency = scanResult.frequency
                    level = scanResult.level
                    dupeCount = scanResults.size
                }
            }

            Log.e("scanlog", "setLatestScanModel : ${scanResults.toString()}")


            EventBus.publish(1005, scanResults)

        }

    }
}
