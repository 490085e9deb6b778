/*
 * The median of the signal levels seen for one access point across several Wi-Fi scans.
 */
package kr.jalvavia.flier_customer_android.receivers

object WifiStatistics {
    fun median(levels: List<Int>): Int {
        val sorted = levels.sorted()
        val middle = sorted.size / 2
        return if (sorted.size % 2 == 1) sorted[middle] else (sorted[middle - 1] + sorted[middle]) / 2
    }
}

fun List<Int>.median(): Int = WifiStatistics.median(this)
