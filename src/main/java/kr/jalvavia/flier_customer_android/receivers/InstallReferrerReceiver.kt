/*
 * Reads the referrer extra of an install broadcast. A value containing invitationCode: is split on
 * colons, and its second piece is stored as the received invitation code. Any other value is sent
 * with the advertising ID to installPath on the IO scheduler, and HTTP failures are only logged.
 */
package kr.jalvavia.flier_customer_android.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import io.reactivex.schedulers.Schedulers
import kr.jalvavia.flier_customer_android.api.ApiManager
import kr.jalvavia.flier_customer_android.utils.AppPreferences
import kr.jalvavia.flier_customer_android.utils.AppUtils
import retrofit2.HttpException

class InstallReferrerReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        Log.d("devlog", "onReferrerReceiver")
        // Both intent and the referrer extra are force-unwrapped, so a null intent throws here and
        // a null extra throws at the contains check.
        val referrerUrl = intent!!.getStringExtra("referrer")

        Log.d("devlog", "referrer : $referrerUrl")

        val invitationCode: String

        if(referrerUrl!!.contains("invitationCode:")) {
            // For invitationCode:ABC the split gives invitationCode and ABC, so index 1 is ABC.
            // With more colons, only the text between the first and second colon is kept.
            invitationCode = referrerUrl.split(":")[1]

            Log.d("devlog", "InstallReferrerReceiver invitationCode : $invitationCode")

            AppPreferences.receivedInvitationCode = invitationCode
        } else {
            AppUtils.getAdvertisementId(context!!) { adId ->
                ApiManager.apiService
                    .installPath(adId, referrerUrl)
                    .subscribeOn(Schedulers.io())
                    .subscribe({
                        Log.d("devlog", "success install referrer : $it")
                    }, { error ->
                        if (error is HttpException) {
                            val errorResponse = error.response()!!
                            val errorMessage = AppUtils.getErrorMessage(errorResponse.errorBody()!!)!!

                            Log.e("devlog", "error install referrer : $errorMessage")
                        }
                    })
            }
        }
    }
}
