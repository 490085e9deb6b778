/*
 * The median of the signal levels seen for one access point across several Wi-Fi scans, the same
 * reduction the Realstep SDK applies to its scan bursts.
 */
package kr.jalvavia.flier_customer_android.receivers

import com.jalvavia.device.wifi.Wifi

object WifiStatistics {
    fun median(levels: List<Int>): Int = Wifi.medianLevel(levels)
}

fun List<Int>.median(): Int = WifiStatistics.median(this)
