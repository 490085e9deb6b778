/*
 * Runs a timed mining session: a countdown timer starts Wi-Fi and GNSS scans near its end, then,
 * when it finishes, condenses the stored Wi-Fi scans into one record per access point and posts
 * them with shop, grant and ad ids to the server. The result reaches the activity given to
 * startMining through success or error callbacks, along with notifications when accumulation is
 * agreed. State shared across these steps lives on the lazy singleton: the pending wifiDataList,
 * the activity, the timer and the isRunning and scanStarted flags.
 */
package kr.jalvavia.flier_customer_android.utils

import android.annotation.SuppressLint
import android.net.wifi.ScanResult
import android.os.CountDownTimer
import android.util.Log

import com.google.gson.GsonBuilder

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kr.jalvavia.flier_customer_android.api.ApiManager
import kr.jalvavia.flier_customer_android.models.MiningModel
import kr.jalvavia.flier_customer_android.models.VisitCheckInModel
import kr.jalvavia.flier_customer_android.models.WifiData
import kr.jalvavia.flier_customer_android.receivers.WifiStatistics
import kr.jalvavia.flier_customer_android.store.AppSessionState
import kr.jalvavia.flier_customer_android.store.MiningStore
import kr.jalvavia.flier_customer_android.views.activities.MiningCaptureActivity

import retrofit2.HttpException

class MiningController {
    companion object {
        val instance: MiningController by lazy { MiningController() }
    }

    private var wifiDataList: MutableList<WifiData> = ArrayList()
    private var activity: MiningCaptureActivity? = null
    private var timer: CountDownTimer? = null
    private var isRunning: Boolean = false
    private var scanStarted = false
    /**
     * CountDownTimer.cancel stops ticks without calling onFinish, so a cancelled session never
     * reaches prepareScanData or submits anything.
     */
    fun cancelMining(cancelByUser: Boolean = false) {
        timer?.cancel()
        isRunning = false
        if (scanStarted) {
            WifiScanManager.getInstance().neverScanAgain()
        }
        scanStarted = false
        if (AppPreferences.isAccumulateAgree) // 적립동의를 했을 때에만 사용자에게 푸쉬로 알림.
        {
            NotificationUtils.cancelNotification(NotificationUtils.Notify.MINING_TIMER)
            // The flag only chooses which notification follows: a cancel notice for user cancels,
            // a suspend notice otherwise.
            if (cancelByUser) {
                NotificationUtils.notifyMiningCancel()
            }
            else {
                NotificationUtils.notifyMiningSuspend()
            }
        }
    }

    private fun prepareScanData() {
        // Each element is one scan batch, a list of ScanResult; an empty store ends the session
        // with no request and no activity callback.
        val unsortedWiFiList = MiningStore.instance.miningInfo.scannedWiFiList
        if (unsortedWiFiList.isNotEmpty()) {
            val size = unsortedWiFiList.size
            Log.d("jdoe", "finishMiningCalculate Scan Count: $size")

            // Only the last five scans are used.
            val filteredData =
                if (size < 5) unsortedWiFiList
                else unsortedWiFiList.subList(size - 5, size)
            // LinkedHashMap groups every sighting of the same BSSID across batches while keeping
            // the order in which access points were first seen.
            val tempScannedWifiList: MutableMap<String, MutableList<ScanResult>> = LinkedHashMap()
            for (element in filteredData.flatten()) {
                val bssid = element.BSSID
                val ls = tempScannedWifiList.getOrPut(bssid) { ArrayList() }
                ls.add(element)
            }

            Log.d("jdoe", "tempScannedWifiList.size : ${tempScannedWifiList.size}")
            // For an access point seen in 3 of the 5 batches, the record takes BSSID, SSID and
            // frequency from its first sighting, the median of its 3 levels, and dupeCount 3.
            for (ls in tempScannedWifiList.values) {
                val wifiData = WifiData()
                wifiData.bssid = ls[0].BSSID
                wifiData.ssid = ls[0].SSID
                // level 통계 계산
                wifiData.level = WifiStatistics.median(
                    ArrayList<Int>(ls.map { it.level })
                )
                wifiData.capabilities = ""
                wifiData.frequency = ls[0].frequency
                wifiData.dupeCount = ls.size
                // Records are appended to the shared list; it is emptied only in the submit
                // callbacks.
                wifiDataList.add(wifiData)
            }
            submitMining()
        }
    }

