/*
 * Holds basic user profile fields mapped from JSON. All of them are nullable except
 * lockScreenForced, which stays false when it is absent.
 */
package kr.jalvavia.flier_customer_android.models

import com.google.gson.annotations.SerializedName

class UserData {
    var id:String? = ""
    var name:String? = ""
    var email:String? = ""
    var username:String? = ""
    @SerializedName("phone_number")
    var phoneNumber:String? = ""
    var point:Int? = 0

    // Lock Screen 미션이 필수적으로 필요할 경우에 해당 값이 true가 된다.
    @SerializedName("lock_screen_forced")
    var lockScreenForced:Boolean = false
}
