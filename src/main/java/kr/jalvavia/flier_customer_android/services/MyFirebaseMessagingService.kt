/*
 * Handles incoming push messages and token refreshes. handleMessage reads key, title, message and
 * extra from the data payload and checks them in a fixed order: a USER_INSIDE extra first, then a
 * SESSION_EXPIRED extra, then the key. Each branch returns once it has handled the message.
 * Anything left over falls through to a generic notification. onNewToken sends a refreshed token
 * to the server and reports the outcome through TokenUpdateSuccessHandler or
 * TokenUpdateErrorHandler.
 */
package kr.jalvavia.flier_customer_android.services

import android.annotation.SuppressLint
import android.content.Intent
import android.util.Log
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kr.jalvavia.flier_customer_android.api.ApiManager
import kr.jalvavia.flier_customer_android.utils.AppPreferences
import kr.jalvavia.flier_customer_android.utils.AppUtils
import kr.jalvavia.flier_customer_android.utils.NotificationUtils
import kr.jalvavia.flier_customer_android.utils.ServerApi
import kr.jalvavia.flier_customer_android.views.activities.SessionInvalidateActivity

class MyFirebaseMessagingService : FirebaseMessagingService() {
    private fun handleMessage(remoteMessage: RemoteMessage) {
        val key = remoteMessage.data["key"]
        val title = remoteMessage.data["title"]
        val message = remoteMessage.data["message"]
        val rawExtra = remoteMessage.data["extra"]
        // The extra is pipe-separated. For example, "USER_INSIDE|a|b" splits into [USER_INSIDE, a,
        // b]. Part 1 is stored as the image, part 2 as the ad id, and today's date is stored with
        // them. If the message is null or empty, this branch is skipped and the later checks run.
        if (rawExtra != null && rawExtra.contains("USER_INSIDE")) {
            val extras = rawExtra.split('|')
            if (extras.isNotEmpty() && extras[0] == "USER_INSIDE") {
                if (message != null && message.isNotEmpty()) {
                    // If the extra has fewer than three parts, the index lookup throws and the
                    // exception is caught. Any assignments made before it stay written, and the
                    // notification step still runs.
                    try {
                        AppPreferences.userInsideImage = extras[1]
                        AppPreferences.userInsideAdId = extras[2]
                        AppPreferences.userInsideImageRegisterDate = AppUtils.getCurrentDate(0)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    // The image data is saved either way, but the notification is posted only when
                    // isBenefitsAgree is set.
                    if (AppPreferences.isBenefitsAgree) {
                        NotificationUtils.notifyMiningAvailable(message)
                    }
                    return
                }
            }
        }

        // Matches only when the whole extra equals SESSION_EXPIRED.
        if (rawExtra == "SESSION_EXPIRED") {
            NotificationUtils.notifySessionExpired()

            val intent = Intent(this, SessionInvalidateActivity::class.java)
            // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a service context.
            // CLEAR_TASK also removes the activities already in that task.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
            return
        }

        if (key != null) {
            when (key) {
                "myinfo" -> {
                    NotificationUtils.notifyCreateAccount()
                    return
                }

                "NEW_EVENT" -> {
                    AppPreferences.hasNewEvent = true
                    return
                }

                "LOCKSCREEN_FORCED" -> {

                    // "true" turns the preference on and starts LockScreenService. "false" only
                    // clears the preference and makes no stop call here. Any other message changes
                    // nothing.
                    when (message) {
                        "true" -> {
                            AppPreferences.isLockScreen = true
                            LockScreenService.start(applicationContext)
                        }

                        "false" -> {
                            AppPreferences.isLockScreen = false
                        }
                    }
                    return
                }

                "NEW_NOTICE" -> {
                    AppPreferences.hasNewNotice = true
                    NotificationUtils.notifyNotice()
                    return
                }

                "feedback" -> {
                    AppPreferences.hasNewQuestionAndAnswerFeedback = true
                    NotificationUtils.notifyQNA()
                    return
                }

                "blame" -> {
                    NotificationUtils.notifyBonusPointCauseBlame()
                    return
                }

                "mypointlist" -> {
                    NotificationUtils.notifyWithdrawalComplete(
                        title ?: "",
                        message ?: "골드가 현금으로 쏘옥! 출금이 완료되었습니다."
                    )
                    return
                }

                "ALIVE_CHECK" -> {
                    // Nothing is sent when message is null.
                    message?.let {
                        ServerApi.aliveCheck(message)
                    }
                    return
                }
            }
        }

        // Keys not matched above, including a null key, reach this point. They post a generic
        // notification with empty-string fallbacks for title and message.
        if (key != "ALIVE_CHECK" && key != "LOCKSCREEN_FORCED") {
            NotificationUtils.notifyDefault(
                title ?: "",
                message ?: ""
            )
        }
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        handleMessage(remoteMessage)
        // Logging happens after handling, so an exception thrown in handleMessage skips this log
        // line.
        Log.d("PUSH_MESSAGE", "push data : ${remoteMessage.data}")
    }

    @SuppressLint("CheckResult")
    override fun onNewToken(token: String) {
        super.onNewToken(token)
        // The request runs on the io scheduler and its result is delivered on the main thread. The
        // returned Disposable is not kept, which is why CheckResult is suppressed.
        ApiManager.apiService.updateToken(token)
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(TokenUpdateSuccessHandler, TokenUpdateErrorHandler)
    }

    companion object MyFirebaseMessagingCompanion {
    }
}
