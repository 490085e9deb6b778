/*
 * Shows a first-mining bonus amount taken from the launching intent, formats it once and writes it
 * into two text views, with a back button and a toolbar that shows no title.
 */
package kr.jalvavia.flier_customer_android.views.activities

import android.os.Bundle
import kotlinx.android.synthetic.main.activity_first_mining_bonus.*
import kr.jalvavia.flier_customer_android.R
import kr.jalvavia.flier_customer_android.utils.AppUtils

class FirstMiningBonusActivity: BaseActivity() {

    companion object {
        const val EXTRA_KEY_BONUS_GOLD_VALUE = "bonus_gold"
    }

    private fun showBonusGold() {
        val bonusGold = intent.run {
            // Falls back to 1500 when the key is absent or the intent carries no extras at all.
            getIntExtra(EXTRA_KEY_BONUS_GOLD_VALUE, 1500)
        }
        // One formatted string feeds both labels, so they always match.
        val bonusGoldToText = AppUtils.cntFormat.format(bonusGold)

        textView_title_2_value.text = bonusGoldToText
        textView_value_three_gold.text = bonusGoldToText
    }

    private fun setupBackButton() {
        back_button.setOnClickListener {
            onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_first_mining_bonus)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)

        setupBackButton()
        showBonusGold()
    }

}
