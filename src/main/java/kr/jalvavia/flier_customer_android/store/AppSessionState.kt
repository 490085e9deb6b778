/*
 * Holds one process-wide session object; any caller can read or replace its tab index, sign-up
 * data and user info through getInstance.
 */
package kr.jalvavia.flier_customer_android.store

import kr.jalvavia.flier_customer_android.models.UserInfo
import kr.jalvavia.flier_customer_android.models.UserSignUpData

class AppSessionState {
    companion object {
        private var mInstance = AppSessionState()
        @Synchronized
        fun getInstance() : AppSessionState {
            return mInstance
        }
    }

    var currentTab = 0
    var userSignUpData = UserSignUpData()
    var userInfo = UserInfo()
}
