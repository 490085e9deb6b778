/*
 * Shows a form with a new password and its confirmation, then either changes the customer's
 * password or finishes an e-mail registration, depending on the intentType extra. onCreate runs
 * applyIntentType before setupListeners, so screenType is already set when the submit handler
 * branches on it. The submit click checks that the two fields match, are non-empty and pass
 * PhoneNumberValidator. It then calls changePassword or registerWithEmail; both send the confirm
 * field's text through ApiManager and finish the activity on success. RxBinding streams show or
 * hide the clear icons, and the focus listeners scroll the form and post Runnables that request
 * focus again.
 */
package kr.jalvavia.flier_customer_android.views.activities

import android.annotation.SuppressLint
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.ScrollView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat

import com.google.firebase.iid.FirebaseInstanceId
import com.jakewharton.rxbinding2.widget.textChanges

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kr.jalvavia.flier_customer_android.R
import kr.jalvavia.flier_customer_android.api.ApiManager
import kr.jalvavia.flier_customer_android.utils.AnalyticsTracker
import kr.jalvavia.flier_customer_android.utils.AppPreferences
import kr.jalvavia.flier_customer_android.utils.PhoneNumberValidator
import kr.jalvavia.flier_customer_android.utils.ToastUtils
import kr.jalvavia.flier_customer_android.views.component.MaxLengthNoticeEditText

class PasswordChangeActivity : BaseActivity() {

    val TAG = PasswordChangeActivity::class.java.simpleName

