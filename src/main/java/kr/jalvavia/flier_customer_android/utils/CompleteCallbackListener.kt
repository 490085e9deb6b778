/*
 * Turns a Location task's completion into a nullable callback. A failed task yields null and a
 * successful one yields its result, which may also be null, so null alone does not distinguish
 * failure from having no fix.
 */
package kr.jalvavia.flier_customer_android.utils

import android.location.Location
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task

internal class CompleteCallbackListener<TResult>(private val callback: ((Location?)->Unit)) : OnCompleteListener<Location> {
    override fun onComplete(task: Task<Location>) {
        if (!task.isSuccessful) {
            callback.invoke(null)
        } else {
            callback.invoke(task.result)
        }
    }
}
