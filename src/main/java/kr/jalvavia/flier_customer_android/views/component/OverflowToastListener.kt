/*
 * Default overflow handler: shows a short INFO toast through ToastUtils, using the edit text's
 * context, with a message that states the character limit.
 */
package kr.jalvavia.flier_customer_android.views.component

import android.widget.Toast
import kr.jalvavia.flier_customer_android.utils.ToastUtils

class OverflowToastListener(val editText: MaxLengthNoticeEditText) : MaxLengthNoticeEditText.OverflowListener {
    override fun onOverflow(maxLength: Int) {
        ToastUtils.showToast(
            editText.context,
            "${maxLength}자 까지 입력할 수 있습니다",
            Toast.LENGTH_SHORT,
            ToastUtils.Type.INFO,
        )
    }

}
