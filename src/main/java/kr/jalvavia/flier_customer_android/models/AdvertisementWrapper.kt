/*
 * Gson envelope for a page of map advertisements plus paging and distance bounds.
 */
package kr.jalvavia.flier_customer_android.models

import com.google.gson.annotations.SerializedName

/**
 * equals and hashCode compare only advList; the flags and distances in the body are ignored.
 */
data class AdvertisementWrapper(
        @SerializedName(value = "ads")
        var advList: List<AdvertisementModel> = ArrayList()
) {
    @SerializedName(value = "is_end")
    var isEnd = false
    @SerializedName(value = "max_distance")
    var maxDistance: Int = 0
    @SerializedName(value = "min_distance")
    var minDistance: Int = 0
    @SerializedName(value = "marker_boundary")
    var markerBoundary: Int = 0
}
