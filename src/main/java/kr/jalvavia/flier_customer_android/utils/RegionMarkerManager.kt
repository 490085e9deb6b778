/*
 * Draws region and sub-region markers on a Google map, each icon a bitmap rendered from an
 * inflated layout after its city name text is set. Callers pass point lists to setRegionMarker or
 * setSubRegionMarker, which build a LatLng per point and route it through setCityMarker. That call
 * takes a fresh manager from getInstance, so every marker is rendered from its own newly inflated
 * view.
 */
package kr.jalvavia.flier_customer_android.utils

import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions

import java.lang.ref.WeakReference

import kr.jalvavia.flier_customer_android.FlierApplication
import kr.jalvavia.flier_customer_android.R
import kr.jalvavia.flier_customer_android.models.RegionPoint

class RegionMarkerManager {
    companion object {
        private var instance: RegionMarkerManager? = null

        // Every call builds a fresh instance with a newly inflated marker view.
        fun getInstance(): RegionMarkerManager {
            instance = RegionMarkerManager()

            val inflater = LayoutInflater.from(FlierApplication.instance.applicationContext)
            // cityView must be set here before renderCityBitmap runs, because that method
            // dereferences it with !! and would throw on null.
            instance!!.cityView = inflater.inflate(instance!!.layoutResId, null)

            return instance!!
        }
    }

    private var cityView: View? = null
    private val layoutResId = R.layout.current_region_markers

    private fun renderCityBitmap(text: String): Bitmap? {
        // The shared view is mutated and then snapshotted, so the name must be set before
        // createDrawableFromView captures it.
        cityView!!.findViewById<TextView>(R.id.city_name).text = text
        return WeakReference(AppUtils.createDrawableFromView(cityView!!)).get()
    }

    /**
     * The display name goes into the icon bitmap, while the marker title gets the region type
     * string passed by the callers, "region" or "sub_region".
     */
    private fun createCityMarkerOptions(name: String, title: String, latlng: LatLng): MarkerOptions {
        val clusterIcon = renderCityBitmap(name)
        return MarkerOptions()
            .position(latlng)
            .icon(WeakReference(BitmapDescriptorFactory.fromBitmap(clusterIcon)).get())
            .title(title)
    }

    fun setCityMarker(latLng: LatLng, name: String, regionType: String,
                      realstepMap: GoogleMap) {
        realstepMap.addMarker(Companion.getInstance().createCityMarkerOptions(name, regionType, latLng))
    }

    fun setRegionMarker(regionPoints: List<RegionPoint>, realstepMap: GoogleMap) {
        // Points are placed in list order, one marker each; an exception on one point stops the
        // loop and leaves the later points unplaced.
        regionPoints.forEach {
            setCityMarker(LatLng(java.lang.Double.valueOf(it.lat), java.lang.Double.valueOf(it.lng)), it.name, "region", realstepMap)
        }
    }

    fun setSubRegionMarker(regionSubPoints: ArrayList<RegionPoint>, realstepMap: GoogleMap) {
        regionSubPoints.forEach {
            // Same flow as region markers, but each marker is titled "sub_region".
            setCityMarker(LatLng(java.lang.Double.valueOf(it.lat), java.lang.Double.valueOf(it.lng)), it.name, "sub_region", realstepMap)
        }
    }
}
