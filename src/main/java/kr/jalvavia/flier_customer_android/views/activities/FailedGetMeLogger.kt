/*
 * Error handler for the getMe request: logs the localized message, then prints the stack trace.
 */
package kr.jalvavia.flier_customer_android.views.activities

import android.util.Log

object FailedGetMeLogger : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
        Log.e("devtag", "failed getMe: ${throwable.localizedMessage}")
        throwable.printStackTrace()
    }
}
