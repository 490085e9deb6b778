/*
 * Icon data read by Gson: an image URL and a text_color value.
 */
package kr.jalvavia.flier_customer_android.models

import com.google.gson.annotations.SerializedName

class IconModel {
    var url: String = ""
    @SerializedName("text_color")
    var textColor: String = ""
}
