/*
 * Runs the sign-in screen. It checks the typed email and password, then calls the signIn API with
 * the advertising ID and the Firebase token, loads user info, and opens the main screen. onCreate
 * calls setupTexts, which calls setupListeners, so all wiring happens once after the layout is
 * set. The signingIn flag and the enabled state of the controls change together only through
 * setLoading. The textViewMessage status line is shared by every step and is set through
 * showMessage. A stored email and logout time limit switching to a different account within 24
 * hours.
 */
package kr.jalvavia.flier_customer_android.views.activities

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat

import com.google.firebase.iid.FirebaseInstanceId

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

import kr.jalvavia.flier_customer_android.R
import kr.jalvavia.flier_customer_android.ViewIds
import kr.jalvavia.flier_customer_android.api.ApiManager
import kr.jalvavia.flier_customer_android.utils.AnalyticsTracker
import kr.jalvavia.flier_customer_android.utils.AppPreferences
import kr.jalvavia.flier_customer_android.utils.AppUtils
import kr.jalvavia.flier_customer_android.utils.NavigationUtils
import kr.jalvavia.flier_customer_android.utils.NetworkUtils
import kr.jalvavia.flier_customer_android.utils.TextViewHelper
import kr.jalvavia.flier_customer_android.utils.ToastUtils
import kr.jalvavia.flier_customer_android.views.dialog.CommonDialog

import org.jetbrains.anko.startActivity

import retrofit2.HttpException

class SignInActivity : BaseActivity() {

    /**
     * Chooses the text color showMessage uses for the status line: Progress while a request runs
     * and Error for failures.
     */
    enum class MessageType {
        Error,
        Progress,
    }

    /**
     * Written only by setLoading. It becomes true in startSignIn and false when the request or
     * user-info callbacks finish, or in onDestroy. The login click handler reads it to refuse a
     * second request while one is running.
     */
    private var signingIn = false

    /**
     * Built by JoinImpossibleDialogFactory on first access, so every blocked account switch reuses
     * the same dialog instance.
     */
    private val dialog : CommonDialog by lazy(JoinImpossibleDialogFactory)
    /**
     * Both the cancel path and the layout's OK button dismiss the shared dialog. It is attached to
     * the dialog just before each show, so the OK handler is in place when the layout is created.
     */
    private val callback : CommonDialog.CallBack by lazy {
        object : CommonDialog.CallBack{
            override fun onDialogCancel(layout: View) {
                dialog.dismiss()
            }

            override fun onDialogCreated(layout: View?) {
                layout?.findViewById<FrameLayout>(R.id.other_account_ok_button)?.setOnClickListener {
                    dialog.dismiss()
                }
            }

        }
    }

    /**
     * Implements () -> CommonDialog so it can be passed straight to lazy as the initializer. It
     * inflates the dialog_other_account_join_impossible layout.
     */
    private object JoinImpossibleDialogFactory : ()-> CommonDialog {
        override fun invoke(): CommonDialog = CommonDialog().newInstance(R.layout.dialog_other_account_join_impossible)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sign_in)

        // Sends the screen-entry event on every onCreate, so a recreated activity counts again.
        AnalyticsTracker.getInstance(this).track("로그인_화면진입")

