/*
 * Map marker model for one advertisement, filled by Gson and handed to the Maps clustering utility
 * as a ClusterItem. Position is built from the private lat and lng fields, which Gson fills from
 * keys of the same names. Title and snippet both return the shop name.
 */
package kr.jalvavia.flier_customer_android.models

import com.google.android.gms.maps.model.LatLng
import com.google.gson.annotations.SerializedName
import com.google.maps.android.clustering.ClusterItem

/**
 * Being a data class, equals, hashCode and toString use only id, and copy() resets every other
 * property to its default; the default "id" stays when the JSON has no id key.
 */
data class AdvertisementModel(var id: String = "id") : ClusterItem {
    override fun getSnippet(): String = shopName

    override fun getTitle(): String = shopName

    override fun getPosition(): LatLng = LatLng(lat, lng)

    @SerializedName(value = "is_event")
    var isEvent: Boolean = false

    @SerializedName(value = "is_event_shop")
    var isEventShop: Boolean = false

    @SerializedName(value = "is_event_marker")
    var isEventMarker: Boolean = false

    private var lat: Double = 0.0
    private var lng: Double = 0.0
    @SerializedName(value = "root_category")
    var rootCategory: String = ""
    var category: String = ""
    var type: String = ""
    @SerializedName(value = "is_starbucks")
    var isStarbucks: Boolean = false

    @SerializedName(value = "is_high_reward")
    var isHighReward: Boolean = false

    @SerializedName(value = "shop_id")
    var shopId: String = ""

    @SerializedName(value = "point")
    var point: Int = 0

    @SerializedName(value = "is_open")
    var isOpen: Boolean = false

    @SerializedName(value = "is_mining_available_now")
    var isMiningAvailableNow: Boolean = false

    @SerializedName(value = "shop_name")
    var shopName: String = ""
    var distance: Int = 0

    @SerializedName(value = "remain_time_message")
    var remainTimeMessage = ""
    var icon: IconModel? = null

    var keywords: List<String>? = null

    @SerializedName(value = "remain_reward_count")
    var rewordCount: Int = 0
}
