/*
 * Describes a shop stay that is filled from JSON. Only shop_id is in the constructor, so the
 * data-class equals, hashCode and copy consider it alone.
 */
package kr.jalvavia.flier_customer_android.models

import com.google.gson.annotations.SerializedName

data class StayingModel(var shop_id:String = "") {

    @SerializedName("is_minable")
    var isMinable:Boolean = false

    @SerializedName("mining_time")
    var miningTime: Int = 0

    var point:Int = 0

    var id:String = ""

    @SerializedName("is_employee")
    var isEmployee: Boolean = false

    var shop_name:String = ""
    var address:String = ""

    /**
     * Has no SerializedName, so it maps under its own name, isChecked.
     */
    var isChecked:Boolean = false

    @SerializedName("not_minable_message")
    var notMinableMessage:String = ""

    @SerializedName("guide_url")
    var guideUrl:String = ""

}
