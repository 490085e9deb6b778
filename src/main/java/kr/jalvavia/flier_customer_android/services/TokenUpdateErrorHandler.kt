/*
 * Logs the localized message of a failed token-update request. It serves as the error consumer of
 * onNewToken's subscription.
 */
package kr.jalvavia.flier_customer_android.services

import android.util.Log
import io.reactivex.functions.Consumer

internal object TokenUpdateErrorHandler : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        Log.e("eunho", "failed token update : ${t.localizedMessage}")
    }
}