        // setupTexts ends by calling setupListeners, so views must already be inflated by
        // setContentView above.
        setupTexts()
    }

    override fun onDestroy() {
        // Clears signingIn and re-enables the controls before teardown.
        setLoading(false)
        super.onDestroy()
    }

    private fun setupTexts() {
        val login_header = findViewById<TextView>(ViewIds.login_header)

        // Bolds only the greeting substring inside the header's existing text.
        TextViewHelper.setBoldPartial(
            login_header,
            login_header.text.toString(),
            "정말 반가워요!"
        )

        val forgotPassword = findViewById<TextView>(ViewIds.textView_forgot_password)
        // Passing the full text as both arguments underlines the whole link label.
        TextViewHelper.setUnderLine(
            forgotPassword,
            forgotPassword.text.toString(),
            forgotPassword.text.toString()
        )

        setupListeners()
    }

    private fun setupListeners() {
        // Tapping a label moves focus to its field.
        findViewById<TextView>(ViewIds.textView_email_label)?.setOnClickListener {
            findViewById<EditText>(ViewIds.editTextEmail)?.requestFocus()
        }

        findViewById<TextView>(ViewIds.textView_password_label)?.setOnClickListener {
            findViewById<EditText>(ViewIds.editTextPassword)?.requestFocus()
        }

        findViewById<ImageButton>(ViewIds.img_back).setOnClickListener {
            finish()
        }

        // The guards run in a fixed order: request already running, no network, empty email, empty
        // password, then the account-switch rule. Each failing guard returns early. Only when all
        // pass are the keyboard hidden and startSignIn called.
        findViewById<Button>(ViewIds.login_button)?.setOnClickListener {
            if (signingIn) {
                showToast("이미 로그인이 진행 중 입니다.", Toast.LENGTH_SHORT, ToastUtils.Type.WARNING)
                return@setOnClickListener
            } else if (!NetworkUtils.isNetworkAvailable()) {
                showMessage(MessageType.Error, "네트워크 연결이 원활하지 않습니다.")
                showToast("네트워크 연결이 원활하지 않습니다.", Toast.LENGTH_LONG, ToastUtils.Type.WARNING)
                AnalyticsTracker.getInstance(this).track("로그인_네트워크연결안됨")
                return@setOnClickListener
            }

            val email = findViewById<EditText>(ViewIds.editTextEmail).text.toString()
            if (email.isEmpty()) {
                findViewById<EditText>(ViewIds.editTextEmail).requestFocus()
                // inputMethodManager may be null; in that case focus still moves but no keyboard
                // is requested.
                getInputMethodManager()?.showSoftInput(findViewById(ViewIds.editTextEmail), InputMethodManager.SHOW_IMPLICIT)
                showToast(
                    "이메일을 입력하세요",
                    Toast.LENGTH_SHORT,
                    ToastUtils.Type.INFO
                )
                AnalyticsTracker.getInstance(this).track("로그인_이메일입력유도")
                return@setOnClickListener
            }

            val password = findViewById<EditText>(ViewIds.editTextPassword).text.toString()
            if (password.isEmpty()) {
                findViewById<EditText>(ViewIds.editTextPassword).requestFocus()
                getInputMethodManager()?.showSoftInput(findViewById(ViewIds.editTextPassword), InputMethodManager.SHOW_IMPLICIT)
                showToast("비밀번호를 입력하세요", Toast.LENGTH_SHORT)
                AnalyticsTracker.getInstance(this).track("로그인_비밀번호입력유도")
                return@setOnClickListener
            }

            if (AppPreferences.userEmail.isNotEmpty()) {
                Log.d("jdoe","Logout Time : ${AppPreferences.logoutDiffTime}")
                Log.d("jdoe","getDiffMinutes : ${AppUtils.getDiffMinutes(AppPreferences.logoutDiffTime)}")
                if(AppUtils.getDiffMinutes(AppPreferences.logoutDiffTime) <= 24*60) {
                    if (email != AppPreferences.userEmail) {
                        // The callback is set before showSafely so the dialog's creation hook can
                        // wire its OK button.
                        dialog.setOnDialogCallBack(callback)
                        dialog.showSafely(this)
                        AnalyticsTracker.getInstance(this).track("로그아웃후_24시간이내_다른계정으로로그인시도")
                        return@setOnClickListener
                    }
                }
            }

            hideSoftKeyboard()
            startSignIn()
        }

        findViewById<TextView>(ViewIds.textView_forgot_password).setOnClickListener {
            startActivity<PasswordForgotActivity>()
        }

        // Emptying the field fires the text watcher below, which hides this button again.
        findViewById<AppCompatImageView>(ViewIds.buttonClearEmail).setOnClickListener {
            findViewById<EditText>(ViewIds.editTextEmail).setText("")
        }

        findViewById<AppCompatImageView>(ViewIds.buttonClearPassword).setOnClickListener {
            findViewById<EditText>(ViewIds.editTextPassword).setText("")
        }

        // Next or Done on the email field moves focus to the password field. Returning true
        // consumes the action so the keyboard's default handling does not also run.
        findViewById<EditText>(ViewIds.editTextEmail).setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE) {
                findViewById<EditText>(ViewIds.editTextPassword).requestFocus()
                return@setOnEditorActionListener true
            }
            return@setOnEditorActionListener false
        }

        findViewById<EditText>(ViewIds.editTextPassword).setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE) {
                // Next or Done on the password field goes through performClick, so every guard of
                // the login handler applies, including the signingIn check.
                findViewById<Button>(ViewIds.login_button).performClick()
                return@setOnEditorActionListener true
            }
            return@setOnEditorActionListener false
        }

        findViewById<EditText>(ViewIds.editTextEmail).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) { }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                s ?: return

                // The clear icon shows only from two characters on, so a single character leaves
                // it hidden. INVISIBLE keeps its layout space, so the field does not shift.
                // Visibility is compared first to avoid setting it when nothing changes.
                val visibility = if (s.length >= 2) View.VISIBLE else View.INVISIBLE
                if (findViewById<AppCompatImageView>(ViewIds.buttonClearEmail).visibility != visibility) {
                    findViewById<AppCompatImageView>(ViewIds.buttonClearEmail).visibility = visibility
                }
            }
        })

        findViewById<EditText>(ViewIds.editTextPassword).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) { }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                s ?: return

                val visibility = if (s.length >= 2) View.VISIBLE else View.INVISIBLE
                if (findViewById<AppCompatImageView>(ViewIds.buttonClearPassword).visibility != visibility) {
                    findViewById<AppCompatImageView>(ViewIds.buttonClearPassword).visibility = visibility
                }
            }
        })
    }

    /**
     * Enables or disables every input and button as a group. Passing false does not clear the
     * status line, so an error message set right after stays visible.
     */
    private fun setLoading(value : Boolean) {
            findViewById<TextView>(ViewIds.textView_email_label)?.isEnabled = !value
            findViewById<TextView>(ViewIds.textView_password_label)?.isEnabled = !value
            findViewById<EditText>(ViewIds.editTextEmail)?.isEnabled = !value
            findViewById<EditText>(ViewIds.editTextPassword)?.isEnabled = !value
            findViewById<AppCompatImageView>(ViewIds.buttonClearEmail)?.isEnabled = !value
            findViewById<AppCompatImageView>(ViewIds.buttonClearPassword)?.isEnabled = !value
            findViewById<Button>(ViewIds.login_button)?.isEnabled = !value
            findViewById<TextView>(ViewIds.textView_forgot_password)?.isEnabled = !value

        if (value) showMessage(MessageType.Progress,"로그인 요청 중 입니다.")
            signingIn = value
    }

    /**
     * If either argument is null, the status line is hidden instead of shown. That is how the
     * DUPLICATED_PHONENUMBER branch clears it before leaving the screen.
     */
    fun showMessage(type : MessageType?, message : String?) {
        if (type != null && message != null) {
            findViewById<TextView>(ViewIds.textViewMessage).apply {
                setTextColor(ContextCompat.getColor(this@SignInActivity, when(type) {
                    MessageType.Progress -> R.color.activity_sign_in_message_progress
                    MessageType.Error -> R.color.activity_sign_in_message_error
                }))
                text = message
                visibility = View.VISIBLE
            }
        } else {
            findViewById<TextView>(ViewIds.textViewMessage).visibility = View.INVISIBLE
        }
    }

    /**
     * Locks the form first, then builds the request inside the advertising-ID callback. The fields
     * are read at that moment, and because they are disabled they still hold the validated values.
     */
    private fun startSignIn(){
        setLoading(true)

        AppUtils.getAdvertisementId(this) { adId ->
            ApiManager.apiService.signIn(
                findViewById<EditText>(ViewIds.editTextEmail).text.toString(),
                findViewById<EditText>(ViewIds.editTextPassword).text.toString(),
                FirebaseInstanceId.getInstance().token,
                "",
                "",
                adId
            )
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({ response ->
                    showMessage(MessageType.Progress, "사용자 정보를 가져오는 중")
                    // 사용자 정보 가져오기
                    getUserInfo({
                        // On full success the email is saved for the 24-hour account rule. If
                        // getUserInfo fails, the user still reaches the main screen, but the email
                        // is not saved.
                        setLoading(false)
                        NavigationUtils.startMainActivity(this)
                        AppPreferences.userEmail = findViewById<EditText>(ViewIds.editTextEmail).text.toString()
                    }, {
                        setLoading(false)
                        NavigationUtils.startMainActivity(this)
                    })
                    // Sent as soon as signIn succeeds, without waiting for getUserInfo to finish.
                    AnalyticsTracker.getInstance(this).track("로그인_성공")
                }, { e ->
                    setLoading(false)
                    // The form is unlocked before the error is handled, so the user can retry
                    // whatever the error is.
                    Log.e("TAG", "signIn Exception : ${e.localizedMessage}")
                    when (e) {
                        is SocketTimeoutException, is ConnectException, is UnknownHostException-> {
                            showMessage(MessageType.Error, "서버에 연결하지 못했습니다. 네트워크 연결을 확인해주세요")
                            showToastCheckInternetConnection()
                            AnalyticsTracker.getInstance(this).track("로그인_서버연결실패")
                        }
                        is HttpException -> {
                            when (e) {
                                else -> {
                                    // The error body is turned into an error-code string by
                                    // AppUtils.getErrorMessage, and the branches below are chosen
                                    // by that code.
                                    val errorBody = e.response()!!.errorBody()
                                    if (errorBody == null) {
                                        showMessage(MessageType.Error, "알 수 없는 오류가 발생했습니다.")
                                    } else {
                                        val errorCode = AppUtils.getErrorMessage(errorBody)

                                        // This code sends the user to phone authentication. The
                                        // typed email and password and a true
                                        // DUPLICATED_PHONENUMBER flag are passed as extras, and
                                        // this screen stays open underneath.
                                        if (errorCode == "DUPLICATED_PHONENUMBER") {
                                            showMessage(null, null)
                                            AnalyticsTracker.getInstance(this).track("로그인_DUPLICATED_PHONENUMBER")
                                            startActivity<SignUpPhoneAuthActivity>(
                                                "email" to findViewById<EditText>(ViewIds.editTextEmail).text.toString(),
                                                "password" to findViewById<EditText>(ViewIds.editTextPassword).text.toString(),
                                                "DUPLICATED_PHONENUMBER" to true
                                            )
                                        } else {
                                            // USER_NOT_FOUND and INVALID_PASSWORD get their own
                                            // messages. Any other code appears in both the status
                                            // line and a short toast, for example "(SOME_CODE)"
                                            // and "errorCode : SOME_CODE".
                                            when (errorCode) {
                                                "USER_NOT_FOUND" -> showMessage(MessageType.Error, "아이디를 찾을 수 없습니다.")
                                                "INVALID_PASSWORD" -> showMessage(MessageType.Error, "비밀번호가 올바르지 않습니다.")
                                                else -> {
                                                    showMessage(MessageType.Error, "알 수 없는 오류가 발생했습니다.(${errorCode})")
                                                    showToast(
                                                        "errorCode : ${errorCode}",
                                                        Toast.LENGTH_SHORT
                                                    )
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        else -> showMessage(MessageType.Error, "알 수 없는 오류가 발생했습니다.")
                    }
                })
        }
    }
}
