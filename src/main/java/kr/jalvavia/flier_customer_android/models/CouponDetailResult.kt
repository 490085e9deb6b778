/*
 * Gson target for one coupon's details, mapping snake_case keys onto camelCase properties. Every
 * field defaults to empty or zero, so a missing key leaves a usable value.
 */
package kr.jalvavia.flier_customer_android.models

import com.google.gson.annotations.SerializedName

class CouponDetailResult {
    @SerializedName("order_id")
    var orderId: String = ""

    @SerializedName("code_number")
    var codeNumber: String = ""

    @SerializedName("purchase_price")
    var purchasePrice: Int = 0

    @SerializedName("purchased_at")
    var purchasedAt: String = ""

    @SerializedName("expires_at")
    var expiresAt: String = ""

    @SerializedName("photo_url")
    var photoUrl: String = ""

    @SerializedName("usage_guide_url")
    var usageGuideUrl: String = ""

    /**
     * name, status and affiliate carry no annotation, so Gson matches them by their own names.
     */
    var name: String = ""

    var status: String = ""

    var affiliate: String = ""
}
