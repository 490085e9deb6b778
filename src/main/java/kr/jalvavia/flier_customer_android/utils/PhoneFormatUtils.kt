/*
 * Removes every "+82" from an editable phone field in place, and does nothing when the field is
 * null or has no match.
 */
package kr.jalvavia.flier_customer_android.utils

import android.text.Editable

object PhoneFormatUtils {
    fun removeCountryCode(editable: Editable?) {
        editable ?: return
        if (editable.toString().contains("+82")) {
            editable.replace(0, editable.length, editable.toString().replace("+82", ""))
        }
    }
}
