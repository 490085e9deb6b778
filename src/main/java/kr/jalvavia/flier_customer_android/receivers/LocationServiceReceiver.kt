/*
 * Reports to one optional listener whether GPS or network location is on, each time the location
 * mode or providers change. Callers set a listener, register the receiver with a context and later
 * unregister it with the same context; the lazy properties resolve the application context and
 * LocationManager only on first use.
 */
package kr.jalvavia.flier_customer_android.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.location.LocationManager
import kr.jalvavia.flier_customer_android.FlierApplication

open class LocationServiceReceiver : BroadcastReceiver() {

    interface StateChangeListener {

        fun onStateChanged(isEnabled: Boolean)
    }

    private val appContext by lazy { FlierApplication.instance.applicationContext }

    private val locationManager by lazy { appContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager }

    private var stateChangeListener: StateChangeListener? = null

    companion object {

        val intentFilter by lazy {
            IntentFilter().apply {
                // These literals equal LocationManager's MODE_CHANGED_ACTION and
                // PROVIDERS_CHANGED_ACTION, the constants onReceive matches.
                addAction("android.location.MODE_CHANGED")
                addAction("android.location.PROVIDERS_CHANGED")
            }
        }
    }

    private fun isLocationEnabled() : Boolean {
        val isGPSProviderEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        val isNetworkProviderEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)

        // Either provider counts as enabled; the result is false only when both are off.
        return isGPSProviderEnabled || isNetworkProviderEnabled
    }

    override fun onReceive(context: Context?, intent: Intent?) {

        when(intent?.action) {
            LocationManager.PROVIDERS_CHANGED_ACTION, LocationManager.MODE_CHANGED_ACTION -> {
                val isEnabled = isLocationEnabled()
                stateChangeListener?.onStateChanged(isEnabled)
            }
        }
    }

    fun registerReceiver(context: Context) {
        context.registerReceiver(this, intentFilter)
    }

    fun setOnStateChangeListener(listener: StateChangeListener?){
        stateChangeListener = listener
    }

    fun unregisterReceiver(context: Context) {
        // Unregistering twice, or before registering, throws IllegalArgumentException, which is
        // swallowed here.
        try {
            context.unregisterReceiver(this)
        } catch (e: Exception) {

        }
    }
}
