/*
 * RxJava error consumer whose only action is printing the throwable's stack trace.
 */
package kr.jalvavia.flier_customer_android.views.activities

import io.reactivex.functions.Consumer

internal object ThrowableLogConsumer : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        e.printStackTrace()
    }
}
