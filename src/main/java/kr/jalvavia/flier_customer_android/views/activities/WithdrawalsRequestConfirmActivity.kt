/*
 * Runs the last step of a withdrawal request: the user picks a bank, enters an account number and
 * holder, and submits the amount passed in by the launching screen. A submit tap validates the
 * fields and then calls requestWithdrawal, which sends the request to the API off the main thread
 * and handles the result on the main thread. The requesting flag is changed only through
 * setLoading, which also disables the button and shows the dialog, so a second tap is refused
 * while a request is open. While the bank picker overlay is open the submit button is hidden, and
 * the back key closes the overlay before it closes the screen. Server error codes are turned into
 * messages and analytics events.
 */
package kr.jalvavia.flier_customer_android.views.activities

import android.annotation.SuppressLint
import android.app.ProgressDialog
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.widget.Toast
import com.jakewharton.rxbinding2.widget.RxAdapterView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.text.DecimalFormat
import kotlinx.android.synthetic.main.activity_withdrawals_request_confirm.*
import kr.jalvavia.flier_customer_android.R
import kr.jalvavia.flier_customer_android.adapters.BankGridAdapter
import kr.jalvavia.flier_customer_android.api.ApiManager
import kr.jalvavia.flier_customer_android.store.ResourceStore
import kr.jalvavia.flier_customer_android.utils.AnalyticsTracker
import kr.jalvavia.flier_customer_android.utils.AppUtils
import kr.jalvavia.flier_customer_android.utils.ToastUtils
import org.json.JSONArray
import org.json.JSONObject
import retrofit2.HttpException

/**
 * Subscriptions are not stored because bindToLifecycle ends them, so the unused-result lint is
 * turned off for the whole class.
 */
@SuppressLint("CheckResult")
class WithdrawalsRequestConfirmActivity: BaseActivity() {
    val TAG = WithdrawalsRequestConfirmActivity::class.java.simpleName

    /**
     * This is read lazily from the launching intent and falls back to 0 if the extra is absent, so
     * a missing extra submits a zero amount.
     */
    private val requestPoint by lazy { intent.getIntExtra("request_point", 0) }
    /**
     * The dialog is built only when it is first needed and cannot be cancelled, so the user cannot
     * leave it while a request is open.
     */
    private val progressDialog: ProgressDialog by lazy {
        ProgressDialog(this).apply {
            setTitle("요청하는 중")
            setMessage("입력하신 내용으로 출금신청을 하고 있습니다. 잠시만 기다려주세요.")
            setCancelable(false)
            isIndeterminate = true
        }
    }

