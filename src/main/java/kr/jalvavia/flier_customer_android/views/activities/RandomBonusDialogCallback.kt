/*
 * Fills a random-bonus dialog once its layout exists: shows the model's event points, highlights
 * the random share in the detail line, and closes the dialog when the accept button is tapped.
 * Cancelling does nothing.
 */
package kr.jalvavia.flier_customer_android.views.activities

import android.annotation.SuppressLint
import android.graphics.Color
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import kr.jalvavia.flier_customer_android.R
import kr.jalvavia.flier_customer_android.models.MiningModel
import kr.jalvavia.flier_customer_android.utils.AppUtils
import kr.jalvavia.flier_customer_android.utils.TextViewHelper
import kr.jalvavia.flier_customer_android.views.dialog.CommonDialog

class RandomBonusDialogCallback(
        private val dialog: CommonDialog,
        activity: MiningCaptureActivity,
        private val model: MiningModel
) : CommonDialog.CallBack {
    @SuppressLint("SetTextI18n")
    override fun onDialogCreated(layout: View?) {
        // With a null layout nothing is bound and the accept button gets no listener.
        layout?.let {
            val eventGold = it.findViewById<TextView>(R.id.event_gold)
            val randomBonusDetail = it.findViewById<TextView>(R.id.random_bonus_detail)
            val acceptBonus = it.findViewById<FrameLayout>(R.id.accept_random_bonus)

            eventGold.text = AppUtils.cntFormat.format(model.eventPoint)
            // The detail splits eventPoint into a fixed 500 plus the rest, so eventPoint 1200
            // renders "500 + 랜덤 700" and only the "랜덤 700" span is colored.
            TextViewHelper.setColorPartial(randomBonusDetail,
                    "(축하 500 + 랜덤 ${AppUtils.cntFormat.format(model.eventPoint - 500)})",
                    "랜덤 ${AppUtils.cntFormat.format(model.eventPoint - 500)}",
                    Color.parseColor("#24B57A"))

            acceptBonus.setOnClickListener { dialog.dismiss() }
        }
    }

    override fun onDialogCancel(layout: View?) {}
}
