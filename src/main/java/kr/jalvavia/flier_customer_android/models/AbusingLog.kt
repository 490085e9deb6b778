/*
 * Gson-mapped record of one abusing log entry, keyed by snake_case JSON names where they differ.
 */
package kr.jalvavia.flier_customer_android.models

import com.google.gson.annotations.SerializedName

class AbusingLog {
    var id: String = ""

    @SerializedName(value = "shop_name")
    var shopName: String = ""

    @SerializedName(value = "mining_date")
    var miningDate: String = ""

    var status: String = ""
}
