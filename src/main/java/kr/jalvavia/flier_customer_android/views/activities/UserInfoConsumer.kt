/*
 * Receives fetched user info, stores it on the capture activity, and for user group 2 schedules
 * the first-mining event one second later.
 */
package kr.jalvavia.flier_customer_android.views.activities

import android.os.Handler
import kr.jalvavia.flier_customer_android.models.MiningModel
import kr.jalvavia.flier_customer_android.models.UserInfo

class UserInfoConsumer(
        val activity: MiningCaptureActivity,
        val miningModel: MiningModel
) : (UserInfo) -> Unit {
    override fun invoke(userInfo: UserInfo) {
        activity.userInfo = userInfo
        if (userInfo.events.firstMining.userGroup == 2) {
            Handler().postDelayed(MiningStartRunnable(this), 1000L)
        }
    }
}
