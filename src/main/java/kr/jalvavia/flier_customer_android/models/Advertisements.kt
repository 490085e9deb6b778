/*
 * Minimal Gson-mapped advertisement holding an id, shop name and point.
 */
package kr.jalvavia.flier_customer_android.models

import com.google.gson.annotations.SerializedName

class Advertisements(var id: String = "") {
    @SerializedName(value = "shop_name")
    var shopName: String = ""
    var point: Int = 0
}
