/*
 * Drives Wi-Fi scanning from one shared instance. startWifiScanReceiver registers a
 * WiFiScanResultReceiver on the application context for scan results and network state changes,
 * and neverScanAgain removes it. startInterval posts a single delayed startScan through
 * scanHandler. It chooses the delay from the SDK level, the connected frequency and an event flag
 * in AppPreferences. Another scan happens only when startInterval or startScan is called again.
 * startScan stores whether the scan is a one-off in the companion flag, then asks WifiManager to
 * scan.
 */
package kr.jalvavia.flier_customer_android.utils

import android.content.Context
import android.content.IntentFilter
import android.net.wifi.WifiManager
import android.os.Build
import android.util.Log
import kr.jalvavia.flier_customer_android.FlierApplication
import kr.jalvavia.flier_customer_android.receivers.WiFiScanResultReceiver

class WifiScanManager {
    /**
     * Each delay branch posts its own runnable; all of them call startScan with the default
     * argument, so a delayed scan always sets mIsOnlyOnceScan back to false.
     */
    private object DelayedScanTask1 : Runnable {
        override fun run() {
            getInstance().startScan()
        }
    }

    private object DelayedScanTask2 : Runnable {
        override fun run() {
            getInstance().startScan()
        }
    }

    private object DelayedScanTask3 : Runnable {
        override fun run() {
            getInstance().startScan()
        }
    }

    private object DelayedScanTask4 : Runnable {
        override fun run() {
            getInstance().startScan()
        }
    }

    private object DelayedScanTask5 : Runnable {
        override fun run() {
            getInstance().startScan()
        }
    }

    companion object {
        private val instance: WifiScanManager = WifiScanManager()

        @Synchronized
        fun getInstance(): WifiScanManager {
            return instance
        }

        var mIsOnlyOnceScan = false
    }

    private lateinit var scanReceiver: WiFiScanResultReceiver
    private val scanHandler = ScanHandler()

    /**
     * Looked up once from the application context when the singleton is created, so no activity
     * context is held.
     */
    private val wifiManager : WifiManager = FlierApplication.instance.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager

    private fun getWifiManager(): WifiManager {
        return wifiManager
    }

    private fun registerScanReceiver(context: Context) {
        // Each call puts a new receiver in this field, and unregistering acts only on the latest
        // one.
        scanReceiver = WiFiScanResultReceiver()

        val intentFilter = IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION)

        context.registerReceiver(scanReceiver, intentFilter)
    }

    private fun unregisterScanReceiver(context: Context) {
        try {
            // If no receiver was ever registered, reading the lateinit field throws, and the
            // generic catch prints it; a second unregister is caught the same way.
            context.unregisterReceiver(scanReceiver)
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun neverScanAgain() {
        unregisterScanReceiver(FlierApplication.instance.applicationContext)
    }

    fun startInterval() {
        val androidVersion = Build.VERSION.SDK_INT
        Log.d("devlog", "isBackgroundStatus : ${FlierApplication.instance.isBackground}")

        if(androidVersion >= 21){
            val frequency = getInstance().getWifiManager().connectionInfo.frequency
            Log.d("devlog", "frequency : " + frequency)
        }

        // Example: SDK 30, frequency 5180 and no active event give a 3000 ms delay; the same phone
        // at 2437 gets 2000 ms.
        if(androidVersion < 21) {
            // 안드 5.0 이전 스캔 2초
            scanHandler.postDelayed(DelayedScanTask1, 2000)
        } else {
            val frequency = getInstance().getWifiManager().connectionInfo.frequency
            // The frequency is in MHz, so a value above 5000 means the 5 GHz band; any other value
            // takes the 2000 ms branch.
            if(frequency > 5000){
                // 5g인 경우
                if (AppPreferences.isStatusActiveFindVisitEvent) {
                    // 유동방문/마케팅 이벤트 중일경우 스캔 2초
                    scanHandler.postDelayed(DelayedScanTask2, 2000)
                } else {
                    if (androidVersion > 27) {
                        // 안드 9.0 이상 스캔 3초
                        scanHandler.postDelayed(DelayedScanTask3, 3000)
                    } else {
                        // 안드 5.0 ~ 8.1 스캔 1초
                        scanHandler.postDelayed(DelayedScanTask4, 1000)
                    }
                }
            } else {
                // 5g가 아닌경우
                scanHandler.postDelayed(DelayedScanTask5, 2000)
            }
        }

    }

    fun startScan(onlyOnce: Boolean = false) {
        mIsOnlyOnceScan = onlyOnce
        wifiManager.startScan()
    }

    fun startWifiScanReceiver(){
        registerScanReceiver(FlierApplication.instance.applicationContext)
    }
}
