/*
 * Logs a failed Task's localized message at error level under the tag "exception", and is used for
 * the location settings check.
 */
package kr.jalvavia.flier_customer_android.utils

import android.util.Log
import com.google.android.gms.tasks.OnFailureListener

internal object FailureLogger : OnFailureListener {
    override fun onFailure(exception: Exception) {
        Log.e("exception", exception.localizedMessage ?: exception.toString())
    }
}
