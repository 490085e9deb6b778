/*
 * Shows one session-invalidation dialog as soon as the activity is created, and every way out (the
 * dialog's cancel, its logout button or the back key) calls logout(true).
 */
package kr.jalvavia.flier_customer_android.views.activities

import android.os.Bundle
import android.view.View
import kr.jalvavia.flier_customer_android.R
import kr.jalvavia.flier_customer_android.utils.AnalyticsTracker
import kr.jalvavia.flier_customer_android.views.dialog.CommonDialog

class SessionInvalidateActivity : BaseActivity() {
    private val dialog: CommonDialog by lazy {
        CommonDialog().newInstance(R.layout.dialog_session_invalidate)
            .apply {
                setOnDialogCallBack(dialogCallBack)
            }.also {
                // The event is tracked when the dialog is first built, which happens in onCreate.
                AnalyticsTracker.getInstance(applicationContext).track("자동로그아웃팝업")
            }
    }
    private val dialogCallBack by lazy {
        object : CommonDialog.CallBack {
            override fun onDialogCancel(layout: View?) {
                logout(true)
            }

            override fun onDialogCreated(layout: View?) {
                layout?.findViewById<View>(R.id.logout)?.setOnClickListener {
                    logout(true)
                }
            }
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()

        // Back also logs out, after the default back handling.
        logout(true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        dialog.showSafely(this, "UserSession invalidate dialog")
    }

}
