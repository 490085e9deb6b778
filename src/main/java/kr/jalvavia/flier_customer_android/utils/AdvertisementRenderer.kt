/*
 * Draws the map markers for advertisements. Any group of two or more items becomes a cluster
 * marker, and every icon is built by inflating a layout, filling it from the model and rendering
 * it to a bitmap. The library calls the onBefore…Rendered hooks before a marker is added, and
 * these take their icons from createClusterIcon or createItemIcon. Because the icons are fixed
 * bitmaps, values such as the camera zoom or the store's markerBoundary are read only when a
 * marker is built.
 */
package kr.jalvavia.flier_customer_android.utils

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.MarkerOptions
import com.google.maps.android.clustering.Cluster
import com.google.maps.android.clustering.ClusterManager
import com.google.maps.android.clustering.view.DefaultClusterRenderer
import kr.jalvavia.flier_customer_android.R
import kr.jalvavia.flier_customer_android.models.AdvertisementModel
import kr.jalvavia.flier_customer_android.store.MainMapStore

class AdvertisementRenderer(
    private val context: Context,
    private val googleMap: GoogleMap,
    clusterManager: ClusterManager<AdvertisementModel>
) :
    DefaultClusterRenderer<AdvertisementModel>(context, googleMap, clusterManager) {

    /**
     * Builds the cluster bitmap. When the highest item point reaches the store's markerBoundary,
     * that point appears in max_point and the count view keeps the layout's own background.
     */
    @SuppressLint("InflateParams")
    private fun createClusterIcon(count: Int, cluster: Cluster<AdvertisementModel>): BitmapDescriptor {
        val b = count
        val inflater: LayoutInflater = LayoutInflater.from(context)
        val resultView = inflater.inflate(R.layout.view_cluster_group, null)
        val tv = resultView.findViewById<View>(R.id.point) as TextView
        val duration_tv = resultView.findViewById<View>(R.id.max_point) as TextView

        // maxPoint starts at 0, so a cluster whose items have no positive point compares 0 against
        // markerBoundary.
        var maxPoint = 0
        cluster.items.forEach {
            if (it.point > maxPoint) {
                maxPoint = it.point
            }
        }
        if (maxPoint >= MainMapStore.instance.mainMapStore.markerBoundary) {
            duration_tv.visibility = View.VISIBLE
            duration_tv.text = AppUtils.cntFormat.format(maxPoint)
        } else if (2 <= b && 99 >= b) {
            tv.setBackgroundResource(R.drawable.cluster_img_m)
        } else {
            tv.setBackgroundResource(R.drawable.cluster_img_l)
        }

        tv.setText("" + b)
        // measure(0, 0) passes unspecified specs, so the view reports its natural size, which then
        // sizes the bitmap. layout must follow measure before draw, or the view has no bounds to
        // draw into.
        resultView.measure(0, 0)
        val width = resultView.measuredWidth
        val height = resultView.measuredHeight
        val bitmap = Bitmap.createBitmap(
            width,
            height,
            Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bitmap)
        resultView.layout(0, 0, width, height)
        resultView.draw(canvas)
        return BitmapDescriptorFactory.fromBitmap(bitmap)
    }

    private fun createItemIcon(clusterItem: AdvertisementModel) : BitmapDescriptor {
        return BitmapDescriptorFactory.fromBitmap(AppUtils.createDrawableFromView(createItemView(clusterItem)))
    }

    /**
     * The first matching flag decides the pin, in the order isStarbucks, isEventMarker, isEvent,
     * isHighReward, isEventShop. The isEvent pin sets no text and keeps the layout's own text.
     */
    private fun createItemView(clusterItem: AdvertisementModel) : View {
        val inflater: LayoutInflater = LayoutInflater.from(context)
        val resultView = inflater.inflate(R.layout.view_cluster_item, null)
        val tv = resultView.findViewById<View>(R.id.point) as TextView
        val store_tv = resultView.findViewById<View>(R.id.store_name) as TextView

        if (clusterItem.isStarbucks) {
            tv.setBackgroundResource(R.drawable.star_pin)
            tv.setPadding(0, 0, 0, 0)
            tv.text = AppUtils.cntFormat.format(clusterItem.point)
            tv.setTextColor(Color.WHITE)
        } else if (clusterItem.isEventMarker) {
            tv.setBackgroundResource(R.drawable.event_marker)
            tv.setPadding(0, 0, 0, 0)
            tv.text = AppUtils.cntFormat.format(clusterItem.point)
            tv.setTextColor(Color.WHITE)
        } else if (clusterItem.isEvent) {
            tv.setBackgroundResource(R.drawable.yellow_g_marker)
            tv.setPadding(0, 0, 0, 0)
        } else if (clusterItem.isHighReward) {
            tv.setBackgroundResource(R.drawable.high_cost_pin)
            tv.setPadding(0, 0, 0, 0)
            tv.text = AppUtils.cntFormat.format(clusterItem.point)
            tv.setTextColor(Color.WHITE)
        } else if (clusterItem.isEventShop) {
            tv.setBackgroundResource(R.drawable.space_pin)
            tv.setPadding(0, 0, 0, 0)
            tv.text = AppUtils.cntFormat.format(clusterItem.point)
            tv.setTextColor(Color.WHITE)
        } else {
            tv.text = AppUtils.cntFormat.format(clusterItem.point)
            if (clusterItem.type == "SINGLE_TIMEBOX") {
                tv.setTextColor(Color.WHITE)
                tv.setBackgroundResource(R.drawable.time_box)

            } else {
                // remainTimeMessage is split on '|', and three or more parts, such as "a|b|c",
                // select the soon-ending box whatever the point is.
                val splitTime = clusterItem.remainTimeMessage.split('|')
                if (splitTime.size >= 3) {
                    tv.setBackgroundResource(R.drawable.time_box_soon)
                } else {
                    // Ordinary pins with 1000 points or more switch to the high-reward look, e.g.
                    // 1500 gets high_cost_pin while 999 gets common_marker.
                    if (clusterItem.point >= 1000) {
                        tv.setTextColor(Color.WHITE)
                        tv.setBackgroundResource(R.drawable.high_cost_pin)
                        tv.setPadding(0, 0, 0, 0)
                        tv.text = AppUtils.cntFormat.format(clusterItem.point)
                    } else {
                        tv.setBackgroundResource(R.drawable.common_marker)
                    }
                }
            }
        }

        // The shop name is only shown when zoomed in close
        if (googleMap.cameraPosition.zoom >= 19.0) {
            store_tv.visibility = View.VISIBLE
            store_tv.text = clusterItem.shopName
        } else {
            store_tv.visibility = View.GONE
        }

        return resultView
    }

    override fun shouldRenderAsCluster(cluster: Cluster<AdvertisementModel>): Boolean {
        // Any two items form a cluster, and a lone item is drawn with its own pin.
        return cluster.size > 1
    }

    override fun onBeforeClusterItemRendered(
        item: AdvertisementModel,
        markerOptions: MarkerOptions
    ) {
        // A null title leaves the marker without an info-window title.
        markerOptions.icon(createItemIcon(item)).title(null)
    }

    override fun onBeforeClusterRendered(
        cluster: Cluster<AdvertisementModel>,
        markerOptions: MarkerOptions
    ) {
        // The cluster size is passed as the count shown on the icon.
        markerOptions.icon(createClusterIcon(cluster.size, cluster))
    }
}
