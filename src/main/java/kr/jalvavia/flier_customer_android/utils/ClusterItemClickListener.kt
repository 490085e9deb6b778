/*
 * Publishes the tapped advertisement on EventBus, so subscribers to the same code receive the
 * AdvertisementModel itself as the event.
 */
package kr.jalvavia.flier_customer_android.utils

import com.google.maps.android.clustering.ClusterManager
import kr.jalvavia.flier_customer_android.models.AdvertisementModel

internal object ClusterItemClickListener : ClusterManager.OnClusterItemClickListener<AdvertisementModel> {
    override fun onClusterItemClick(clusterItem: AdvertisementModel): Boolean {
        // Subject code for a single marker click
        EventBus.publish(1010, clusterItem)
        // Returning true marks the click as consumed, so the map's default marker handling does
        // not run.
        return true
    }
}
