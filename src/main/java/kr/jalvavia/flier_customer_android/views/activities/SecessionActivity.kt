/*
 * Runs the account-withdrawal screen. It shows the user's points, and when the withdraw button is
 * tapped with the agreement box checked, it fetches the user info and either opens a
 * pending-withdrawal dialog or sends the withdrawal request; the pending dialog's confirm button
 * can also send the request directly. A spinner driven by setLoading covers the work, and every
 * result path turns it off again. A successful request invalidates the session and closes the task
 * with finishAffinity.
 */
package kr.jalvavia.flier_customer_android.views.activities

import android.annotation.SuppressLint
import android.app.ProgressDialog
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import kr.jalvavia.flier_customer_android.R
import kr.jalvavia.flier_customer_android.UserSession
import kr.jalvavia.flier_customer_android.ViewIds
import kr.jalvavia.flier_customer_android.api.ApiManager
import kr.jalvavia.flier_customer_android.utils.AnalyticsTracker
import kr.jalvavia.flier_customer_android.utils.AppUtils
import kr.jalvavia.flier_customer_android.utils.TextViewHelper
import kr.jalvavia.flier_customer_android.utils.ToastUtils
import kr.jalvavia.flier_customer_android.views.dialog.CommonDialog
import retrofit2.HttpException

class SecessionActivity: BaseActivity() {
    private var isLoading = false
    /**
     * Created on first use; it reads dialogCallBack, which is also lazy, so the declaration order
     * of the two does not matter.
     */
    private val pendingDialog: CommonDialog by lazy {
        CommonDialog().newInstance(R.layout.dialog_pending_withdrawal)
            .apply {
                setOnDialogCallBack(dialogCallBack)
            }
    }
    private val dialogCallBack by lazy {
        object : CommonDialog.CallBack {
            override fun onDialogCancel(layout: View?) {
                showToast("탈퇴가 취소되었습니다.", Toast.LENGTH_SHORT, ToastUtils.Type.INFO)
            }

            override fun onDialogCreated(layout: View?) {
                // Closing counts as cancelling the withdrawal; loading was already turned off in
                // checkWithdrawal before this dialog appeared.
                layout?.findViewById<View>(R.id.pendingWithdrawalClose)?.setOnClickListener {
                    pendingDialog.dismiss()

                    showToast("탈퇴가 취소되었습니다.", Toast.LENGTH_SHORT, ToastUtils.Type.INFO)
                }
                layout?.findViewById<View>(R.id.memberSecessionOk)?.setOnClickListener {
                    pendingDialog.dismiss()
                    setLoading(true)
                    requestSecession()
                }
            }

        }
    }

    /**
     * Not cancelable, so the user cannot dismiss the spinner while the request runs; only
     * setLoading(false) removes it.
     */
    private val progressDialog: ProgressDialog by lazy {
        ProgressDialog(this@SecessionActivity).apply {
            setProgressStyle(ProgressDialog.STYLE_SPINNER)
            setCancelable(false)
            isIndeterminate = true
            setTitle("잠시만 기다려주세요")
            setMessage("탈퇴처리 중 입니다.")
        }
    }

    @SuppressLint("CheckResult")
    inner class AgreeClickListener() : View.OnClickListener {
        override fun onClick(v: View?) {
            val checkEl = findViewById<CheckBox>(ViewIds.destroy_agree)
            // Nothing is sent unless the agreement box is checked; otherwise a toast is shown and
            // loading never starts.
            if(!checkEl.isChecked) {
                showToast("위 안내를 모두 확인하였으며, 이에 동의에 체크를 해주셔야 합니다.", Toast.LENGTH_SHORT)
                return
            }
            setLoading(true)

            checkWithdrawal {
                requestSecession()
            }
        }
    }

    @SuppressLint("CheckResult")
    fun checkWithdrawal(onNext: (() -> Unit)?) {
        getUserInfo(onSuccess = {
            // A pending withdrawal blocks the secession
            if(it.lastWithdrawal.status == "WR") {
                setLoading(false)

                if(!pendingDialog.isShow && !isFinishing) {
                    AnalyticsTracker.getInstance(this).track("탈퇴요청_출금중안내팝업")
                    pendingDialog.showSafely(this)
                }
            }else {
                onNext?.invoke()
            }
        }, onFailed = { setLoading(false) })
    }

    private fun setupListeners() {
        findViewById<TextView>(ViewIds.app_secession_btn).setOnClickListener(
            AgreeClickListener()
        )

        findViewById<ImageButton>(ViewIds.backButton).setOnClickListener {
            finish()
        }
    }

    private fun bindUserInfo() {
        UserSession.user?.let { userInfo ->
            findViewById<TextView>(ViewIds.my_point).text = AppUtils.cntFormat.format(userInfo.point)
        }

        val realOutHeaderEl = findViewById<TextView>(ViewIds.real_out_header)
        TextViewHelper.setBoldPartial(realOutHeaderEl, realOutHeaderEl.text.toString(), "제로고")
    }

    @SuppressLint("CheckResult")
    fun requestSecession() {
        // bindToLifecycle ties the subscription to the activity lifecycle; the call runs on the io
        // scheduler and results are handled on the main thread, where dialogs and toasts are
        // touched.
        ApiManager.apiService.memberSecession()
            .compose(bindToLifecycle<Any>())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // Session state is cleared before leaving, and finishAffinity then closes this
                // activity and those below it in the task.
                UserSession.invalidate()

                AnalyticsTracker.getInstance(this)
                    .track("탈퇴요청_진짜탈퇴")
                showToast("탈퇴가 정상 처리되었습니다", Toast.LENGTH_LONG, ToastUtils.Type.SUCCESS)


                setLoading(false)
                finishAffinity()

            }, { t ->
                Log.e(
                    "SecessionActivity",
                    t.localizedMessage,
                )

                // Loading is turned off for every failure before branching. HTTP errors and other
                // exceptions are only tracked, with no toast; timeouts, refused connections and
                // unknown hosts show the connection toast.
                setLoading(false)
                if (t is HttpException) {
                    val errorBody = t.response()!!.errorBody()

                    if(errorBody == null) {
                        AnalyticsTracker.getInstance(this).track("탈퇴요청 오류발생(Undefined error body)")
                        return@subscribe
                    }
                    val errorMessage = AppUtils.getErrorMessage(errorBody)
                    AnalyticsTracker.getInstance(this).track("탈퇴요청 오류발생($errorMessage)")
                }else if(t is SocketTimeoutException || t is ConnectException || t is UnknownHostException) {
                    showToastCheckInternetConnection()
                }else {
                    AnalyticsTracker.getInstance(this).track("탈퇴요청 오류발생(Unknown exception)")
                }
            })
    }

    fun setLoading(value: Boolean) {
        if (value) {
            // Showing is skipped when the spinner is already visible or the activity is finishing;
            // dismissing is unconditional.
            if (!progressDialog.isShowing && !isFinishing) {
                progressDialog.show()
            }
        } else {
            progressDialog.dismiss()
        }

        isLoading = value
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_secession)
        AnalyticsTracker.getInstance(this).track("탈퇴요청_화면진입")

        bindUserInfo()
        setupListeners()
    }

    override fun onDestroy() {
        // Dismisses the spinner before destruction so its window does not outlive the activity.
        setLoading(false)
        super.onDestroy()
    }
}
