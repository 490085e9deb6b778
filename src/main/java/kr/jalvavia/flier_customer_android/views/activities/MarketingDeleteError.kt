/*
 * Handles a failed marketing-consent delete request by printing its stack trace.
 */
package kr.jalvavia.flier_customer_android.views.activities

import io.reactivex.functions.Consumer

internal object MarketingDeleteError : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        t.printStackTrace()
    }

}
