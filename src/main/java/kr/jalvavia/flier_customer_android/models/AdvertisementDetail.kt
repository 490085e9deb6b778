/*
 * Gson-mapped full detail for one advertisement and its shop, combining reward state, shop
 * profile, location, media and opening hours. Every value comes straight from the JSON and the
 * class holds no logic, so defaults only show when a key is missing. List-like fields are nullable
 * and stay null when absent, so callers must check them before iterating.
 */
package kr.jalvavia.flier_customer_android.models

import com.google.gson.annotations.SerializedName

class AdvertisementDetail {
    var id = ""
    var type = ""
    var status = ""
    /**
     * Filled from valid_point and kept as a string, unlike the integer point elsewhere.
     */
    @SerializedName(value = "valid_point")
    var point = ""

    @SerializedName(value = "remain_time_message")
    var remainTimeMessage: String = ""

    @SerializedName(value = "shop_id")
    var shopId = ""

    /**
     * Holds the shop name, not an advertisement name.
     */
    @SerializedName(value = "shop_name")
    var name = ""

    @SerializedName(value = "period_message")
    var periodMessage: String = ""

    @SerializedName(value = "regular_holiday")
    var regularHoliday: String = ""

    @SerializedName(value = "shop_holidays")
    var holidays: Array<String>? = null
    @SerializedName(value = "shop_phone_number")
    var phoneNumber = ""
    var amenities: Array<Amenities>? = null

    @SerializedName(value = "shop_address")
    var address = ""
    /**
     * Both coordinates default to 0.0 when absent, which is still a valid map position.
     */
    @SerializedName(value = "shop_lat")
    var latitude = 0.0
    @SerializedName(value = "shop_lng")
    var longitude = 0.0
    var keywords: List<String>? = null
    @SerializedName(value = "shop_business_type_name")
    var businessType = ""
    var images: ArrayList<String>? = null

    @SerializedName(value = "vr_url")
    var vrUrl: String = ""

    @SerializedName(value = "mobile_web_url")
    var mobileWebUrl = ""
    var introduction: String? = null
    var menus: ArrayList<ShopMenus>? = null

    @SerializedName(value = "shop_work_hours")
    var workHours: Array<ShopWorkHour>? = null

    @SerializedName(value = "is_open")
    var isOpen = false

    @SerializedName(value = "is_blocked_shop")
    var isBlocked = false

    @SerializedName(value = "is_mining_available_now")
    var isMiningAvailableNow = false

    @SerializedName(value = "feeling_tag")
    var feelingTag: ArrayList<String>? = null

    @SerializedName(value = "remain_reward_count")
    var remainRewardCount = 0
}
