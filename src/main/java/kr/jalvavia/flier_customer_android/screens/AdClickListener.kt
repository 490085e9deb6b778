/*
 * Turns a tap on an ad row into an EventBus publish carrying that row's advertisement.
 */
package kr.jalvavia.flier_customer_android.screens

import android.view.View
import kr.jalvavia.flier_customer_android.models.Advertisements
import kr.jalvavia.flier_customer_android.utils.EventBus

internal class AdClickListener(private val advertisement: Advertisements) : View.OnClickListener {

    override fun onClick(view: View?) {
        // Posts the bound ad under event code 1002; nothing else happens on the click here.
        EventBus.publish(1002, advertisement);
    }
}
