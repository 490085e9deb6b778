/*
 * Drives the phone-verification step of sign-up, and the re-verification step used when a
 * returning user's phone number has changed. The user types a number, which reveals the request
 * button; tapping it sends a code request and shows the code field. A successful request starts a
 * countdown on the `auth_number` label. Once a valid code is typed, the next button picks one of
 * four server calls from the intent extras: Kakao or email sign-up, or Kakao or email sign-in.
 * Every call runs on the IO scheduler, is bound to the activity lifecycle, and delivers its result
 * on the main thread.
 */
package kr.jalvavia.flier_customer_android.views.activities

import android.annotation.SuppressLint
import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Toast

import com.google.firebase.iid.FirebaseInstanceId

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_signup_phone_auth.*

import kr.jalvavia.flier_customer_android.R
import kr.jalvavia.flier_customer_android.UserSession
import kr.jalvavia.flier_customer_android.api.ApiManager
import kr.jalvavia.flier_customer_android.models.UserInfo
import kr.jalvavia.flier_customer_android.services.LockScreenService
import kr.jalvavia.flier_customer_android.store.AppSessionState
import kr.jalvavia.flier_customer_android.utils.AnalyticsTracker
import kr.jalvavia.flier_customer_android.utils.AppPreferences
import kr.jalvavia.flier_customer_android.utils.AppUtils
import kr.jalvavia.flier_customer_android.utils.NavigationUtils
import kr.jalvavia.flier_customer_android.utils.NetworkUtils
import kr.jalvavia.flier_customer_android.utils.PhoneFormatUtils
import kr.jalvavia.flier_customer_android.utils.PhoneNumberValidator
import kr.jalvavia.flier_customer_android.utils.TextViewHelper
import kr.jalvavia.flier_customer_android.utils.ToastUtils

import org.jetbrains.anko.startActivity

import retrofit2.HttpException

class SignUpPhoneAuthActivity : BaseActivity() {
    /**
     * Controls the resend toast: the first successful request only clears this flag, and only
     * later successes show the toast. The request button resets it to true before each call, so
     * requests from that button never show it; only a repeat call to `requestAuthCode` without a
     * reset does.
     */
    private var isFirstAuthSend = true

    /**
     * Default arguments are evaluated on each call, so the phone number is read from the field at
     * that moment. Passing a custom `onFinished` replaces the default, and that caller must then
     * dismiss the progress dialog itself. On success the order is timer, then toast, then
     * `onSuccess`, then `onFinished`. On failure it is `onFailed`, then `onFinished`, and
     * `isFirstAuthSend` is left unchanged.
     */
    @SuppressLint("CheckResult")
    fun requestAuthCode(phoneNumber: String = edit_phone_number.text.toString(),
                        onSuccess: (() -> Unit)? = null,
                        onFailed: (() -> Unit)? = null,
                        onFinished: (() -> Unit)? = { progressDialog.dismiss() }) {
        // The dialog is not shown again if it is already up, and it is not shown while the
        // activity is finishing, because a dialog needs a live window.
        if (!progressDialog.isShowing && !isFinishing) progressDialog.show()

        val signUpCall = ApiManager.apiService.userAuth(phoneNumber, "signup")
        signUpCall
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({
                    Log.d("auth", "success auth code")
                    // `expire_time` from the response is passed on as a number of minutes;
                    // `startAuthTimer` turns it into milliseconds.
                    startAuthTimer(it.expire_time)
                    if (isFirstAuthSend) isFirstAuthSend = false
                    else showToast("인증번호를 전송했습니다.", Toast.LENGTH_LONG)

                    onSuccess?.invoke()
                    onFinished?.invoke()
                }, {
                    onFailed?.invoke()
                    onFinished?.invoke()
                    it.printStackTrace()
                })
    }

    /**
     * Holds the current countdown so that a new request or `onDestroy` can cancel it; only one
     * timer should update the label at a time.
     */
    private var authTimer: CountDownTimer? = null

