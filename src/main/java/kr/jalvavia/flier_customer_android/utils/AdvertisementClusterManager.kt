/*
 * Manages clustering for advertisement markers: it installs AdvertisementRenderer and routes
 * marker and cluster taps to EventBus through the two listener objects.
 */
package kr.jalvavia.flier_customer_android.utils

import android.content.Context
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.clustering.ClusterManager
import kr.jalvavia.flier_customer_android.models.AdvertisementModel

class AdvertisementClusterManager(private val context: Context, private val googleMap: GoogleMap) : ClusterManager<AdvertisementModel>(context, googleMap), GoogleMap.OnMapClickListener {
    private var mapClickAction: (() -> Unit)? = null

    init {
        // The renderer must be set before the click listeners, because the listeners are attached
        // to that renderer.
        renderer = AdvertisementRenderer(context, googleMap, this)
        renderer.setOnClusterItemClickListener(ClusterItemClickListener)
        renderer.setOnClusterClickListener(ClusterClickListener)
    }

    /**
     * The tapped point is ignored, and nothing happens unless mapClickAction has been set.
     */
    override fun onMapClick(point: LatLng?) {
        mapClickAction?.let {
            it()
        }
    }
}
