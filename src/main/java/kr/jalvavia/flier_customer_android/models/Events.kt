/*
 * Gson target for one event banner. date_limit and background_color come from snake_case keys, and
 * the other keys match the property names directly.
 */
package kr.jalvavia.flier_customer_android.models

import com.google.gson.annotations.SerializedName

class Events {
    @SerializedName("date_limit")
    var dateLimit: Boolean = false
    var image: String = ""
    var status: String = ""
    var title: String = ""
    var description: String = ""
    var uri: String = ""

    @SerializedName("background_color")
    var backgroundColor: String = ""
    var key: String = ""
}
