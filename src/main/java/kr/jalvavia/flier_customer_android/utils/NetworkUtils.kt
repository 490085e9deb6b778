/*
 * Whether the device has a connected network, asked before requests that need one.
 */
package kr.jalvavia.flier_customer_android.utils

import android.content.Context
import android.net.ConnectivityManager
import kr.jalvavia.flier_customer_android.FlierApplication

object NetworkUtils {
    @Suppress("DEPRECATION")
    fun isNetworkAvailable(): Boolean {
        val manager = FlierApplication.instance.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return manager.activeNetworkInfo?.isConnected == true
    }
}
