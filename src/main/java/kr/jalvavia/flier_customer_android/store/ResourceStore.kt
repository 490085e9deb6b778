/*
 * Holds fixed lookup tables, read by index, in the ResourceTables companion of an interface that
 * has no members. bankResources and bankStrs both have 21 entries, so any index valid for one is
 * valid for the other. stampResources has 11 entries, for indices 0 to 10.
 */
package kr.jalvavia.flier_customer_android.store

import kr.jalvavia.flier_customer_android.R

interface ResourceStore {
    companion object ResourceTables {
        /**
         * Entry i is the logo drawable numbered i+1; for example, index 0 is bank_logo_01 and
         * index 20 is bank_logo_21.
         */
        val bankResources: IntArray = intArrayOf(
            R.drawable.bank_logo_01, R.drawable.bank_logo_02, R.drawable.bank_logo_03, R.drawable.bank_logo_04,
            R.drawable.bank_logo_05, R.drawable.bank_logo_06, R.drawable.bank_logo_07, R.drawable.bank_logo_08,
            R.drawable.bank_logo_09, R.drawable.bank_logo_10, R.drawable.bank_logo_11, R.drawable.bank_logo_12,
            R.drawable.bank_logo_13, R.drawable.bank_logo_14, R.drawable.bank_logo_15, R.drawable.bank_logo_16,
            R.drawable.bank_logo_17, R.drawable.bank_logo_18, R.drawable.bank_logo_19, R.drawable.bank_logo_20,
            R.drawable.bank_logo_21
        )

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

        /**
         * Index n selects the drawable for count n. Indices 0, 1 and 2 share one drawable, so
         * counts 0 and 2 look the same, while 3 gets its own drawable. An index below 0 or above
         * 10 throws.
         */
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

        /**
         * Six view ids; any caller that indexes into this array depends on this order.
         */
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
