/*
 * Binds a shop id to its FeelingTag list; implementing Serializable lets it pass where that is
 * required.
 */
package kr.jalvavia.flier_customer_android.models

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class ShopFeelingTagsResult(
    @SerializedName("shop_id")
    var shopId: String,
    @SerializedName("tags")
    var tags: List<FeelingTag>
) : Serializable