    /**
     * Created on first use, which is the first code request. It is not cancelable, so the user
     * cannot dismiss it while a request is in flight.
     */
    private val progressDialog: ProgressDialog by lazy {
        ProgressDialog(this).apply {
            setProgressStyle(ProgressDialog.STYLE_SPINNER)
            setCancelable(false)
            isIndeterminate = true

            setTitle("잠시만 기다려주세요")
            setMessage("입력하신 전화번호로 인증번호를 전송하고 있습니다.")
        }
    }

    private fun setupViews() {
        setupHeader()
        setupListeners()

        // Puts focus on the phone field and asks for the soft keyboard so typing can start right
        // away.
        edit_phone_number?.apply {
            requestFocus()
            getInputMethodManager()?.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT)
        }
    }

    private fun setupListeners() {
        backButton.setOnClickListener { finish() }
        // The keyboard action button on the phone field moves focus to the code field when that
        // field is already visible. Otherwise, if the number is valid and the request button is
        // visible, it clicks that button. Returning false lets the system handle the action as
        // usual.
        edit_phone_number.setOnEditorActionListener { v, actionId, event ->
            when (actionId) {
                EditorInfo.IME_ACTION_NEXT, EditorInfo.IME_ACTION_DONE -> {
                    if (auth_number_input != null && auth_number_input.visibility == View.VISIBLE) {
                        edit_auth_number?.requestFocus()
                        true
                    } else if (request_auth_number != null && request_auth_number.visibility == View.VISIBLE) {
                        request_auth_number?.performClick()
                        true
                    } else false
                }
                else -> false
            }
        }
        // Pressing Done in the code field clicks the next button, but only while the code section
        // is visible.
        edit_auth_number?.setOnEditorActionListener { v, actionId, event ->
            when (actionId) {
                EditorInfo.IME_ACTION_DONE -> {
                    if (auth_number_input != null && auth_number_input.visibility == View.VISIBLE) {
                        phoneAuth_btn_next?.performClick()
                        true
                    } else false
                }
                else -> false
            }
        }

        edit_phone_number.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                updatePhoneInputState(s)
            }

            override fun afterTextChanged(s: Editable) {
                // Each edit hands the editable to `removeCountryCode`, which may change the text
                // in place; any such change runs this watcher again.
                PhoneFormatUtils.removeCountryCode(s)
            }
        })
        edit_auth_number.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Every change in the code field re-checks the code format, so clearing the field
                // after a failed attempt also disables the next button.
                updateNextButtonState()
            }

            override fun afterTextChanged(s: Editable) {}
        })

        removeAll_phone_number.setOnClickListener { edit_phone_number.setText("") }
        request_auth_number.setOnClickListener {
            // Checks connectivity before anything else, so the dialog and the code field do not
            // appear when offline.
            if (!NetworkUtils.isNetworkAvailable()) {
                showToast("네트워크 연결이 원활하지 않습니다.", Toast.LENGTH_SHORT, ToastUtils.Type.WARNING)
                return@setOnClickListener
            }

            hideSoftKeyboard()
            isFirstAuthSend = true
            // The code section is shown before the request finishes and stays visible even if the
            // request fails.
            auth_number_input.visibility = View.VISIBLE
            requestAuthCode(
                    onSuccess = {
                        AnalyticsTracker.getInstance(this).track("회원가입_인증번호_화면진입")

                        edit_auth_number?.requestFocus()
                        updateNextButton(PhoneNumberValidator.isValidAuthCode(edit_auth_number.text.toString()))
                    },
                    onFailed = {
                        AnalyticsTracker.getInstance(this).track("회원가입_인증번호_요청실패")
                        showToast("인증번호를 요청하는데 실패했습니다")
                    })
        }

        // The `DUPLICATED_PHONENUMBER` extra decides between sign-in, where the number changed,
        // and sign-up. Only the sign-in branch is guarded by `isProcessing` against double taps.
        // In that branch, the `kakaoId` extra chooses Kakao over email. In the sign-up branch, a
        // missing `email` extra means Kakao sign-up, which reads its data from `AppSessionState`
        // instead of the intent.
        phoneAuth_btn_next.setOnClickListener {
            if (intent.getBooleanExtra("DUPLICATED_PHONENUMBER", false)) {
                if (isProcessing) return@setOnClickListener
                isProcessing = true

                if (intent.getStringExtra("kakaoId") != null) {
                    signInWithKakao(intent.getStringExtra("kakaoId"), intent.getStringExtra("kakaoToken"))
                } else {
                    signInWithEmail()
                }
            } else {
                if (intent.getStringExtra("email") == null) {
                    signUpWithKakao()
                } else {
                    signUpWithEmail()
                }
            }
        }
    }

    private fun setupHeader() {
        // In re-verification mode the header text is replaced. Otherwise the change guide is
        // hidden.
        if (intent.getBooleanExtra("DUPLICATED_PHONENUMBER", false)) {
            phone_number_auth_header.text = "휴대폰 번호가\n변경되었나요?"
        } else {
            phone_number_change_guide.visibility = View.GONE
        }

        // Runs after the header text is set, so the bold span is applied to whichever text is now
        // shown.
        TextViewHelper.setBoldPartial(phone_number_auth_header, phone_number_auth_header.text.toString(), "휴대폰 번호")
    }

    /**
     * Changes only the background; enabling the button is done separately in
     * `updateNextButtonState`.
     */
    fun updateNextButton(validation: Boolean) {
        phoneAuth_btn_next.setBackgroundResource(if (validation) {
            R.drawable.rectangle_24dp_rounded_all_navy
        } else {
            R.drawable.rectangle_24dp_rounded_all_gray
        })
    }

    private fun signUpWithEmail() {
        // The server call is built inside the advertising-ID callback, which receives the ID as
        // `it`. Nothing is sent until that callback runs.
        AppUtils.getAdvertisementId(this) {
            val signUpCall = ApiManager.apiService
                    .signUpV2byEmail(
                            edit_auth_number.text.toString(),
                            "A",
                            FirebaseInstanceId.getInstance().token ?: "",
                            it,
                            intent.getBooleanExtra("MARKETING", true),
                            "",
                            intent.getStringExtra("email"),
                            intent.getStringExtra("password"))
            signUpCall
                    .compose(bindToLifecycle())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(
                            { loginResult ->
                                val user = loginResult.user!!

                                // A forced lock screen both saves the preference and starts the
                                // service; otherwise only the preference is cleared.
                                if (user.lockScreenForced) {
                                    AppPreferences.isLockScreen = true
                                    LockScreenService.start(applicationContext)
                                } else {
                                    AppPreferences.isLockScreen = false
                                }

                                AppPreferences.userEmail = loginResult.user!!.email!!
                                AppPreferences.userName = loginResult.user!!.username!!
                                UserSession.user = UserInfo().apply { email = loginResult.user!!.email!! }
                                AnalyticsTracker.getInstance(this).identifyPhoneNumber(loginResult.user!!.id!!)

                                // Clearing the task means that pressing Back on the next screen
                                // does not return to sign-up.
                                val intent = Intent(this, SignUpLastActivity::class.java)
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                startActivity(intent)
                            },
                            { e ->
                                if (e is HttpException) {
                                    // A body that is missing or cannot be parsed leaves
                                    // `errorMessage` null, which shows the "Undefined" toast.
                                    var errorMessage: String? = null
                                    try {
                                        errorMessage = AppUtils.getErrorMessage(e.response()!!.errorBody()!!)
                                    } catch (e: Exception) {
                                    }

                                    if (errorMessage == null) {
                                        showToast("알 수 없는 오류가 발생했습니다(Undefined)", Toast.LENGTH_LONG, ToastUtils.Type.WARNING)
                                    } else {
                                        when (errorMessage) {
                                            "SMS_AUTH_FAILED" -> {
                                                // Clears the wrong code, which also disables the
                                                // next button through the code-field watcher.
                                                edit_auth_number.setText("")

                                                val message = getString(R.string.auth_code_fail)
                                                showToast(message, Toast.LENGTH_LONG, ToastUtils.Type.ERROR)
                                                e.printStackTrace()
                                                // The two known errors return early and print the
                                                // trace themselves. All other HTTP errors fall
                                                // through to the print below. Connection errors
                                                // show a connection toast before the print.
                                                return@subscribe
                                            }
                                            "WITHDRAWN_RECENTLY" -> {
                                                val message = getString(R.string.signup_blocked_recently_signup)
                                                showToast(message, Toast.LENGTH_LONG, ToastUtils.Type.ERROR)
                                                e.printStackTrace()
                                                return@subscribe
                                            }
                                            else -> {
                                                showToast("알 수 없는 오류가 발생했습니다(Unknown)", Toast.LENGTH_LONG, ToastUtils.Type.WARNING)
                                                AnalyticsTracker.getInstance(this).track("SIGN_UP_ERROR $errorMessage")
                                            }
                                        }
                                    }
                                } else if (e is SocketTimeoutException
                                        || e is ConnectException
                                        || e is UnknownHostException) {
                                    showToastCheckInternetConnection()
                                }
                                e.printStackTrace()
                            })
        }
    }

    private fun signUpWithKakao() {
        AppUtils.getAdvertisementId(this) {
            // Uses the same call flow as email sign-up. The Kakao nickname, id and token are read
            // from `AppSessionState.userSignUpData` rather than from the intent.
            val signUpCall = ApiManager.apiService
                    .signUpV2(
                            edit_auth_number.text.toString(),
                            "A",
                            FirebaseInstanceId.getInstance().token ?: "",
                            it,
                            intent.getBooleanExtra("MARKETING", true),
                            AppSessionState.getInstance().userSignUpData.kakaoNickname,
                            AppSessionState.getInstance().userSignUpData.kakaoId,
                            AppSessionState.getInstance().userSignUpData.kakaoToken)
            signUpCall
                    .compose(bindToLifecycle())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(
                            { loginResult ->
                                val user = loginResult.user!!

                                if (user.lockScreenForced) {
                                    AppPreferences.isLockScreen = true
                                    LockScreenService.start(applicationContext)
                                } else {
                                    AppPreferences.isLockScreen = false
                                }

                                AppPreferences.userEmail = "카카오${AppSessionState.getInstance().userSignUpData.kakaoId.subSequence(0, 4)}"
                                AppPreferences.userName = loginResult.user!!.username!!
                                UserSession.user = UserInfo().apply { email = "" }
                                AnalyticsTracker.getInstance(this).identifyPhoneNumber(loginResult.user!!.id!!)

                                val intent = Intent(this, SignUpLastActivity::class.java)
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                startActivity(intent)
                            },
                            { e ->
                                if (e is HttpException) {
                                    var errorMessage: String? = null
                                    try {
                                        errorMessage = AppUtils.getErrorMessage(e.response()!!.errorBody()!!)
                                    } catch (e: Exception) {
                                    }

                                    if (errorMessage == null) {
                                        showToast("알 수 없는 오류가 발생했습니다(Undefined)", Toast.LENGTH_LONG, ToastUtils.Type.WARNING)
                                    } else {
                                        when (errorMessage) {
                                            "SMS_AUTH_FAILED" -> {
                                                edit_auth_number.setText("")

                                                val message = getString(R.string.auth_code_fail)
                                                showToast(message, Toast.LENGTH_LONG, ToastUtils.Type.ERROR)
                                                e.printStackTrace()
                                                return@subscribe
                                            }
                                            "WITHDRAWN_RECENTLY" -> {
                                                val message = getString(R.string.signup_blocked_recently_signup)
                                                showToast(message, Toast.LENGTH_LONG, ToastUtils.Type.ERROR)
                                                e.printStackTrace()
                                                return@subscribe
                                            }
                                            else -> {
                                                showToast("알 수 없는 오류가 발생했습니다(Unknown)", Toast.LENGTH_LONG, ToastUtils.Type.WARNING)
                                                AnalyticsTracker.getInstance(this).track("SIGN_UP_ERROR $errorMessage")
                                            }
                                        }

                                    }
                                } else {
                                    // Unlike the email sign-up, any error that is not an HTTP
                                    // error shows a network warning here.
                                    showToast("네트워크 연결이 원활하지 않습니다.", Toast.LENGTH_SHORT, ToastUtils.Type.WARNING)
                                }
                                e.printStackTrace()
                            })
        }
    }

    private fun signInWithEmail() {
        AppUtils.getAdvertisementId(this) {
            // The Firebase token is passed without `!!` here, so a null token goes to `signIn` as
            // is. The phone number and code are sent together with the stored email and password.
            val signInCall = ApiManager.apiService
                    .signIn(intent.getStringExtra("email"),
                            intent.getStringExtra("password"),
                            FirebaseInstanceId.getInstance().token ?: "",
                            edit_phone_number.text.toString(),
                            edit_auth_number.text.toString(),
                            it)
            // After the server accepts the sign-in, `getUserInfo` runs before navigation. Both
            // `MainActivity` and the reset of `isProcessing` wait for its `onComplete` callback.
            signInCall
                    .compose(bindToLifecycle())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(
                            { statusModel ->
                                getUserInfo(
                                        onSuccess = { AppPreferences.userEmail = intent.getStringExtra("email")!! },
                                        onComplete = {
                                            val intent = Intent(this, MainActivity::class.java)
                                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                            startActivity(intent)
                                            finish()
                                            isProcessing = false
                                        })
                            },
                            { e ->
                                isProcessing = false
                                // `isProcessing` is cleared first on every error path, so the next
                                // button works again.
                                Log.e("TAG", "signIn Exception : " + e.localizedMessage)
                                if (e is HttpException) {
                                    val errorBody = e.response()!!.errorBody()
                                    // When the error body is missing, no toast is shown; only the
                                    // trace is printed.
                                    if (errorBody != null) {
                                        val errorMessage = AppUtils.getErrorMessage(errorBody)
                                        when (errorMessage) {
                                            "SMS_AUTH_FAILED" -> showToast(getString(R.string.incorrect_auth_number))
                                            else -> showToast(getString(R.string.unknown_error_occurred) + "\n" + errorMessage)
                                        }
                                    }
                                }
                                e.printStackTrace()
                            })
        }
    }

    /**
     * Set by the next button on the sign-in path and cleared by the sign-in callbacks. While it is
     * true, further taps are ignored.
     */
    private var isProcessing = false
    private fun signInWithKakao(kakaoId: String, kakaoToken: String) {
        AppUtils.getAdvertisementId(this) {
            // Same pattern as `signInWithEmail`, but it authenticates with the Kakao id and token
            // passed in, which come from the intent extras.
            val signInCall = ApiManager.apiService
                    .signInV2(
                            kakaoId,
                            kakaoToken,
                            FirebaseInstanceId.getInstance().token ?: "",
                            edit_phone_number.text.toString(),
                            edit_auth_number.text.toString(),
                            it)
            signInCall
                    .compose(bindToLifecycle())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(
                            { statusModel ->
                                getUserInfo(
                                        {
                                            // Only the first `getUserInfo` callback also saves the
                                            // prefixed Kakao email; both callbacks open the main
                                            // screen.
                                            NavigationUtils.startMainActivity(this)
                                            AppPreferences.userEmail = "카카오${kakaoId.subSequence(0, 4)}"
                                            isProcessing = false
                                        },
                                        {
                                            NavigationUtils.startMainActivity(this)
                                            isProcessing = false
                                        })
                                AnalyticsTracker.getInstance(this).track("로그인_성공")
                            },
                            { e ->
                                Log.e("devuser", "signIn Exception : " + e.localizedMessage)
                                isProcessing = false
                                // Connection errors (timeout, refused connection, unknown host)
                                // show a connection toast and stop here.
                                if (e is SocketTimeoutException
                                        || e is ConnectException
                                        || e is UnknownHostException) {
                                    showToastCheckInternetConnection()
                                    AnalyticsTracker.getInstance(this).track("로그인_서버연결실패")
                                    return@subscribe
                                }
                                // Any other error that is not an HTTP error is ignored without a
                                // message.
                                if (e !is HttpException) return@subscribe

                                val errorBody = e.response()!!.errorBody() ?: return@subscribe
                                val errorMessage = AppUtils.getErrorMessage(errorBody)
                                if (errorMessage == "DUPLICATED_PHONENUMBER") {
                                    AnalyticsTracker.getInstance(this).track("로그인_DUPLICATED_PHONENUMBER")
                                    // Opens a new copy of this activity in re-verification mode,
                                    // carrying the Kakao credentials; this instance stays open.
                                    startActivity<SignUpPhoneAuthActivity>(
                                            "kakaoId" to kakaoId, "kakaoToken" to kakaoToken, "DUPLICATED_PHONENUMBER" to true)
                                } else {
                                    when (errorMessage) {
                                        "KAKAO_AUTH_FAILED",
                                        "USER_NOT_FOUND" -> {
                                            // An unknown Kakao account, or a failed Kakao login,
                                            // sends the user to the terms screen to start Kakao
                                            // sign-up.
                                            startActivity<TermsActivity>("isKakao" to true)
                                        }
                                        "SMS_AUTH_FAILED" -> {
                                            edit_auth_number.setText("")

                                            val msg = getString(R.string.auth_code_fail)
                                            showToast(msg, Toast.LENGTH_LONG, ToastUtils.Type.ERROR)
                                        }
                                        "INVALID_PASSWORD" -> {
                                            showToast("비밀번호가 올바르지 않습니다.")
                                        }
                                        else -> showToast("errorCode : " + errorMessage, Toast.LENGTH_SHORT)
                                    }
                                }
                            })
        }
    }

    private fun startAuthTimer(expireMinute: Int) {
        // Despite its name, `minute` holds seconds. For example, 3 gives 180 here and 180000 ms
        // below.
        val minute = expireMinute * 60
        val millis = minute * 1000L
        // Makes sure the request button is visible and relabels it as "resend" (재전송) for later
        // requests.
        request_auth_number.visibility = View.VISIBLE
        request_auth_number.text = "재전송"
        auth_number.text = millis.toMinutes()
        // Cancels any earlier countdown before starting a new one. Without this, after a resend
        // two timers would write to the same label.
        authTimer?.cancel()
        // Ticks once per second. `onFinish` does nothing, so when time runs out the label keeps
        // its last value and the code field stays usable.
        object : CountDownTimer(millis, 1000) {
            @SuppressLint("SetTextI18n")
            override fun onTick(millisUntilFinished: Long) {
                val remainTime = millisUntilFinished.toMinutes()
                Log.d("time", "remain time : $remainTime")
                auth_number.text = remainTime
            }

            override fun onFinish() {}
        }.apply { authTimer = this }.start()
    }

    private fun updateNextButtonState() {
        val authNumber = edit_auth_number.text.toString()
        val btnValidate = PhoneNumberValidator.isValidAuthCode(authNumber)
        // Both enables the button and sets its colour, using the result of `isValidAuthCode`.
        phoneAuth_btn_next.isEnabled = btnValidate
        updateNextButton(btnValidate)
    }

    private fun updatePhoneInputState(s: CharSequence) {
        // The clear button appears only when the field has text.
        if (s.isNotEmpty()) removeAll_phone_number.visibility = View.VISIBLE
        else removeAll_phone_number.visibility = View.GONE

        val phoneNumber = edit_phone_number.text.toString()
        // The request button appears only for a number that passes `isValidPhoneNumber`, so
        // editing a valid number into an invalid one hides it.
        if (PhoneNumberValidator.isValidPhoneNumber(phoneNumber)) {
            request_auth_number.visibility = View.VISIBLE
        } else {
            request_auth_number.visibility = View.GONE
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_signup_phone_auth)
        setupViews()
    }

    override fun onDestroy() {
        super.onDestroy()

        // Cancels the countdown so that no ticks reach views after the activity is destroyed.
        authTimer?.cancel()
    }

    /**
     * Formats milliseconds as zero-padded minutes and leftover seconds. For 95000 ms, the minutes
     * are 1 and the seconds are 95 − 60 = 35, giving "01:35". For 180000 ms it gives "03:00".
     */
    fun Long.toMinutes(): String = String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(this),
            TimeUnit.MILLISECONDS.toSeconds(this) -
                    TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(this)))
}
