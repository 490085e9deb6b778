/*
 * Holds the result of a stamp accrual as Gson maps it from snake_case JSON keys, with zero, empty
 * or false defaults until values are assigned. The fields form three groups: accrual counts and
 * rewards, the minimum and maximum bounds used when random rewards apply, and completion and abuse
 * flags shared by all card types.
 */
package kr.jalvavia.flier_customer_android.models

import com.google.gson.annotations.SerializedName

class StampEventResult {
    // 적립 결과
    @SerializedName("stamp_count")
    var stampCount:Int = 0

    @SerializedName("stamp_reward_first")
    var stampRewardFirst:Int = 0

    @SerializedName("stamp_reward_second")
    var stampRewardSecond:Int = 0

    @SerializedName("received_reward_first")
    var receivedRewardFirst:Int = 0

    @SerializedName("received_reward_second")
    var receivedRewardSecond:Int = 0

    /**
     * Kept as a raw string; nothing in this class parses it as a date.
     */
    @SerializedName("stamp_expires_at")
    var stampExpiresAt:String = ""

    // 적립카드 랜덤 이벤트
    @SerializedName("is_stamp_reward_random")
    var isStampRewardRandom:Boolean = false

    @SerializedName("first_random_min")
    var firstRandomMin:Int = 0

    @SerializedName("first_random_max")
    var firstRandomMax:Int = 0

    @SerializedName("second_random_min")
    var secondRandomMin:Int = 0

    @SerializedName("second_random_max")
    var secondRandomMax:Int = 0


    // 적립카드 타입별 정보 (공통)
    @SerializedName("stamp_finished")
    var stampFinished:Boolean = false

    @SerializedName("abusing_exists")
    var abusingExists:Boolean = false
}
