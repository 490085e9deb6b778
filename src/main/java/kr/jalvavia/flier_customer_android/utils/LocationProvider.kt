/*
 * Obtains the device location with the fused location client, either as one high-accuracy fix or
 * as the cached last known location. getBestAccuraryLocation stores the caller's callback and
 * checks the location settings, and only when that check succeeds does it register
 * locationCallback, which passes the first result to the stored callback and then unregisters
 * itself. getLastLocation skips the settings check and hands the cached-location task to
 * CompleteCallbackListener. If permission is missing or the settings check fails, the callback is
 * never run.
 */
package kr.jalvavia.flier_customer_android.utils

import android.content.Context
import android.location.Location
import android.util.Log
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationAvailability
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResponse
import com.google.android.gms.location.SettingsClient
import com.google.android.gms.tasks.Task

class LocationProvider {
    companion object {
        private lateinit var instance: LocationProvider

        /**
         * Every call constructs a new provider and overwrites instance, so callers never share a
         * callback or client through it.
         */
        fun getInstance(): LocationProvider {
            instance = LocationProvider()
            return instance
        }
    }

    private lateinit var fusedLocationClient: FusedLocationProviderClient

    var location: Location? = null
    private lateinit var callback: ((Location)->Unit)

    /**
     * Calling again before a fix arrives replaces the stored callback, and the pending updates
     * still target locationCallback, so only the newest callback receives the fix.
     */
    fun getBestAccuraryLocation(context: Context, callback: (Location) -> Unit) {
        this.callback = callback
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(context)
        val locationRequest = LocationRequest().apply {
            priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        }

        val builder = LocationSettingsRequest.Builder().addLocationRequest(locationRequest)
        val client: SettingsClient = LocationServices.getSettingsClient(context)
        val task: Task<LocationSettingsResponse> = client.checkLocationSettings(builder.build())

        task.addOnSuccessListener { locationSettingsResponse ->
            try {
                // A SecurityException, which is thrown when location permission is not granted, is
                // only printed here.
                fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, null)

            } catch (e: SecurityException) {
                e.printStackTrace()
            }
        }
        task.addOnFailureListener(FailureLogger)
    }

    private var locationCallback: LocationCallback = object : LocationCallback() {
        override fun onLocationAvailability(locationAvailability: LocationAvailability?) {
            super.onLocationAvailability(locationAvailability)
            Log.d("location", locationAvailability.toString())
        }

        // Delivers a single fix, then stops listening for updates
        override fun onLocationResult(locationResult: LocationResult?) {
                // A null result is ignored, and updates stay registered until a non-null one
                // arrives.
                locationResult?.let {
                    val location = locationResult.lastLocation
                    callback.invoke(location)
                    fusedLocationClient.removeLocationUpdates(this)
                }
        }
    }

    fun getLastLocation(context: Context, callback: ((Location?)->Unit)) {
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(context)
        try {
            val lastLocation: Task<Location> = fusedLocationClient.lastLocation
            // The listener passes null when the task fails and the task result otherwise, and that
            // result can itself be null when no location is cached.
            lastLocation?.addOnCompleteListener(CompleteCallbackListener<Location>(callback))
        } catch (e: SecurityException) {
            e.printStackTrace()
        }
    }
}
