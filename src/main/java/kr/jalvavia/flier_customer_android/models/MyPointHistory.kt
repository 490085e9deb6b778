/*
 * One point history entry read by Gson, with point amount, shop and type, status, timestamps, bank
 * fields and error text. Fields without an annotation map to a JSON key spelled exactly like the
 * field name.
 */
package kr.jalvavia.flier_customer_android.models

import com.google.gson.annotations.SerializedName

class MyPointHistory {
    @SerializedName("is_inspected")
    var isInspected: Boolean = false
    @SerializedName("is_shop_deleted")
    var isShopDeleted: Boolean = false
    var point: Int = 0
    @SerializedName("shop_id")
    var shopId: String? = null
    @SerializedName("type")
    var type: String? = null
    @SerializedName("status")
    var status: String = ""
    var updated_at: String = ""
    var created_at: String = ""
    var name: String = ""
    var bank_account: String = ""
    var bank: String = ""
    @SerializedName("error_message")
    var errorMessage: String = ""
    @SerializedName("error_description")
    var errorDescription: String = ""
    /**
     * Defaults to true, unlike the other flags.
     */
    @SerializedName("has_feeling_tags")
    var hasFeelingTags = true
    @SerializedName("grant_id")
    var grantId: String = ""
}
