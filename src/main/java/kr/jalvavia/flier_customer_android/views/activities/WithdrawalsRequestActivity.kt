/*
 * Shows a withdrawal request screen where the user picks a fixed amount of 30,000 or 50,000 out of
 * their withdrawable points and then moves on to a confirmation screen. onCreate loads the user
 * info, which fills the balance views and also picks at most one blocking dialog. Dialog buttons
 * are wired in onDialogCreated through one shared click listener, and most of them close the
 * screen. The chosen amount and the balance are kept as strings in request_amout and myPoint, so
 * the amount buttons do nothing until the user info has been bound. A successful result from the
 * confirmation screen, or EventBus event 1008, closes this screen.
 */
package kr.jalvavia.flier_customer_android.views.activities

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Html
import android.util.Log
import android.view.View
import android.widget.TextView
import kotlinx.android.synthetic.main.activity_withdrawals_request.*
import kr.jalvavia.flier_customer_android.R
import kr.jalvavia.flier_customer_android.models.UserInfo
import kr.jalvavia.flier_customer_android.store.ResourceStore
import kr.jalvavia.flier_customer_android.utils.AnalyticsTracker
import kr.jalvavia.flier_customer_android.utils.AppUtils
import kr.jalvavia.flier_customer_android.utils.EventBus
import kr.jalvavia.flier_customer_android.utils.TextViewHelper
import kr.jalvavia.flier_customer_android.views.dialog.CommonDialog
import org.jetbrains.anko.startActivity

class WithdrawalsRequestActivity : BaseActivity(), CommonDialog.CallBack {
    companion object {
        /**
         * Request code passed to startActivityForResult for the confirmation screen and matched
         * again in onActivityResult.
         */
        const val REQUEST_WITHDRAWALS_REQUEST = 3498
    }

    val TAG: String = WithdrawalsRequestActivity::class.java.simpleName
    private var commonDialog: CommonDialog? = null
    private var dialogClickListener: View.OnClickListener? = null

    /**
     * Withdrawable points as a decimal string. It stays empty until bindUserInfo runs, which is
     * why the amount buttons check isEmpty before calling toInt.
     */
    private var myPoint = ""
    /**
     * Selected amount, either "30000" or "50000". It stays empty until an amount button is tapped,
     * and the next button refuses to continue while it is empty.
     */
    private var request_amout = ""

    @SuppressLint("Range", "SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_withdrawals_request)

        AnalyticsTracker.getInstance(this).track("출금신청_화면진입")

        loadUserInfo()
        highlightGuideText()
        setupClickListeners()
        observeFinishEvent()
    }

    private fun observeFinishEvent() {
        // Finishes this activity whenever event 1008 is posted, whatever its payload.
        EventBus.subscribe(1008, this) {
            finish()
        }
    }

    private fun loadUserInfo() {
        // On success the requirement dialog is chosen before the views are bound. Both callbacks
        // take the same user info. On failure only the error message is logged.
        getUserInfo({
            showRequirementDialog(it)
            bindUserInfo(it)
        }, {
            Log.e(TAG, it.localizedMessage ?: it.toString())
        })
    }

