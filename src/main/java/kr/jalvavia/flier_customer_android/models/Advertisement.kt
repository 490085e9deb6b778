/*
 * Gson-mapped advertisement summary: snake_case keys fill the annotated properties, while point
 * and id are read under their own names.
 */
package kr.jalvavia.flier_customer_android.models

import com.google.gson.annotations.SerializedName

class Advertisement {
    /**
     * Whole number here, unlike the string point in AdvertisementDetail.
     */
    var point = 0
    var id = ""
    @SerializedName(value = "is_minable")
    var isMinable = false
    @SerializedName(value = "shop_id")
    var shopId: String = ""
    @SerializedName(value = "shop_name")
    var shopName = ""
    @SerializedName(value = "show_shop_view")
    var showShopView: Boolean = false

    /**
     * Times and dates stay as raw strings; nothing in this class parses them.
     */
    @SerializedName(value = "start_time")
    var startTime = ""

    @SerializedName(value = "end_time")
    var endTime = ""

    @SerializedName(value = "start_date")
    var startDate: String = ""

    @SerializedName(value = "end_date")
    var endDate = ""

    @SerializedName(value = "image_url")
    var imageUrl: String = ""

    @SerializedName(value = "link_url")
    var linkUrl: String = ""
}
