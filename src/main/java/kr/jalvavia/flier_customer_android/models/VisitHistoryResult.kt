/*
 * Holds VisitHistory entries read from the shops key, plus the has_next_page and last_cursor
 * values; the defaults cover absent keys.
 */
package kr.jalvavia.flier_customer_android.models

import com.google.gson.annotations.SerializedName

class VisitHistoryResult {

    @SerializedName("id")
    var id: String = ""

    @SerializedName("shops")
    var history: List<VisitHistory> = emptyList()

    @SerializedName("has_next_page")
    var hasNextpage: Boolean = false

    @SerializedName("last_cursor")
    var lastCursor: String = ""
}
