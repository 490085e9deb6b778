/*
 * Maps PRN numbers from the legacy GpsSatellite API onto the constellation type and
 * per-constellation svid that GnssStatus reports. Both are extension functions on
 * GnssSatelliteController's companion. Each scans PRN_RANGE in insertion order, and since the
 * ranges do not overlap, at most one entry can match.
 */
@file:JvmName("GnssSatelliteControllerKt")

package kr.jalvavia.lkw.gnsscollectionsdk

import android.location.GnssStatus

// PRN ranges reported by the legacy GpsSatellite API, per constellation type
private val PRN_RANGE = mapOf<Int, Pair<Int, Int>>(
    GnssStatus.CONSTELLATION_GPS to Pair(1, 32),
    GnssStatus.CONSTELLATION_SBAS to Pair(120, 192),
    GnssStatus.CONSTELLATION_GLONASS to Pair(65, 96),
    GnssStatus.CONSTELLATION_QZSS to Pair(193, 200),
    GnssStatus.CONSTELLATION_BEIDOU to Pair(201, 235),
    GnssStatus.CONSTELLATION_GALILEO to Pair(301, 336)
)

/**
 * For example, PRN 70 falls in 65..96 and gives GLONASS, while PRN 250 matches no range and gives
 * CONSTELLATION_UNKNOWN.
 */
fun GnssSatelliteController.Companion.getConstellationType(prn: Int): Int {
    PRN_RANGE.forEach { (key, value) ->
        if (value.first <= prn && prn <= value.second) {
            return key
        }
    }
    return GnssStatus.CONSTELLATION_UNKNOWN
}

fun GnssSatelliteController.Companion.getSvid(prn: Int): Int {
    PRN_RANGE.forEach { (key, value) ->
        if (value.first <= prn && prn <= value.second) {
            // GPS, GLONASS, BeiDou and Galileo are renumbered from 1 within their range, so PRN 70
            // becomes 70 - 65 + 1 = 6 and PRN 301 becomes 1. SBAS and QZSS keep the PRN as their
            // svid.
            return when (key) {
                GnssStatus.CONSTELLATION_GPS, GnssStatus.CONSTELLATION_GLONASS, GnssStatus.CONSTELLATION_BEIDOU, GnssStatus.CONSTELLATION_GALILEO -> {
                    (prn - value.first) + 1
                }
                GnssStatus.CONSTELLATION_SBAS, GnssStatus.CONSTELLATION_QZSS, GnssStatus.CONSTELLATION_UNKNOWN-> {
                    prn
                }
                else -> {
                    throw RuntimeException("Not defined GNSS satellite (type, prn): ($key, $prn)")
                }
            }
        }
    }

    // A PRN outside every range is returned unchanged.
    return prn
}
