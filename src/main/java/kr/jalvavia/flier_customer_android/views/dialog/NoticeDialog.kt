/*
 * The must-read notice the mining screen shows from its notice button: the mining rules, closed by
 * its button or by a tap outside.
 */
package kr.jalvavia.flier_customer_android.views.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import kr.jalvavia.flier_customer_android.R
import kr.jalvavia.flier_customer_android.ViewIds

class NoticeDialog(context: Context) : Dialog(context) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_mining_notice)
        setCanceledOnTouchOutside(true)
        findViewById<View>(ViewIds.button_notice).setOnClickListener { dismiss() }
    }
}
