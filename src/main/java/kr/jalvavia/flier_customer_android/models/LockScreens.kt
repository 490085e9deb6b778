/*
 * One lock screen entry read by Gson; ads stays null until filled, while ad starts as a fresh
 * Advertisement.
 */
package kr.jalvavia.flier_customer_android.models

import com.google.gson.annotations.SerializedName

class LockScreens {
    var ads: List<Advertisements>? = null
    @SerializedName("screen_type")
    var screenType: String = ""
    @SerializedName("image_url")
    var imageUrl: String = ""
    var message: String = ""
    var action: String = ""
    var link: String = ""
    var ad: Advertisement = Advertisement()
}
