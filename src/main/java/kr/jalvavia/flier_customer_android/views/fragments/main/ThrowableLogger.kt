/*
 * Shared RxJava error handler that only prints each throwable's stack trace.
 */
package kr.jalvavia.flier_customer_android.views.fragments.main

import io.reactivex.functions.Consumer

internal object ThrowableLogger : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        t.printStackTrace()
    }
}
