/*
 * Gson target for a point-granting response: status, shop, points granted and the resulting
 * total_point.
 */
package kr.jalvavia.flier_customer_android.models

import com.google.gson.annotations.SerializedName

class CpmGrantingResult {
    var status: String = ""
    var shop: String = ""
    var point: Int = 0

    @SerializedName("total_point")
    var totalPoint: Int = 0
}