    // "email" means the new password is used to register with an e-mail address
    private var screenType: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // This only runs on API 23 (M) and later. It asks for dark status-bar icons over a
            // transparent status bar, so the layout shows behind it.
            this.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            this.window.statusBarColor = ContextCompat.getColor(applicationContext, R.color.transparent)
        }
        setContentView(R.layout.activity_password_change)
        applyIntentType()
        setupListeners()
    }

    private fun applyIntentType() {
        screenType = intent.getStringExtra("intentType")
        if (screenType == "email") {
            // In the e-mail flow, the label of the current-password text view is replaced with the
            // literal shown here.
            findViewById<TextView>(R.id.tv_current_pw).text = "비밀번호"
        }
    }

    @SuppressLint("CheckResult")
    private fun setupListeners() {
        // touching the background closes the screen
        findViewById<ScrollView>(R.id.scrollView).setOnTouchListener { v, event ->
            when (event.action) {
                // Any press that reaches the scroll view closes the screen and consumes the event.
                // Every other action returns false, so it is not consumed.
                MotionEvent.ACTION_DOWN -> {
                    finish()
                    return@setOnTouchListener true
                }
            }
            return@setOnTouchListener false
        }

        // textChanges emits the current text as soon as it is subscribed and then every edit. The
        // icon is therefore correct from the start: "a" hides it and "ab" shows it.
        findViewById<MaxLengthNoticeEditText>(R.id.et_pw).textChanges()
                .subscribe {
                    if (it.length >= 2) {
                        findViewById<AppCompatImageView>(R.id.pw_all_delete).visibility = View.VISIBLE
                    } else {
                        findViewById<AppCompatImageView>(R.id.pw_all_delete).visibility = View.INVISIBLE
                    }
                }

        findViewById<MaxLengthNoticeEditText>(R.id.et_pw_confirm).textChanges()
                .subscribe {
                    if (it.length >= 2) {
                        findViewById<AppCompatImageView>(R.id.pw_confirm_all_delete).visibility = View.VISIBLE
                    } else {
                        findViewById<AppCompatImageView>(R.id.pw_confirm_all_delete).visibility = View.INVISIBLE
                    }
                }


        findViewById<Button>(R.id.pw_change_ok).setOnClickListener {

            // A mismatch only shows the inline error. When the fields match, the error is hidden
            // and the remaining checks run.
            if (findViewById<MaxLengthNoticeEditText>(R.id.et_pw).text.toString() != findViewById<MaxLengthNoticeEditText>(R.id.et_pw_confirm).text.toString()) {
                findViewById<TextView>(R.id.pw_not_correct).visibility = View.VISIBLE
            } else {
                findViewById<TextView>(R.id.pw_not_correct).visibility = View.INVISIBLE

                val pw = findViewById<MaxLengthNoticeEditText>(R.id.et_pw).text.toString()

                // Both fields are equal at this point, so an empty pw means both are empty.
                if (pw.isEmpty()) {
                    showToast("비밀번호를 입력해주세요", 0, ToastUtils.Type.WARNING)
                    return@setOnClickListener
                }

                val pwConfirm = findViewById<MaxLengthNoticeEditText>(R.id.et_pw_confirm).text.toString()
                if (pwConfirm.isEmpty()) {
                    showToast("비밀번호를 확인해주세요", 0, ToastUtils.Type.WARNING)
                    return@setOnClickListener
                }

                if (pw == pwConfirm) {
                    // If the validator rejects the password, both fields are cleared and focus
                    // returns to the first one.
                    if(PhoneNumberValidator.isValidPassword(pw)) {
                        // The "email" value read from the intent decides which request is sent.
                        if(screenType == "email") {
                            registerWithEmail()
                        } else {
                            changePassword()
                        }
                    } else {
                        showToast("6~16자 숫자와 영문자 조합으로 비밀번호를 입력해 주세요", 0, ToastUtils.Type.WARNING)
                        findViewById<MaxLengthNoticeEditText>(R.id.et_pw).requestFocus()
                        findViewById<MaxLengthNoticeEditText>(R.id.et_pw).setText("")
                        findViewById<MaxLengthNoticeEditText>(R.id.et_pw_confirm).setText("")
                    }
                } else {
                    showToast("비밀번호가 맞지 않습니다", 0, ToastUtils.Type.ERROR)
                    findViewById<MaxLengthNoticeEditText>(R.id.et_pw).setText("")
                    findViewById<MaxLengthNoticeEditText>(R.id.et_pw_confirm).setText("")
                    findViewById<MaxLengthNoticeEditText>(R.id.et_pw).requestFocus()
                }
            }
        }

        findViewById<AppCompatImageView>(R.id.pw_all_delete).setOnClickListener {
            findViewById<MaxLengthNoticeEditText>(R.id.et_pw).setText("")
        }

        findViewById<AppCompatImageView>(R.id.pw_confirm_all_delete).setOnClickListener {
            findViewById<MaxLengthNoticeEditText>(R.id.et_pw_confirm).setText("")
        }

        findViewById<MaxLengthNoticeEditText>(R.id.et_pw).setOnFocusChangeListener { v, focus ->
            when (focus) {
                true -> {
                    val sv = findViewById<ScrollView>(R.id.scrollView)
                    sv.smoothScrollTo(0, 0)
                    // The scroll to the top starts first. Posting the task moves the focus request
                    // to a later pass of the UI message queue.
                    sv.post(FocusRequestTask(v))
                }
                else -> {}
            }
        }

        findViewById<MaxLengthNoticeEditText>(R.id.et_pw_confirm).setOnFocusChangeListener { v, focus ->
            when (focus) {
                true -> {
                    val sv = findViewById<ScrollView>(R.id.scrollView)
                    if (v != null) {
                        // sv.bottom is the scroll view's bottom edge in its parent's pixels. A
                        // bottom of 1200 asks for a 1200 px scroll down, and ScrollView stops at
                        // the end of its content.
                        sv.smoothScrollBy(0, sv.bottom)
                        sv.post(ScrollFocusTask(v))
                    }
                }
                else -> {}
            }
        }

    }

    @SuppressLint("CheckResult")
    private fun changePassword() {
        // The old password comes from the caller's intent, and name and phone are sent as empty
        // strings.
        val oldPw = intent.getStringExtra("old_password")
        // The confirm field is read here; the submit handler has already made it equal to et_pw.
        val newPw = findViewById<MaxLengthNoticeEditText>(R.id.et_pw_confirm).text.toString()
        // The call runs on the io scheduler and its result is handled on the main thread.
        // bindToLifecycle is applied before both.
        ApiManager.apiService.changeCustomerInfo(email = "", name = "", oldPassword = oldPw ?: "", newPassword = newPw)
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    hideSoftKeyboard()
                    // The analytics event is recorded only after the server has accepted the
                    // change.
                    AnalyticsTracker.getInstance(this@PasswordChangeActivity).track("비밀번호변경_변경완료")
                    finish()
                    showToast("패스워드가 정상 변경되었습니다.", 0, ToastUtils.Type.SUCCESS)
                }, {
                    // A failure is logged and a toast is shown; the screen stays open.
                    Log.e(TAG, "changeCustomerInfo error", it)
                    showToast("비밀번호 변경에 실패했습니다. 다시 시도해 주세요", 0, ToastUtils.Type.ERROR)
                })
    }

    @SuppressLint("CheckResult")
    private fun registerWithEmail() {
        // The e-mail address comes from the intent, and the user name comes from AppPreferences.
        val email = intent.getStringExtra("use_to_email")
        ApiManager.apiService
                .registerEmail(
                        username = AppPreferences.userName,
                        email = email ?: "",
                        password = findViewById<MaxLengthNoticeEditText>(R.id.et_pw_confirm).text.toString(),
                        token = FirebaseInstanceId.getInstance().token ?: "",
                        invitationCode = "")
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // The e-mail is saved to preferences only after the registration succeeds.
                    AppPreferences.userEmail = email
                    hideSoftKeyboard()
                    finish()
                    showToast("회원가입이 완료되었습니다!", 0, ToastUtils.Type.SUCCESS)
                }, {
                    Log.e(TAG, "registerEmail error", it)
                    showToast("회원가입에 실패했습니다. 다시 시도해 주세요", 0, ToastUtils.Type.ERROR)
                })
    }
}
