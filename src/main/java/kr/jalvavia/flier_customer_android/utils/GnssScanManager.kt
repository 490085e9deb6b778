/*
 * Gathers GNSS satellite readings into an in-memory list shared across the process. A lazily built
 * GnssSatelliteListener, bound to the application context, appends each non-empty batch it
 * reports, and addResult adds single satellites as one-element batches. Callers start a scan,
 * optionally clearing old results first, then read with getScanResults, which can stop the
 * listener before reading and clear the list after. Nothing is saved to storage, so results last
 * until invalidate or the end of the process.
 */
package kr.jalvavia.flier_customer_android.utils

import android.content.Context
import android.util.Log
import kr.jalvavia.flier_customer_android.FlierApplication
import kr.jalvavia.lkw.gnsscollectionsdk.GnssSatellite
import kr.jalvavia.lkw.gnsscollectionsdk.GnssSatelliteListener

object GnssScanManager {
    /**
     * Built on first use by startScan or a stopping read; the callback logs empty batches but does
     * not store them.
     */
    @get:JvmName("lazyListener")
    private val listener: GnssSatelliteListener by lazy {
        val context = getContext()
        GnssSatelliteListener(context) { satelliteList: List<GnssSatellite> ->
            Log.w("Nari", "Gnss scan satellite(${satelliteList.size})")
            if (satelliteList.isNotEmpty()) {
                satelliteList.forEachIndexed { index, sat ->
                    Log.v("Nari", "Gnss scan result[$index]: $sat")
                }
                getScanResultList().add(satelliteList)
            }
            Log.v("Nari", "Scan results size: ${getScanResultList().size}")
        }
    }

    private val scanResults by lazy { ArrayList<List<GnssSatellite>>() }

    fun getContext(): Context { return FlierApplication.instance.applicationContext }

    private fun getListener(): GnssSatelliteListener { return listener }
    private fun getScanResultList(): ArrayList<List<GnssSatellite>> { return scanResults }

    fun addResult(satellite: GnssSatellite) {
        getScanResultList().add(listOf(satellite))
    }

    fun startScan(invalidateBefore: Boolean = false) {
        Log.w("Nari", "Gnss manager startScan()")
        // Clearing happens before the listener starts, so no batch from the new scan is lost.
        if (invalidateBefore) { invalidate() }
        getListener().startScan()
    }

    private fun stopScanAndGetResults(): List<List<GnssSatellite>> {
        Log.w("Nari", "Gnss manager stopScan()")
        getListener().stopScan()
        return getScanResultList()
    }

    fun getScanResults(stopBefore: Boolean = false, invalidateAfter: Boolean = false): List<List<GnssSatellite>> {
        if (stopBefore) { stopScanAndGetResults() }
        // toList copies the list before any clearing, so getScanResults(stopBefore = true,
        // invalidateAfter = true) stops the scan, returns the collected batches and leaves the
        // shared list empty.
        val results = getScanResultList().toList()
        if (invalidateAfter) { invalidate() }

        return results
    }

    fun invalidate() {
        Log.w("Nari", "Gnss manager invalidate()")
        getScanResultList().clear()
    }
}
