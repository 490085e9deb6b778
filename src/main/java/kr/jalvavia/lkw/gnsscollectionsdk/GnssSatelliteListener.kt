/*
 * Collects satellite status from LocationManager and hands each snapshot to a
 * GnssSatelliteController, which filters it and calls outputCallback. On Android N and later it
 * uses a GnssStatus callback that already reports svid, constellation and C/N0. Older versions use
 * a GpsStatus listener whose PRNs are converted with the companion extensions. startScan must come
 * first, and stopScan removes the same listener objects. ACCESS_FINE_LOCATION is required, and a
 * missing grant throws ProviderException instead of failing silently.
 */
package kr.jalvavia.lkw.gnsscollectionsdk

import android.Manifest
import android.content.Context
import android.location.GnssStatus
import android.location.GpsStatus
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.core.content.PermissionChecker
import java.security.ProviderException

class GnssSatelliteListener(
    private var context: Context,
    outputCallback: (List<GnssSatellite>) -> Unit
) : LocationListener {
    /**
     * Obtained once from the context at construction, then used by both registration paths.
     */
    private var locationManager =
        context.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    private val controller = GnssSatelliteController(outputCallback)

    /**
     * The lazy delegate creates one instance that is shared by registerGnssStatusCallback and
     * unregisterGnssStatusCallback, so the unregister call targets the object that was registered.
     */
    private val gnssStatusCallback by lazy {
        object : GnssStatus.Callback() {
            /**
             * Copies every index into a new list, using C/N0 in dB-Hz as the snr value that the
             * controller filters on.
             */
            override fun onSatelliteStatusChanged(status: GnssStatus) {
                val satellites = arrayListOf<GnssSatellite>()
                val count = status.satelliteCount
                for (i in 0 until count) {
                    satellites.add(
                        GnssSatellite(
                            status.getSvid(i),
                            status.getConstellationType(i),
                            status.getCn0DbHz(i),
                            status.usedInFix(i),
                            status.getAzimuthDegrees(i),
                            status.getElevationDegrees(i)
                        )
                    )
                }
                controller.onSatelliteListReceived(satellites)
            }
        }
    }

    /**
     * Also lazy, so that addGpsStatusListener and removeGpsStatusListener receive the same
     * instance.
     */
    private val gpsListener by lazy {
        object : GpsStatus.Listener {
            override fun onGpsStatusChanged(event: Int) {
                // The permission is checked again on every event, so a grant revoked after
                // startScan throws from inside this callback.
                val ret =
                    ContextCompat.checkSelfPermission(
                        context,
                        Manifest.permission.ACCESS_FINE_LOCATION
                    )
                if (ret != PermissionChecker.PERMISSION_GRANTED) {
                    throw ProviderException("ACCESS_FINE_LOCATION permission was not granted.")
                }

                // Only satellite-status events produce output, and other GpsStatus events are
                // ignored.
                when (event) {
                    GpsStatus.GPS_EVENT_SATELLITE_STATUS -> {
                        val satellites = arrayListOf<GnssSatellite>()
                        // Passing null makes getGpsStatus return a fresh status object for each
                        // event.
                        val status = locationManager.getGpsStatus(null)
                        status.satellites.forEach {
                            satellites.add(
                                GnssSatellite(
                                    GnssSatelliteController.getSvid(it.prn),
                                    GnssSatelliteController.getConstellationType(it.prn),
                                    it.snr,
                                    it.usedInFix(),
                                    it.azimuth,
                                    it.elevation
                                )
                            )
                        }
                        controller.onSatelliteListReceived(satellites)
                    }
                }
            }
        }
    }

    /**
     * The permission check runs before anything is registered, so a failed check leaves no
     * listener behind.
     */
    fun startScan() {
        val ret =
            ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
        if (ret != PermissionChecker.PERMISSION_GRANTED) {
            throw ProviderException("ACCESS_FINE_LOCATION permission was not granted.")
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locationManager.registerGnssStatusCallback(gnssStatusCallback)
        } else {
            locationManager.addGpsStatusListener(gpsListener)
        }
        // Requests GPS fixes with no minimum time or distance so that the GPS provider keeps
        // running. The fixes themselves are dropped by the empty LocationListener methods.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0f, this)
    }

    /**
     * Uses the same SDK_INT branch as startScan, so each path removes the listener kind it added.
     */
    fun stopScan() {
        locationManager.removeUpdates(this)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locationManager.unregisterGnssStatusCallback(gnssStatusCallback)
        } else {
            locationManager.removeGpsStatusListener(gpsListener)
        }
    }

    /**
     * The location itself is unused, because only satellite status is reported.
     */
    override fun onLocationChanged(location: Location) {}

    override fun onProviderDisabled(provider: String) {}

    override fun onProviderEnabled(provider: String) {}

    override fun onStatusChanged(provider: String, status: Int, extras: Bundle) {

    }
}
