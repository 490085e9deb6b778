/*
 * Gson model whose first_mining key maps to an EventItem, which defaults to a new one.
 */
package kr.jalvavia.flier_customer_android.models

import com.google.gson.annotations.SerializedName

class ZeroGoEvents {
    @SerializedName("first_mining")
    var firstMining: EventItem = EventItem()
}
