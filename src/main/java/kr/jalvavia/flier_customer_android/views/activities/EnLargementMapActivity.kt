/*
 * Shows a full-screen map centered on a point passed in the intent, with one marker at that point.
 * The map loads asynchronously, so all map work happens in the onMapReady callback. Leaving the
 * screen skips the exit animation.
 */
package kr.jalvavia.flier_customer_android.views.activities

import android.os.Bundle
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import kr.jalvavia.flier_customer_android.R
import kr.jalvavia.flier_customer_android.utils.AppUtils

class EnLargementMapActivity : BaseActivity() {

    /**
     * This is set only inside onMapReady, and reading it before the map is ready throws.
     */
    private lateinit var mGoogleMap: GoogleMap

    private fun setupMap() {
        loadMapAsync()
    }

    private fun loadMapAsync() {
        val mapFragment = supportFragmentManager.findFragmentById(R.id.fullscreenMap) as SupportMapFragment
        mapFragment.getMapAsync(object : OnMapReadyCallback {
            override fun onMapReady(map: GoogleMap) {
                mGoogleMap = map

                // Missing lat or lng extras default to 0.0, which centers the camera on 0,0, and
                // the zoom is fixed at 17.
                val position = LatLng(intent.getDoubleExtra("lat", 0.0), intent.getDoubleExtra("lng", 0.0))
                mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 17f))
                mGoogleMap.addMarker(MarkerOptions()
                    .icon(BitmapDescriptorFactory.fromBitmap(AppUtils.getBitmapFromVectorDrawable(this@EnLargementMapActivity, R.drawable.ic_gps_yellow))).position(position))

            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_enlargement_map)
        setupMap()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Passing 0, 0 removes the transition animation when going back.
        overridePendingTransition(0, 0)
    }
}
