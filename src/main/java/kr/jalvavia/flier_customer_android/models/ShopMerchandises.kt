/*
 * One gift item a shop offers; gift_id fills id and thumbnail_url fills thumnailUrl.
 */
package kr.jalvavia.flier_customer_android.models

import com.google.gson.annotations.SerializedName

class ShopMerchandises {

    @SerializedName("gift_id")
    var id: String = ""
    var name: String = ""
    @SerializedName("thumbnail_url")
    var thumnailUrl: String = ""
    var price: Int = 0
    var affiliate: String = ""
}
