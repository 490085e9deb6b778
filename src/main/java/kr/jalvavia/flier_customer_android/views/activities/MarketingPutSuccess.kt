package kr.jalvavia.flier_customer_android.views.activities

import io.reactivex.functions.Consumer

internal object MarketingPutSuccess : Consumer<Any> {
    override fun accept(t: Any?) {
        // the response needs no handling
    }

}
