/*
 * RxJava error consumer that only prints the throwable's stack trace.
 */
package kr.jalvavia.flier_customer_android.views.activities

import io.reactivex.functions.Consumer

internal object ThrowablePrintConsumer : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        e.printStackTrace()
    }
}