    @SuppressLint("CheckResult")
    private fun submitMining() {
        // With no records, no request is sent and isRunning stays false from onFinish.
        if (wifiDataList.isNotEmpty()) {
            val visitCheckInModel = VisitCheckInModel()
            visitCheckInModel.device_uuid = AppPreferences.deviceUuId
            visitCheckInModel.wlan_datas = wifiDataList
            visitCheckInModel.shop_id = MiningStore.instance.miningInfo.shopId
            visitCheckInModel.grant_id = MiningStore.instance.miningInfo.grant_id
            visitCheckInModel.ad_id = MiningStore.instance.miningInfo.adId
            visitCheckInModel.gnssScanResults = GnssScanManager.getScanResults(true, true)

            val gson = GsonBuilder().create()
            // The model is serialized to a JsonObject, which becomes the request body.
            val mJsonCheckInBody = gson.toJsonTree(visitCheckInModel).asJsonObject

            // The handlers run on the main thread, where the activity's callbacks touch views.
            ApiManager.apiService.finishMining(mJsonCheckInBody)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                    {
                        // The point total in the session is replaced with the server's value
                        // before the activity is told of success.
                        with(AppSessionState.getInstance()) {
                            userSignUpData.apply {
                                point = it.point
                            }
                        }

                        instance.onMiningSuccess(it)
                        if (AppPreferences.isAccumulateAgree) { // 적립동의를 했을 때에만 사용자에게 푸쉬로 알림.
                            NotificationUtils.cancelNotification(NotificationUtils.Notify.MINING_TIMER)
                            val miningStore = MiningStore.instance
                            NotificationUtils.notifyMiningSuccess(
                                miningStore.currentMiningStore.shopName,
                                miningStore.currentMiningStore.point
                            )
                        }
                        // Clearing the list and resetting miningPostCnt leaves nothing for a later
                        // session to resend, and neverScanAgain stops further Wi-Fi scans.
                        wifiDataList.clear()
                        MiningStore.instance.miningInfo.miningPostCnt = 0

                        WifiScanManager.getInstance().neverScanAgain()
                        Log.d("jdoe", "success finish mining")
                    },
                    {
                        Log.e("jdoe", "error finish mining : $it")
                        wifiDataList.clear()
                        WifiScanManager.getInstance().neverScanAgain()

                        // For HTTP errors the error code is read from the response body; any other
                        // exception passes its message, which falls to the else branch unless it
                        // equals one of the known codes.
                        if (it is HttpException){ //Response Body 에서 추출
                            val errorBody = it.response()!!.errorBody()!!
                            val errorMsg = AppUtils.getErrorMessage(errorBody)
                            handleMiningError(errorMsg ?: it.message.toString())
                        } else {
                            handleMiningError(it.message.toString())
                        }
                    }
                )
        }
    }

    private fun handleMiningError(errorCode: String) {
        isRunning = false
        Log.e("jdoe", "ErrorCode : $errorCode")
        // NOT_ENOUGH_POINT_ERROR triggers no activity callback, but the failed notification below
        // is still sent for every code.
        when (errorCode) {
            "NOT_ENOUGH_POINT_ERROR" -> {
            }
            "USER_IS_OUTSIDE_ERROR" -> activity?.onMiningFailCallback()
            "POINT_GRANT_STATUS_ERROR" -> activity?.onPointGrantStatusFailCallback()
            "CHECK_IN_RESPONSE_ERROR" -> activity?.onCheckInFailCallback()
            else -> activity?.onMiningExceptionCallback()
        }
        if (AppPreferences.isAccumulateAgree){
            NotificationUtils.cancelNotification(NotificationUtils.Notify.MINING_TIMER)
            NotificationUtils.notifyMiningFailed()
        }
    }

    private fun onMiningSuccess(miningModel: MiningModel) {
        isRunning = false
        activity?.successMining(miningModel)
    }

    val isCurrentMining: Boolean
        get() = isRunning

    /**
     * miningTime is in minutes: 3 gives 180000 ms counted down in 1000 ms ticks. The activity is
     * stored first so later callbacks reach it.
     */
    fun startMining(miningTime: Int, activity: MiningCaptureActivity, onTimerTick: ((Long) -> Unit)?) {
        this.activity = activity
        timer = object : CountDownTimer(miningTime * 60000L, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                Log.v("jdoe", "$miningTime 분 mining count : $millisUntilFinished")

                // With 3 minutes, scanning starts on the first tick at or below 45000 ms left;
                // scanStarted keeps it to one start per session.
                if (miningTime != 1 && // 1분 적립인 경우는 다른 스캔을 쓰지않도록.
                    millisUntilFinished <= 45000L &&
                    !scanStarted) {
                    WifiScanManager.getInstance().startWifiScanReceiver()
                    WifiScanManager.getInstance().startScan(false)
                    GnssScanManager.startScan(true)

                    scanStarted = true
                }

                if (AppPreferences.isAccumulateAgree) { // 적립동의를 했을 때에만 사용자에게 푸쉬로 알림.
                    NotificationUtils.notifyMiningTimer(millisUntilFinished)
                }

                // The caller's callback runs on every tick, after the notification update.
                onTimerTick?.let { it(millisUntilFinished) }
            }

            // Both flags are reset before the server answers, so isCurrentMining is false while
            // the submit is still in flight.
            override fun onFinish() {
                isRunning = false
                scanStarted = false
                prepareScanData()
                if (wifiDataList.isEmpty()) {
                    WifiScanManager.getInstance().neverScanAgain()
                }
            }
        }
        (timer as CountDownTimer).start()
        // Set only after start, so isCurrentMining reports true just once the timer is running.
        isRunning = true
    }
}
