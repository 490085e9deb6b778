/*
 * One day's opening and closing times, stored as strings read from open_time and close_time.
 */
package kr.jalvavia.flier_customer_android.models

import com.google.gson.annotations.SerializedName

class ShopWorkHour {
    var day: String = ""
    @SerializedName("open_time")
    var openTime: String = ""
    @SerializedName("close_time")
    var closeTime: String = ""
}
