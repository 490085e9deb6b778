/*
 * Holds the signed-in user for the whole process; invalidate clears all notifications first and
 * then clears the user under the object's lock.
 */
package kr.jalvavia.flier_customer_android

import kr.jalvavia.flier_customer_android.models.UserInfo
import kr.jalvavia.flier_customer_android.utils.NotificationUtils

object UserSession {
    var user: UserInfo? = null

    fun invalidate() {
        NotificationUtils.cancelAllNotification()
        synchronized(this) {
            user = null
        }
    }
}
