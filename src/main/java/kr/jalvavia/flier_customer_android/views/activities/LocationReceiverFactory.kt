/*
 * Factory function that builds a new LocationServiceReceiver on every call.
 */
package kr.jalvavia.flier_customer_android.views.activities

import kr.jalvavia.flier_customer_android.receivers.LocationServiceReceiver

internal object LocationReceiverFactory : () -> LocationServiceReceiver {
    override fun invoke() = LocationServiceReceiver()
}
