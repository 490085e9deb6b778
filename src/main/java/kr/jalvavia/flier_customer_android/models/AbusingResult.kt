/*
 * Gson target for an abusing check result; absent keys leave the false, zero and empty defaults.
 */
package kr.jalvavia.flier_customer_android.models

import com.google.gson.annotations.SerializedName

class AbusingResult {
    @SerializedName(value = "is_blocked")
    var isBlocked = false

    @SerializedName(value = "is_multi_account")
    var isMultiAccount = false

    @SerializedName(value = "abusing_count")
    var abusingCount = 0

    @SerializedName(value = "block_reason")
    var blockReason = ""

    /**
     * Null rather than empty when the response carries no logs key.
     */
    var logs: Array<AbusingLog>? = null
}
