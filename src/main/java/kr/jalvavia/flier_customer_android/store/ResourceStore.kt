package kr.jalvavia.flier_customer_android.store

import kr.jalvavia.flier_customer_android.R

interface ResourceStore {
    companion object ResourceTables {
        val bankResources: IntArray = intArrayOf()

        val bankStrs = arrayOf<String>(
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            ""
        )

        val stampResources: IntArray = intArrayOf(
            R.drawable.balloon_stamp_count_0_to_2,
            R.drawable.balloon_stamp_count_0_to_2,
            R.drawable.balloon_stamp_count_0_to_2,
            R.drawable.balloon_stamp_count_3,
            R.drawable.balloon_stamp_count_4,
            R.drawable.balloon_stamp_count_5,
            R.drawable.balloon_stamp_count_6,
            R.drawable.balloon_stamp_count_7,
            R.drawable.balloon_stamp_count_8,
            R.drawable.balloon_stamp_count_9,
            R.drawable.balloon_stamp_count_10
        )

        val withdrawPopups: IntArray = intArrayOf(
            R.id.button_create_account,
            R.id.layout_negative_button_wrapper,
            R.id.layout_positive_button_wrapper,
            R.id.already_withdraw_ok,
            R.id.authorization_cancel,
            R.id.authorization_ok
        )

        val emailList: Array<String> =
            arrayOf("", "", "", "", "", "", "", "", "", "")
    }

}