    // 중복 호출을 방지
    var requesting = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_withdrawals_request_confirm)
        AnalyticsTracker.getInstance(this).track(name="출금신청_계좌정보화면진입")

        // 신청금액 포맷
        request_withdraw_price.text = DecimalFormat("#,###").format(requestPoint)
        // 입금에정금액 설정하기
        expect_price.text = AppUtils.cntFormat.format(requestPoint)

        // Listeners are attached only after setContentView, because they reach views from the
        // inflated layout.
        setupListeners()
    }

    private fun setupListeners() {
        backButton.setOnClickListener { finish() }

        //출금은행선택
        ll_bank_select?.setOnTouchListener { _, event ->
            when (event.action) {
                // Any touch-down on the overlay closes it, shows the submit button again and
                // consumes the event, and every other action passes through.
                MotionEvent.ACTION_DOWN -> {
                    ll_bank_select.visibility = View.GONE
                    request_withdraw_btn.visibility = View.VISIBLE
                    true
                }
                else ->false
            }
        }

        // The keyboard is hidden so it does not cover the grid, and the submit button is hidden so
        // it cannot be tapped while picking.
        choise_bank.setOnClickListener {
            hideSoftKeyboard()
            ll_bank_select.visibility = View.VISIBLE
            request_withdraw_btn.visibility = View.GONE
            showBankPicker()
        }

        //출금신청버튼
        request_withdraw_btn.setOnClickListener {
            if (requesting) {//이미 작업 중이라고 안내
                showToast("이미 작업이 진행 중 입니다.", duration=Toast.LENGTH_SHORT, type=ToastUtils.Type.WARNING)
                return@setOnClickListener
            } else {
                // The flag is raised before validation, so every invalid branch must lower it
                // again at the cancel step below.
                setLoading(true)
            }

            // valid 체크
            val isValid = when {
                // The chip shows this placeholder until showBankPicker writes a bank name, so
                // comparing the display text detects that no bank was chosen.
                choise_bank.text.toString() == "은행선택" -> {
                    showToast("은행을 선택해 주세요.", Toast.LENGTH_SHORT)
                    AnalyticsTracker.getInstance(this).track(name="출금신청_은행미입력오류")
                    false
                }
                account_number.text.toString() == "" -> {
                    showToast("계좌번호를 입력해 주세요", Toast.LENGTH_SHORT)
                    AnalyticsTracker.getInstance(this).track(name="출금신청_계좌미입력오류")
                    false
                }
                account_holder.text.toString() == "" -> {
                    showToast("예금주를 입력해 주세요.", Toast.LENGTH_SHORT)
                    AnalyticsTracker.getInstance(this).track(name="출금신청_예금주미입력오류")
                    false
                }
                else -> { true }
            }
            // invalid일 때 취소
            if (!isValid) {
                setLoading(false)
                return@setOnClickListener
            }

            // This point is reached only with requesting already true and all three fields filled.
            requestWithdrawal()
        }
    }

    /**
     * When called directly rather than from the button, this sets the loading state itself. The
     * amount is parsed back from the formatted label, for example "12,345" becomes "12345" and
     * then 12345.
     */
    fun requestWithdrawal() {
        if(!requesting) setLoading(true)

        ApiManager.apiService.requestWithdraw(
            account_holder.text.toString(),
            choise_bank.text.toString(),
            account_number.text.toString(),
            request_withdraw_price.text.toString().replace(",", "").toInt() // 쉼표 제거 후 숫자로 변환
        )
            .compose(bindToLifecycle())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({ result ->
                //요청 성공
                setLoading(false)
                AnalyticsTracker.getInstance(this).track(name="출금신청_신청완료")
                setResult(RESULT_OK)
                finish()
                showToast("출금신청이 완료 되었습니다", Toast.LENGTH_SHORT)

            }, { err ->
                Log.d(TAG, "failure message : " + err.localizedMessage)

                // Loading is cleared before the cast, so non-HTTP failures such as network errors
                // also re-enable the button and then end after the log.
                setLoading(false)

                val exception = err as? HttpException
                    ?: return@subscribe

                // 오류 이유 추적
                fun reportCause(cause: String) {
                    // The event name embeds the server code, for example "출금신청오류_DATE_LIMIT".
                    AnalyticsTracker.getInstance(this).track(name="출금신청오류_$cause", properties=JSONObject().apply {
                        put("cause", cause)
                    })
                }
                // 알 수 없는 오류
                fun reportUnknown() {
                    AnalyticsTracker.getInstance(this).track(name="출금신청 오류", properties=JSONObject().apply {
                        put("cause", "unknown")
                    })
                    showToast("알 수 없는 오류가 발생했습니다.", duration=Toast.LENGTH_LONG, type=ToastUtils.Type.ERROR)
                }
                // 실패 처리
                fun reportFailure() {
                    AnalyticsTracker.getInstance(this).track(name="출금신청 실패", properties=JSONObject().apply {
                        put("cause", "unknown")
                    })
                }

                // 오류 메세지를 보여줌
                val errorMessage = exception.response()!!.errorBody()?.let { AppUtils.getErrorMessage(it) }
                // A null message covers both a missing error body and a body that AppUtils cannot
                // read.
                if (errorMessage == null) { // unknown
                    reportUnknown()
                    return@subscribe
                }

                // The five known codes each log their own cause and show a specific message, and
                // any other code logs a generic failure.
                val message = when (errorMessage) {
                    "NOT_AGE_OVER_14" -> {
                        reportCause(errorMessage)
                        "만 14세 미만은 환급신청이 불가능 합니다."
                    }
                    "NOT_CONFIRMED_IDENTITY" -> {
                        reportCause(errorMessage)
                        "본인인증을 받아주세요"
                    }
                    "NAME_NOT_MATCHED" -> {
                        reportCause(errorMessage)
                        "본인인증한 명의자와 동일한 예금주로만 환급이 가능합니다."
                    }
                    "DATE_LIMIT" -> {
                        reportCause(errorMessage)
                        "이미 처리 중인 출금신청이 있습니다."
                    }
                    "NOT_ENOUGH_POINT" -> {
                        reportCause(errorMessage)
                        "골드가 충분하지 않습니다. 잔여 골드를 확인해주세요."
                    }
                    else -> {
                        reportFailure()
                        "알 수 없는 오류로 출금신청에 실패했습니다."
                    }
                }

                // Every HTTP error with a readable code ends here with a long warning toast.
                showToast(message, Toast.LENGTH_LONG, ToastUtils.Type.WARNING)

            })
    }

    /**
     * The grid adapter takes the parallel lists bankStrs and bankResources, so the clicked
     * position indexes both in the same way.
     */
    private fun showBankPicker() {
        bank_gridview.let {
            it.adapter = BankGridAdapter(
                this,
                ResourceStore.bankStrs,
                ResourceStore.bankResources
            )
            // itemClicks emits the clicked position, which is used to look up the bank name.
            RxAdapterView.itemClicks(it)
                .compose(bindToLifecycle())
                .subscribe { index ->
                    AnalyticsTracker.getInstance(this).track("은행선택",
                        JSONObject().apply { put("permissions", JSONArray().apply{
                            put(ResourceStore.bankStrs[index])
                        })})
                    // Replacing the placeholder text here is what lets the bank check in
                    // validation pass.
                    choise_bank.text = ResourceStore.bankStrs[index]
                    choise_bank.setTextColor(Color.parseColor("#333333"))
                    // Closing the overlay and showing the submit button again reverse what the
                    // bank chip's click did.
                    ll_bank_select.visibility = View.GONE
                    request_withdraw_btn.visibility = View.VISIBLE
                }
        }
    }

    /**
     * This is the only writer of requesting, which keeps the flag, the button's enabled state and
     * the dialog in step.
     */
    private fun setLoading(value: Boolean) {
        requesting = value
        if(value) {
            request_withdraw_btn.isEnabled = false
            // The dialog is not shown on a finishing activity, and not shown twice when
            // requestWithdrawal calls this again.
            if(!progressDialog.isShowing && !isFinishing) {
                progressDialog.show()
            }
        } else {
            request_withdraw_btn.isEnabled = true
            progressDialog.dismiss()
        }
    }

    // 은행목록 나왔을 때 백버튼 누르면 목록 닫기
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // 은행선택창이 열려있을 때 BackButton 누르면 은행선택창만 닫음
        if (keyCode == KeyEvent.KEYCODE_BACK && ll_bank_select.visibility == View.VISIBLE) {
            // Returning true consumes the back press, so the activity stays open.
            ll_bank_select.visibility = View.GONE
            request_withdraw_btn.visibility = View.VISIBLE
            return true
        }

        // With no overlay open, back keeps its normal behaviour and finishes the screen.
        return super.onKeyDown(keyCode, event)
    }
}
