/*
 * Gson target for one event entry: message, active flag, point amount, expiry date and user group.
 */
package kr.jalvavia.flier_customer_android.models

import com.google.gson.annotations.SerializedName

class EventItem {
    var message: String = ""

    /**
     * Nullable, so callers must handle null as well as true and false.
     */
    @SerializedName("is_active")
    var isActive: Boolean? = false

    var point: Int = 0

    @SerializedName("expired_date")
    var expiredDate: String = ""
    @SerializedName("user_group")
    var userGroup: Int = 0
}
