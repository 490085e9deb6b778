/*
 * The main-thread handler on which WifiScanManager times its scans.
 */
package kr.jalvavia.flier_customer_android.utils

import android.os.Handler
import android.os.Looper

class ScanHandler : Handler(Looper.getMainLooper())
