/*
 * Describes the registered user inside RegisterModel.message: id, name, phone number and check-in
 * id, all nullable strings.
 */
package kr.jalvavia.flier_customer_android.models

import com.google.gson.annotations.SerializedName

class RegisterResultModel {
    var id: String? = null
    var name: String? = null
    @SerializedName("phone_number")
    var phoneNumber: String? = null
    @SerializedName("check_in_id")
    var checkInId: String? = null
}
