/*
 * RxJava error consumer that handles every Throwable by printing its stack trace to standard
 * error.
 */
package kr.jalvavia.flier_customer_android.views.fragments.main

import io.reactivex.functions.Consumer

object StackTraceErrorConsumer : Consumer<Throwable>{
    override fun accept(e: Throwable) {
        e.printStackTrace()
    }
}