    private fun createDialogClickListener() {
        // Built once and shared by every dialog layout. Each button dismisses the current
        // commonDialog, and every button except authorization_ok also finishes the activity.
        dialogClickListener = View.OnClickListener {
            when (it.id) {
                R.id.button_create_account -> {
                    commonDialog!!.dismiss()
                    finish()
                    // The screen is finished first and account creation is opened instead, so
                    // going back from there does not return here.
                    startActivity<EmailToUseActivity>()
                }
                R.id.layout_positive_button_wrapper -> {
                    commonDialog!!.dismiss()
                    finish()
                }
                R.id.layout_negative_button_wrapper -> {
                    commonDialog!!.dismiss()
                    finish()
                }
                R.id.already_withdraw_ok -> {
                    commonDialog!!.dismiss()
                    finish()
                }
                // This is the only button that keeps the screen open. It opens identity
                // verification in a web view and dismisses the dialog, so the user lands back here
                // afterwards.
                R.id.authorization_ok -> {
                    AnalyticsTracker.getInstance(this).track("출금신청_본인인증중복팝업")
                    startActivity<WebViewActivity>(
                        "url" to "https://service.example/web/self-authentication/request",
                        "title" to "본인인증"
                    )
                    commonDialog!!.dismiss()
                }
                R.id.authorization_cancel -> {
                    commonDialog!!.dismiss()
                    finish()
                }
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private fun setupClickListeners() {
        backButton.setOnClickListener { finish() }

        //30,000원
        won30000.setOnClickListener {
            if (myPoint.isEmpty()) {
                return@setOnClickListener
            }

            request_amout = "30000"

            // Shows the balance left after withdrawing. For example, a myPoint of "45000" gives
            // 15000, which is formatted and followed by 원.
            val cnt = myPoint.toInt() - 30000
            point_change_text.text =
                AppUtils.cntFormat.format(cnt) + "원"
            // Highlights the tapped amount in yellow and resets the other button to grey text on a
            // transparent background.
            won30000.setTextColor(Color.parseColor("#333333"))
            won30000.setBackgroundColor(Color.parseColor("#FFD80A"))
            won50000.setTextColor(Color.parseColor("#DDDDDD"))
            won50000.setBackgroundColor(Color.parseColor("#00000000"))

            request_withdraw_next.setBackgroundResource(R.drawable.rectangle_24dp_rounded_all_navy)
            request_withdraw_next.isEnabled = true
        }

        // 50,000원 클릭
        won50000.setOnClickListener {
            if (myPoint.isEmpty()) {
                return@setOnClickListener
            }

            // With a balance of 45000 this shows a toast and returns, so the previous selection
            // and the button state stay as they were.
            if (myPoint.toInt() < 50000) {
                showToast("출금 가능 골드 보다 많은 골드를 출금신청 할 수 없습니다.", 0)
                return@setOnClickListener
            }

            request_amout = "50000"

            val cnt = myPoint.toInt() - 50000
            point_change_text.text =
                AppUtils.cntFormat.format(cnt) + "원"
            won30000.setTextColor(Color.parseColor("#DDDDDD"))
            won30000.setBackgroundColor(Color.parseColor("#00000000"))
            won50000.setTextColor(Color.parseColor("#333333"))
            won50000.setBackgroundColor(Color.parseColor("#FFD80A"))

            request_withdraw_next.setBackgroundResource(R.drawable.rectangle_24dp_rounded_all_navy)
            request_withdraw_next.isEnabled = true
        }

        // 다음단계로
        request_withdraw_next.setOnClickListener {
            // The next button can be tapped before any amount is chosen, so this guard reports the
            // missing amount and tracks the error.
            if (request_amout == "") {
                showToast("금액을 선택해주세요.", 0)
                AnalyticsTracker.getInstance(this).track("출금신청_금액미입력에러")
                return@setOnClickListener
            }

            val intent = Intent(this, WithdrawalsRequestConfirmActivity::class.java).apply {
                // Commas are stripped and the value is parsed, so the confirmation screen receives
                // an Int extra under "request_point".
                putExtra("request_point", request_amout.replace(",", "").toInt())
            }
            startActivityForResult(intent, REQUEST_WITHDRAWALS_REQUEST)
        }
    }

    @SuppressLint("Range")
    private fun highlightGuideText() {
        // Colors and bolds only the given phrase inside the existing guide text.
        TextViewHelper.setColorAndBoldPartial(
            withdrawal_guide2,
            withdrawal_guide2.text.toString(),
            "차주 수요일에 일괄 지급",
            Color.parseColor("#666666")
        )
    }

    private fun bindUserInfo(it: UserInfo) {
        // Shows the full balance until an amount is selected, after which the amount handlers
        // replace it with the remainder.
        point_change_text.text = AppUtils.cntFormat.format(it.withdrawablePoint) + "원"
        myPoint = it.withdrawablePoint.toString()

        tv_withdraw_scop_guide.text =
            Html.fromHtml(
                "<font color=\"#A9A9A9\">◦ <u>" + resources.getString(R.string.withdraw_scop_guide) + "</u></font>",
            )

        // Below 30000 even the smallest amount is out of reach. The label and the balance turn
        // red, a warning icon is added, and the next button is greyed out and disabled.
        if (it.withdrawablePoint!! < 30000) {
            textView_remain_gold_label.setTextColor(Color.parseColor("#FE5165"))
            textView_remain_gold_label.setCompoundDrawablesWithIntrinsicBounds(
                R.drawable.warring_m,
                0,
                0,
                0
            )
            textView_remain_gold_label.compoundDrawablePadding = 6

            point_change_text.setTextColor(Color.parseColor("#FE5165"))
            request_withdraw_next.setBackgroundResource(R.drawable.rectangle_24dp_rounded_all_gray)
            request_withdraw_next.isEnabled = false
        }
    }

    private fun showRequirementDialog(it: UserInfo?) {
        // With no user info, no dialog is shown.
        it ?: return

        // The checks run in order and only the first match shows a dialog: no email and a kakaoId
        // of 0, then a balance under 30000, then a user not yet identified, then a last withdrawal
        // with status WR or WD made today. Each dialog is shown only when getIsEnable is false,
        // and its callback is attached before showSafely.
        if (it.email == null && it.kakaoId == 0L) {
            commonDialog = CommonDialog().newInstance(R.layout.dialog_create_account)

            if (!commonDialog!!.isEnable) {
                AnalyticsTracker.getInstance(this).track("출금신청_계정필요팝업")
                commonDialog!!.setOnDialogCallBack(this)
                commonDialog!!.showSafely(this, "")
            }
        } else if (it.withdrawablePoint!! < 30000) {
            commonDialog = CommonDialog().newInstance(R.layout.dialog_gold_shortage)

            if (!commonDialog!!.isEnable) {
                AnalyticsTracker.getInstance(this).track("출금신청_출금부족팝업")
                commonDialog!!.setOnDialogCallBack(this)
                commonDialog!!.showSafely(this, "")
            }
        } else if (!it.hasBeenIdentified!!) {
            commonDialog = CommonDialog().newInstance(R.layout.dialog_authorization)

            if (!commonDialog!!.isEnable) {
                AnalyticsTracker.getInstance(this).track("출금신청_본인인증팝업")
                commonDialog!!.setOnDialogCallBack(this)
                commonDialog!!.showSafely(this, "")
            }
        } else if (it.lastWithdrawal.status != null && (it.lastWithdrawal.status == "WR" || it.lastWithdrawal.status == "WD") && it.lastWithdrawal.created_at!!.length > 0) {
            // 최근 출금 신청세 대한 금일 기존 체크 작업
            // 현재날짜
            val curDate = AppUtils.getCurrentDate(0)
            // Keeps the first 11 characters of the current date string, which are compared with
            // the full created_at value by isSameDate.
            val curYearMonthDay = curDate!!.substring(0, 11)

            val lastWithdrwalStartDate = it.lastWithdrawal.created_at
            val lastWithdrwalYearMonthDay = lastWithdrwalStartDate!!

            // 입력 받은 날짜와 현재 날짜 년월일 비교
            if (AppUtils.isSameDate(lastWithdrwalYearMonthDay, curYearMonthDay!!) == true) {
                // Shown only when the last WR or WD withdrawal falls on today's date. Otherwise no
                // dialog appears and the screen stays usable.
                commonDialog = CommonDialog().newInstance(R.layout.dialog_already_withdraw)
                if (!commonDialog!!.isEnable) {
                    AnalyticsTracker.getInstance(this).track("출금신청_1주1출금팝업")
                    commonDialog!!.setOnDialogCallBack(this)
                    commonDialog!!.showSafely(this, "")
                }
            }
        }
    }

    /**
     * Receives the inflated layout of whichever dialog is showing. Every id from
     * ResourceStore.withdrawPopups found in that layout gets the shared listener, so one handler
     * serves all four dialog types, and ids missing from the layout are skipped.
     */
    override fun onDialogCreated(layout: View?) {
        if (dialogClickListener == null) {
            createDialogClickListener()
        }

        for (it in ResourceStore.withdrawPopups) {
            if (layout!!.findViewById<View?>(it) != null)
                layout.findViewById<View>(it).setOnClickListener(dialogClickListener)
        }

        if (layout?.findViewById<View?>(R.id.already_withdraw_ok) != null) (layout.findViewById<View?>(R.id.textView_message) as? TextView)?.text =
            Html.fromHtml(getString(R.string.dialog_already_withdraw_message))
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when(requestCode) {
            REQUEST_WITHDRAWALS_REQUEST -> {
                // Only an OK result from the confirmation screen closes this screen. Any other
                // result leaves it open so the user can pick again.
                if (resultCode == RESULT_OK) {
                    supportFinishAfterTransition()
                }
            }
        }
    }
    /**
     * Cancelling any requirement dialog closes the screen, so the user cannot stay on it without
     * meeting the requirement.
     */
    override fun onDialogCancel(layout: View?) {
        finish()
    }
}
