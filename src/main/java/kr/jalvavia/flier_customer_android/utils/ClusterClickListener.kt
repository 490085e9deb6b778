/*
 * Publishes the tapped cluster on EventBus, so subscribers receive the Cluster object, or an empty
 * Bundle when the library passes null.
 */
package kr.jalvavia.flier_customer_android.utils

import com.google.maps.android.clustering.Cluster
import com.google.maps.android.clustering.ClusterManager
import kr.jalvavia.flier_customer_android.models.AdvertisementModel

internal object ClusterClickListener : ClusterManager.OnClusterClickListener<AdvertisementModel> {
    override fun onClusterClick(cluster: Cluster<AdvertisementModel>?): Boolean {
        // Subject code for a cluster click
        EventBus.publish(1009, cluster)
        // Returning true consumes the tap, so the default marker-click behaviour is skipped.
        return true
    }
}
