/*
 * Gson model of a mining response with grant and shop ids, reward and point amounts, mining time,
 * invitation code and expiry, stamp flag and status. Numbers default to 0, strings to empty and
 * flags to false.
 */
package kr.jalvavia.flier_customer_android.models

import com.google.gson.annotations.SerializedName

/**
 * Only grantId is a constructor property, so the data class equals, hashCode, copy and toString
 * use it alone. For example, two models with grantId "a" but totalPoint 10 and 20 are equal.
 */
data class MiningModel(@SerializedName("grant_id") var grantId: String = "") {
    @SerializedName("event_point")
    var eventPoint: Int = 0
    @SerializedName("has_mined_before")
    var hasMinedBefore: Boolean = false
    @SerializedName("invitation_reward")
    var invitationReward: Int = 0
    @SerializedName("invitee_reward")
    var inviteeReward: Int = 0
    @SerializedName("inviter_reward")
    var inviterReward: Int = 0
    @SerializedName("mining_time")
    var miningTime: Int = 0
    @SerializedName("shop_id")
    var shopId: String = ""
    @SerializedName("stamp_reward_first")
    var stampRewardFirst: Int = 0
    @SerializedName("stamp_reward_second")
    var stampRewardSecond: Int = 0
    @SerializedName("total_point")
    var totalPoint: Int = 0
    @SerializedName("tutorial_point")
    var tutorialPoint: Int = 0
    @SerializedName("is_stamp_given")
    var stampGiven: Boolean = false
    @SerializedName("invitation_code")
    var invitationCode: String = ""
    @SerializedName("invitation_expires_at")
    var invitationExpiresAt: String = ""
    var point: Int = 0
    var shop: String = ""
    var status: String = ""

}
