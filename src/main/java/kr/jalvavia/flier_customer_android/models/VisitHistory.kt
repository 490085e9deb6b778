/*
 * Holds one visited-shop entry that Gson fills from the JSON keys given in each SerializedName.
 * Every field starts with an empty default, so a key absent from the JSON keeps that default
 * instead of null.
 */
package kr.jalvavia.flier_customer_android.models

import com.google.gson.annotations.SerializedName

open class VisitHistory {

    /**
     * The JSON key id fills shopId.
     */
    @SerializedName("id")
    var shopId: String = ""

    @SerializedName("is_shop_deleted")
    var isShopDeleted: Boolean = false

    @SerializedName("ad_id")
    var adId: String = ""

    @SerializedName("point_grant_id")
    val pointGrantId: String = ""

    @SerializedName("image")
    var imageURL: String = ""

    @SerializedName("name")
    var name: String = ""

    @SerializedName("feeling_tags")
    var feelingTags: List<String> = emptyList()

    @SerializedName("created_at")
    var createdAt: String = ""
}
