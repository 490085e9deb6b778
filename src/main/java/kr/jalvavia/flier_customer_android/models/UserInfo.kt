/*
 * Models the user's profile as it is mapped from JSON. The nested lastWithdrawal and events
 * properties start as freshly constructed objects, so they hold a value even before any JSON is
 * read. Two computed properties derive from raw fields: hasAccount comes from email and
 * isNewUserCoffeeEvent comes from dateJoined. Because dateJoined starts as null,
 * isNewUserCoffeeEvent can only be read once dateJoined has been assigned.
 */
package kr.jalvavia.flier_customer_android.models

import com.google.gson.annotations.SerializedName

import java.text.ParseException

import kr.jalvavia.flier_customer_android.utils.AppUtils

class UserInfo {
    var id:String? = ""

    @SerializedName("name")
    var name:String? = ""

    @SerializedName("email")
    var email:String? = ""

    @SerializedName("phone_number")
    var phoneNumber:String? = ""

    @SerializedName("point")
    var point:Int? = 0

    @SerializedName("invitation_code")
    var invitationCode:String? = ""

    @SerializedName("kakao_id")
    var kakaoId:Long = 0

    @SerializedName("date_joined")
    var dateJoined: String? = null

    @SerializedName("can_use_giftshop")
    var canUsedGiftshop:Boolean? = false

    @SerializedName("withdrawable_point")
    var withdrawablePoint:Int? = 0

    @SerializedName("today_mining_count")
    var todayMiningCount:Int? = 0

    @SerializedName("last_withdrawal")
    var lastWithdrawal:LastWithdrawal = LastWithdrawal()

    @SerializedName("events")
    var events:ZeroGoEvents = ZeroGoEvents()

    @SerializedName("has_trial_point")
    var hasTrialPoint:Boolean? = false

    // 회원 인증 여부
    @SerializedName("has_been_identified")
    var hasBeenIdentified:Boolean? = false

    // 회원 최초 미션 승인 완료 여부
    @SerializedName("has_first_mining_point")
    var hasFirstMiningPoint:Boolean? = false

    /**
     * Unlike the other flags, this one defaults to true when it is not set.
     */
    @SerializedName("tmp_event_coffee")
    var tmpEventCoffee:Boolean = true

    @SerializedName("is_purchase_requirement_fulfilled")
    var isPurchaseRequirementFulfilled:Boolean? = false

    @SerializedName("has_purchased_recently")
    var hasPurchasedRecently:Boolean? = false

    @SerializedName("sex")
    var sex:String? = ""

    val hasAccount:Boolean
        get() {
            // True only for a non-null, non-empty email. A null email gives null == false, which
            // is false, and "" gives true == false, which is also false.
            return email?.isEmpty() == false
        }

    val isNewUserCoffeeEvent:Boolean
        @Throws(ParseException::class)
        get() {
            // The !! throws NullPointerException while dateJoined is null. The Throws annotation
            // declares the ParseException from AppUtils.isAfterDate for Java callers.
            return AppUtils.isAfterDate(dateJoined!!)
        }

}
