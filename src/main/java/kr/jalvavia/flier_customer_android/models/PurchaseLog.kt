/*
 * Holds one purchase record that Gson fills from JSON, mapping snake_case keys through
 * SerializedName; fields keep their defaults when a key is absent.
 */
package kr.jalvavia.flier_customer_android.models

import com.google.gson.annotations.SerializedName

class PurchaseLog {
    var name: String = ""
    @SerializedName("thumbnail_url")
    var thumbnailUrl: String = ""
    var status: String = ""
    /**
     * The expires_at value is kept as raw text, not parsed into a date.
     */
    @SerializedName("expires_at")
    var expirationDate: String = ""
    @SerializedName("purchased_at")
    var purchasedAt: String = ""
    @SerializedName("purchase_id")
    var purchaseId: String = ""
}
