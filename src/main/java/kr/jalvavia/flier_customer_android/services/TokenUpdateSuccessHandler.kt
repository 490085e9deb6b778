/*
 * Success consumer for the token-update request. A response with code "SUCCESS" logs success, and
 * any other code logs failure, since a delivered response can still report a failed update.
 */
package kr.jalvavia.flier_customer_android.services

import android.util.Log
import io.reactivex.functions.Consumer
import kr.jalvavia.flier_customer_android.models.StatusModel

internal object TokenUpdateSuccessHandler : Consumer<StatusModel> {
    override fun accept(sr: StatusModel) {
        when (sr.code) {
            "SUCCESS" -> {
                Log.d("eunho", "success token updated")
            }
            else -> {
                Log.e("eunho", "failed token updated")
            }
        }
    }
}
