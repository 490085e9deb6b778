/*
 * Runs a four-step sign-up wizard (gender, birth date, phone number, SMS code) inside one
 * activity, then registers the user either as a Kakao user or as a regular user. Only one layout
 * group is shown at a time, and `currentStep` records which one; back and next clicks branch on
 * it. Text watchers on the three inputs re-validate on every keystroke and drive the next button's
 * enabled state and background. Leaving the phone step requests a code, which starts a countdown
 * timer. On a successful sign-up the final request stores the session data and opens
 * `SignUpLastActivity` in a fresh task.
 */
package kr.jalvavia.flier_customer_android.views.activities

import android.annotation.SuppressLint
import android.app.ProgressDialog
import android.content.Intent
import android.graphics.drawable.StateListDrawable
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast

import androidx.constraintlayout.widget.Group

import com.google.firebase.iid.FirebaseInstanceId

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_sign_up.*

import kr.jalvavia.flier_customer_android.R
import kr.jalvavia.flier_customer_android.UserSession
import kr.jalvavia.flier_customer_android.api.ApiManager
import kr.jalvavia.flier_customer_android.models.LoginResult
import kr.jalvavia.flier_customer_android.models.NormalResult
import kr.jalvavia.flier_customer_android.models.UserInfo
import kr.jalvavia.flier_customer_android.services.LockScreenService
import kr.jalvavia.flier_customer_android.store.AppSessionState
import kr.jalvavia.flier_customer_android.utils.AnalyticsTracker
import kr.jalvavia.flier_customer_android.utils.AppPreferences
import kr.jalvavia.flier_customer_android.utils.AppUtils
import kr.jalvavia.flier_customer_android.utils.NetworkUtils
import kr.jalvavia.flier_customer_android.utils.PhoneFormatUtils
import kr.jalvavia.flier_customer_android.utils.PhoneNumberValidator
import kr.jalvavia.flier_customer_android.utils.TextViewHelper
import kr.jalvavia.flier_customer_android.utils.ToastUtils

import okhttp3.ResponseBody

import org.jetbrains.anko.intentFor

import retrofit2.HttpException

class SignUpActivity : BaseActivity() {

    /**
     * Built lazily on first use, so it needs the activity's context to be ready. It is
     * non-cancelable, so the spinner stays until a request's `onFinally` callback dismisses it.
     */
    private val progressDialog by lazy {
        ProgressDialog(this).apply {
            setProgressStyle(ProgressDialog.STYLE_SPINNER)
            setCancelable(false)
            isIndeterminate = true
            setTitle("잠시만 기다려주세요")
            setMessage("입력하신 전화번호로 인증번호를 전송하고 있습니다.")
        }
    }

    /**
     * Suppresses the generic "sent" toast on the first successful code request after the phone
     * step. `proceedToNextStep` resets it to true before each request from that step.
     */
    private var firstAuthSend: Boolean = true
    /**
     * Remembered separately from the view selection, so that returning to the gender step can
     * re-apply it through `selectGender`.
     */
    private var femaleSelected = false
    /**
     * Starts at GENDER, the first screen of the flow. The flow order is GENDER, BIRTH_DATE,
     * PHONE_NUMBER, AUTH, which differs from the enum's declaration order.
     */
    private var currentStep: STEP = STEP.GENDER


    /**
     * Keeps the text and icon selected states of both genders mutually exclusive.
     * `signUpNormalUser` later reads `img_male.isSelected` to choose "M" or "F".
     */
    private fun selectGender(isFemaleSelect: Boolean) {
        femaleSelected = isFemaleSelect
        if (isFemaleSelect) {
            txt_female.isSelected = true
            txt_male.isSelected = false
            img_female.isSelected = true
            img_male.isSelected = false
        } else {
            txt_female.isSelected = false
            txt_male.isSelected = true
            img_female.isSelected = false
            img_male.isSelected = true
        }
        // Selecting a gender is the only thing that enables the next button on the first step,
        // because `initViews` starts it disabled.
        btn_next.isEnabled = true
        updateNextButtonBackground(true)
    }

    /**
     * Clears every input belonging to a step after the target step, by falling through until the
     * target is reached. For example, showing PHONE_NUMBER clears only the auth code, showing
     * BIRTH_DATE clears the auth code and the phone number, and showing GENDER clears all three.
     * Each `setText("")` also fires that field's text watcher, which re-evaluates the next button.
     */
    private fun clearInputsForStep(step: STEP) {
        // 이동할 단계 이후의 입력값만 비움
        if (step == STEP.AUTH) {
            return
        }
        edit_auth_code.setText("")
        if (step == STEP.PHONE_NUMBER) {
            return
        }
        edit_phone_number.setText("")
        if (step == STEP.BIRTH_DATE) {
            return
        }
        edit_birth_date.setText("")
    }

    /**
     * Shows the spinner, sends the phone number to the auth endpoint with type "signup", and on
     * success starts the expiry countdown. The three callbacks let callers choose what happens
     * next. On success, `onSuccess` runs and then `onFinally`; on failure, `onFailed` runs and
     * then `onFinally`. Both callers pass `progressDialog.dismiss()` as `onFinally`.
     */
    @SuppressLint("CheckResult")
    private fun requestAuthCode(phoneNumber: String, onSuccess: (() -> Unit)?, onFailed: (() -> Unit)?, onFinally: (() -> Unit)?) {
        // Guards against showing the dialog twice, and against showing it on an activity that is
        // already finishing.
        if (!progressDialog.isShowing && !isFinishing) {
            progressDialog.show()
        }
        ApiManager
            .apiService
            .userAuth(phoneNumber = phoneNumber, purpose = "signup")
            .compose(bindToLifecycle<NormalResult>())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .subscribe({ response: NormalResult ->
                Log.d("auth", "success auth code")
                // `expire_time` is taken as minutes; `startAuthTimer` converts it to milliseconds.
                startAuthTimer(response.expire_time)
                // 첫 전송 시에는 토스트를 표시하지 않고, 이후 전송 시에만 표시
                if (firstAuthSend) {
                    firstAuthSend = false
                } else {
                    showToast("인증번호를 전송했습니다.", Toast.LENGTH_LONG)
                }
                // Results are observed on the main thread, so these callbacks may touch views
                // directly.
                onSuccess?.invoke()
                onFinally?.invoke()
            }, { e ->
                onFailed?.invoke()
                // A failed request does not start or restart the timer; any countdown already
                // running keeps going.
                onFinally?.invoke()
                e.printStackTrace()
            })
    }

    /**
     * Only equality checks are made on these values; their ordinals are not used for navigation.
     */
    enum class STEP {
        PHONE_NUMBER,
        AUTH,
        GENDER,
        BIRTH_DATE
    }

    /**
     * Holds the single running countdown, so that a new code request or `onDestroy` can cancel it.
     */
    private var authTimer: CountDownTimer? = null

    /**
     * Formats a millisecond duration as "MM:SS" by subtracting whole minutes from the total
     * seconds. For example, 185000 ms gives 3 minutes and 185 - 180 = 5 seconds, so the result is
     * "03:05". Minutes are not capped at 59.
     */
    fun toMinutes(millis: Long): String {
        return String.format(
            "%02d:%02d",
            TimeUnit.MILLISECONDS.toMinutes(millis),
            TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis))
        )
    }

    private fun initViews() {
        // Order matters in a `StateListDrawable`: the first matching state wins. The empty state
        // set matches everything, so it must come after the selected state to act as the fallback.
        val maleSelector = StateListDrawable().apply {
            addState(intArrayOf(android.R.attr.state_selected), getDrawableCompat(R.drawable.ic_male_active))
            addState(intArrayOf(), getDrawableCompat(R.drawable.ic_male_inactive))
        }
        val femaleSelector = StateListDrawable().apply {
            addState(intArrayOf(android.R.attr.state_selected), getDrawableCompat(R.drawable.ic_female_active))
            addState(intArrayOf(), getDrawableCompat(R.drawable.ic_female_inactive))
        }
        img_male.setImageDrawable(maleSelector)
        img_female.setImageDrawable(femaleSelector)

        // Initial UI state
        disableNextButton() // 초기엔 비활성화

        // Listeners
        setupListeners()

        // 헤더 문구 일부를 굵게 표시
        setBoldHeaders()
    }

    /**
     * Wires navigation, gender choice, the three input watchers, the clear buttons and code
     * resending.
     */
    private fun setupListeners() {
        // 뒤로가기 버튼
        backButton.setOnClickListener {
            goToPreviousStep()
        }

        // 다음 버튼
        btn_next.setOnClickListener {
            proceedToNextStep()
        }

        lin_male.setOnClickListener { selectGender(false) }
        lin_female.setOnClickListener { selectGender(true) }
        // Validation runs in `onTextChanged`, so the button reflects every keystroke, including
        // programmatic `setText` calls from `clearInputsForStep`.
        edit_birth_date.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                onBirthDateChanged()
            }
            override fun afterTextChanged(s: Editable?) {}
        })
        edit_phone_number.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                onPhoneNumberChanged()
            }
            // Runs after each edit. Any change that `removeCountryCode` makes to the editable
            // triggers this watcher again.
            override fun afterTextChanged(s: Editable?) {
                PhoneFormatUtils.removeCountryCode(s)
            }
        })
        edit_auth_code.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                onAuthCodeChanged()
            }
            override fun afterTextChanged(s: Editable?) {}
        })
        birth_date_all_delete.setOnClickListener { edit_birth_date.setText("") }
        phone_number_all_delete.setOnClickListener { edit_phone_number.setText("") }
        // Resending requires the network first. It clears the old code, which disables next
        // through the auth watcher, before requesting a new one. Because `firstAuthSend` is
        // already false at this point, a successful resend shows both the generic "sent" toast and
        // the resend toast below.
        buttonResendAuthCode.setOnClickListener {
            if (!NetworkUtils.isNetworkAvailable()) {
                showToast("네트워크 연결을 확인해주세요", Toast.LENGTH_SHORT, ToastUtils.Type.WARNING)
                return@setOnClickListener
            }
            AnalyticsTracker.getInstance(this).track("회원가입_인증번호_재전송")
            edit_auth_code.setText("")
            requestAuthCode(
                phoneNumber = edit_phone_number.text.toString(),
                onSuccess = {
                    AnalyticsTracker.getInstance(this).track("회원가입_인증번호_재전송_성공")
                    showToast("인증번호가 재전송되었습니다.", Toast.LENGTH_LONG, ToastUtils.Type.SUCCESS)
                },
                onFailed = {
                    AnalyticsTracker.getInstance(this).track("회원가입_인증번호_재전송_실패")
                    showToast("인증번호를 재요청하는데 실패했습니다.", Toast.LENGTH_LONG, ToastUtils.Type.WARNING)
                },
                onFinally = {
                    progressDialog.dismiss()
                }
            )
        }
    }

    /**
     * Sets the background by hand because the enabled state is not tied to the drawable.
     */
    private fun updateNextButtonBackground(isEnabled: Boolean) {
        val drawableRes = if (isEnabled) {
            R.drawable.rectangle_24dp_rounded_all_navy
        } else {
            R.drawable.rectangle_24dp_rounded_all_gray
        }
        btn_next.setBackgroundResource(drawableRes)
    }

    /**
     * Moves back one step in the flow; on the first step it closes the activity. `showStep` clears
     * the inputs of the step being left, so going back discards what was entered there.
     */
    private fun goToPreviousStep() {
        when (currentStep) {
            STEP.GENDER -> {
                // 첫 화면에서 뒤로가기는 화면 종료
                finish()
            }
            STEP.BIRTH_DATE -> {
                showStep(STEP.GENDER)
                // Showing the gender step does not restore the selection, so this re-applies the
                // remembered choice and re-enables next.
                selectGender(femaleSelected)
                // Closes the keyboard that the birth-date step opened.
                hideSoftKeyboard()
            }
            STEP.PHONE_NUMBER -> {
                showStep(STEP.BIRTH_DATE)
            }
            STEP.AUTH -> {
                showStep(STEP.PHONE_NUMBER)
            }
        }
    }

    /**
     * Validates the current step and advances. Validation failures return early with a toast and
     * leave the step unchanged. From the phone step, the move to AUTH happens only in the
     * asynchronous success callback.
     */
    private fun proceedToNextStep() {
        when (currentStep) {
            // The birth date is not cleared when moving forward from gender, so a previously
            // entered value decides the initial button background.
            STEP.GENDER -> {
                showStep(STEP.BIRTH_DATE)
                AnalyticsTracker.getInstance(this).track("회원가입_생년월일_화면진입")
                val value = edit_birth_date.text.toString()
                if (AppUtils.isValidBirthDate(value)) {
                    updateNextButtonBackground(true)
                } else {
                    updateNextButtonBackground(false)
                }
            }
            STEP.BIRTH_DATE -> {
                // 생년월일 6자리 입력 여부 먼저 확인
                if (edit_birth_date.length() < 6) {
                    showToast("생년월일 6자리를 입력해 주세요.", Toast.LENGTH_SHORT)
                    return
                }

                // 생년월일 형식 검증
                val birthDate = edit_birth_date.text.toString()
                // Format is checked before age because the age calculation parses this same
                // string.
                val isValidBirthData = PhoneNumberValidator.isValidDateAndBirthDay(birthDate)
                if (!isValidBirthData) {
                    showToast("올바른 날짜 형식이 아닙니다.", Toast.LENGTH_SHORT)
                    return
                }

                // 나이 정책 검증
                val age = AppUtils.calculateAgeFromBirthDate(birthDateString = birthDate)
                // An age outside the policy blocks progress without clearing the entered date.
                if (!PhoneNumberValidator.isValidAgeInPolicy(age)) {
                    showToast("만 14세 미만은 회원가입 및 이용이 제한됩니다.", Toast.LENGTH_LONG)
                    return
                }

                showStep(STEP.PHONE_NUMBER)
                AnalyticsTracker.getInstance(this).track("회원가입_휴대폰번호_화면진입")
                val value = edit_phone_number.text.toString()
                if (PhoneNumberValidator.isValidPhoneNumber(value)) {
                    updateNextButtonBackground(true)
                } else {
                    updateNextButtonBackground(false)
                }
            }
            // Nothing is sent while offline. The keyboard is hidden before the blocking spinner
            // appears.
            STEP.PHONE_NUMBER -> {
                if (!NetworkUtils.isNetworkAvailable()) {
                    showToast("네트워크 연결을 확인해주세요.", Toast.LENGTH_SHORT, ToastUtils.Type.WARNING)
                    return
                }
                hideSoftKeyboard()
                // Reset here so that the first successful send from this step skips the generic
                // toast; the AUTH screen itself shows that a code was sent.
                firstAuthSend = true
                requestAuthCode(
                    phoneNumber = edit_phone_number.text.toString(),
                    onSuccess = {
                        showStep(STEP.AUTH)
                        AnalyticsTracker.getInstance(this).track("회원가입_인증번호_화면진입")
                        val value = edit_auth_code.text.toString()
                        if (PhoneNumberValidator.isValidAuthCode(value)) {
                            updateNextButtonBackground(true)
                        } else {
                            updateNextButtonBackground(false)
                        }
                    },
                    onFailed = {
                        AnalyticsTracker.getInstance(this).track("회원가입_인증번호_요청실패")
                        showToast("인증번호를 요청하는데 실패했습니다")
                        onPhoneNumberChanged()
                    },
                    onFinally = {
                        progressDialog.dismiss()
                    }
                )
            }
            STEP.AUTH -> {
                // Only emptiness is checked here; the server validates the code and rejects a
                // wrong one with `SMS_AUTH_FAILED`.
                val authCode = edit_auth_code.text.toString()
                if (authCode.isEmpty()) {
                    showToast("인증번호를 입력해주세요", Toast.LENGTH_SHORT)
                    return
                }
                // 서버에 회원가입 요청
                if (AppSessionState.getInstance().userSignUpData.isKakaoUser) {
                    signUpKakaoUser()
                } else {
                    signUpNormalUser()
                }
            }
        }
        // 진행 중 버튼 비활성화 유지
        btn_next.isEnabled = false
    }

    /**
     * Registers a Kakao-linked account. It sends the Kakao nickname, id and token stored in
     * `AppSessionState` with the code, and sends no birth date or gender. It runs inside the
     * callback of `AppUtils.getAdvertisementId`, so it starts only once that id has been
     * delivered.
     */
    @SuppressLint("CheckResult")
    private fun signUpKakaoUser() {
        AppUtils.getAdvertisementId(this) { advertisementId ->
            val genderMale = img_male.isSelected

            val firebaseInstanceId = FirebaseInstanceId.getInstance()
            val pushId = firebaseInstanceId.token ?: ""

            // When the launching intent carries no "MARKETING" extra, marketing consent defaults
            // to true.
            val isMarketing: Boolean = intent.getBooleanExtra("MARKETING", true)

            ApiManager.apiService.signUpV2(
                authCode = edit_auth_code.text.toString(),
                platform = "A",
                token = pushId,
                adId = advertisementId,
                marketing = isMarketing,
                name = AppSessionState.getInstance().userSignUpData.kakaoNickname,
                kakao_id = AppSessionState.getInstance().userSignUpData.kakaoId,
                kakao_token = AppSessionState.getInstance().userSignUpData.kakaoToken
            )
                .compose(bindToLifecycle<LoginResult>())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe({ value ->
                    if (value.user!!.lockScreenForced) {
                        // The server's `lockScreenForced` flag is stored locally. When it is set,
                        // the lock-screen service starts with the application context, so it does
                        // not hold on to this activity.
                        AppPreferences.isLockScreen = true
                        LockScreenService.start(applicationContext)
                    } else {
                        AppPreferences.isLockScreen = false
                    }
                    // `username` and `id` are force-unwrapped; a response without them throws
                    // inside the success handler.
                    AppPreferences.userName = value.user!!.username!!
                    val userInfo = UserInfo()
                    userInfo.email = ""
                    // Replaces the session user with a new `UserInfo` whose email is empty.
                    UserSession.user = userInfo
                    val tracker = AnalyticsTracker.getInstance(this@SignUpActivity)
                    tracker.identifyPhoneNumber(value.user!!.id!!)

                    val signUpLastActivity =
                        this@SignUpActivity.intentFor<SignUpLastActivity>()
                    // `CLEAR_TASK` combined with `NEW_TASK` starts the next screen in a fresh
                    // task, so this activity and everything below it are removed from the back
                    // stack.
                    signUpLastActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    signUpLastActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    startActivity(signUpLastActivity)
                }, { error: Throwable ->
                    onAuthCodeChanged()
                    if (error is HttpException) {
                        // Any failure while reading the error body (missing response, missing
                        // body, or parsing) collapses to null, which produces the "Undefined"
                        // toast.
                        val etcError = try {
                            val rawErrorBody: ResponseBody = error.response()!!.errorBody()!!
                            AppUtils.getErrorMessage(rawErrorBody)
                        } catch (e: Exception) {
                            null
                        }
                        if (etcError == null) {
                            showToast("알 수 없는 오류가 발생했습니다(Undefined)", Toast.LENGTH_LONG, ToastUtils.Type.WARNING)
                        } else {
                            // Known server codes return early with their own message.
                            // `SMS_AUTH_FAILED` also empties the code field, which disables next
                            // until a new code is typed.
                            when (etcError) {
                                "SMS_AUTH_FAILED" -> {
                                    edit_auth_code.setText("")
                                    showToast(getString(R.string.auth_code_fail), Toast.LENGTH_LONG, ToastUtils.Type.ERROR)
                                    error.printStackTrace()
                                    return@subscribe
                                }

                                "WITHDRAWN_RECENTLY" -> {
                                    showToast(getString(R.string.signup_blocked_recently_signup), Toast.LENGTH_LONG, ToastUtils.Type.ERROR)
                                    error.printStackTrace()
                                    return@subscribe
                                }
                            }
                            // Any other error code shows a generic toast and is tracked with the
                            // code appended to the event name.
                            showToast("알 수 없는 오류가 발생했습니다(Unknown)", Toast.LENGTH_LONG, ToastUtils.Type.WARNING)
                            AnalyticsTracker.getInstance(this@SignUpActivity).track("SIGN_UP_ERROR $etcError")
                        }
                    }
                    // Errors that are not HTTP errors, such as network failures, show no toast and
                    // are only logged.
                    error.printStackTrace()
                })
        }
    }

    /**
     * Registers a regular account. It mirrors the Kakao path but sends the birth date and gender
     * instead of Kakao credentials. Success and error handling are the same as in
     * `signUpKakaoUser`.
     */
    @SuppressLint("CheckResult")
    private fun signUpNormalUser() {
        AppUtils.getAdvertisementId(this) { advertisementId ->
            val genderMale = img_male.isSelected
            // Reads gender from the icon selection state that `selectGender` keeps in sync.
            val genderCode = if (genderMale) "M" else "F"

            val firebaseInstanceId = FirebaseInstanceId.getInstance()
            val pushId = firebaseInstanceId.token ?: ""

            val isMarketing: Boolean = intent.getBooleanExtra("MARKETING", true)

            // The birth date is sent exactly as typed, after passing the six-digit, format and age
            // checks of the birth-date step.
            ApiManager.apiService.signUp(
                authCode = edit_auth_code.text.toString(),
                birth = edit_birth_date.text.toString(),
                platform = "A",
                token = pushId,
                gender = genderCode,
                adId = advertisementId,
                marketing = isMarketing
            )
                .compose(bindToLifecycle<LoginResult>())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe({ value ->
                    if (value.user!!.lockScreenForced) {
                        AppPreferences.isLockScreen = true
                        LockScreenService.start(applicationContext)
                    } else {
                        AppPreferences.isLockScreen = false
                    }
                    AppPreferences.userName = value.user!!.username!!
                    val userInfo = UserInfo()
                    userInfo.email = ""
                    UserSession.user = userInfo
                    val tracker = AnalyticsTracker.getInstance(this@SignUpActivity)
                    tracker.identifyPhoneNumber(value.user!!.id!!)

                    val signUpLastActivity =
                        this@SignUpActivity.intentFor<SignUpLastActivity>()
                    signUpLastActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    signUpLastActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    startActivity(signUpLastActivity)
                }, { error: Throwable ->
                    onAuthCodeChanged()
                    if (error is HttpException) {
                        // Error codes are handled exactly as in the Kakao path: known codes get
                        // specific messages, anything else gets a generic toast, and an unreadable
                        // body gives "Undefined".
                        val etcError = try {
                            val rawErrorBody: ResponseBody = error.response()!!.errorBody()!!
                            AppUtils.getErrorMessage(rawErrorBody)
                        } catch (e: Exception) {
                            null
                        }
                        if (etcError == null) {
                            showToast("알 수 없는 오류가 발생했습니다(Undefined)", Toast.LENGTH_LONG, ToastUtils.Type.WARNING)
                        } else {
                            when (etcError) {
                                "SMS_AUTH_FAILED" -> {
                                    edit_auth_code.setText("")
                                    showToast(getString(R.string.auth_code_fail), Toast.LENGTH_LONG, ToastUtils.Type.ERROR)
                                    error.printStackTrace()
                                    return@subscribe
                                }

                                "WITHDRAWN_RECENTLY" -> {
                                    showToast(getString(R.string.signup_blocked_recently_signup), Toast.LENGTH_LONG, ToastUtils.Type.ERROR)
                                    error.printStackTrace()
                                    return@subscribe
                                }
                            }
                            showToast("알 수 없는 오류가 발생했습니다(Unknown)", Toast.LENGTH_LONG, ToastUtils.Type.WARNING)
                            AnalyticsTracker.getInstance(this@SignUpActivity).track("SIGN_UP_ERROR $etcError")
                        }
                    }
                    error.printStackTrace()
                })
        }
    }

    /**
     * The only place that changes `currentStep`, which it assigns last so that all view updates
     * happen before navigation sees the new step. Each call hides every group, clears the inputs
     * of later steps, then shows the target group and sets the button label.
     */
    private fun showStep(step: STEP) {
        val containers = arrayOf<Group?>(
            group_step_gender,
            group_step_birth_date,
            group_step_phone_number,
            group_step_auth
        )
        // Safe-call because the groups are typed as nullable in this array.
        containers.forEach { it?.visibility = View.GONE }

        // 단계 전환 시 이후 단계의 입력값 초기화
        clearInputsForStep(step)

        when (step) {
            STEP.GENDER -> {
                group_step_gender.visibility = View.VISIBLE
                btn_next.text = "다음"
            }
            STEP.BIRTH_DATE -> {
                group_step_birth_date.visibility = View.VISIBLE
                btn_next.text = "다음"
                // Focus and keyboard are posted so that they run after the group has become
                // visible and been laid out. An immediate `requestFocus` on a view that is still
                // gone would have no effect.
                edit_birth_date?.let { editText ->
                    editText.post {
                        editText.requestFocus()
                        getInputMethodManager()?.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT)
                    }
                }
                // Re-evaluates the button for the birth date that is kept when returning from the
                // phone step.
                onBirthDateChanged()
            }
            STEP.PHONE_NUMBER -> {
                group_step_phone_number.visibility = View.VISIBLE
                btn_next.text = "인증받기"
                edit_phone_number?.requestFocus()
                // Places the cursor at the end of any kept number.
                edit_phone_number?.setSelection(edit_phone_number.length())
                onPhoneNumberChanged()
            }

            STEP.AUTH -> {
                group_step_auth.visibility = View.VISIBLE
                // Echoes the number the code was sent to, as typed, including any change made by
                // `removeCountryCode`.
                user_phone_number.text = edit_phone_number.text.toString()
                btn_next.visibility = View.VISIBLE
                btn_next.text = "시작하기"
                edit_auth_code?.let { editText ->
                    editText.post {
                        editText.requestFocus()
                        getInputMethodManager()?.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT)
                    }
                }
            }
        }
        // Assigned after the clears above, whose watcher callbacks therefore still see the
        // previous step.
        currentStep = step
    }

    private fun disableNextButton() {
        btn_next.isEnabled = false
    }

    private fun setBoldHeaders() {
        TextViewHelper.setBoldPartial(txt_gender_comment_header, txt_gender_comment_header.text.toString(), "알려주세요!")
        TextViewHelper.setBoldPartial(txt_birth_date_header, txt_birth_date_header.text.toString(), "나이에 따라")
        TextViewHelper.setBoldPartial(txt_phone_number_comment_header, txt_phone_number_comment_header.text.toString(), "휴대폰 번호")
        TextViewHelper.setBoldPartial(txt_auth_comment_header, txt_auth_comment_header.text.toString(), "인증번호")
    }

    /**
     * Converts the server's expiry minutes to milliseconds and restarts the countdown, cancelling
     * any earlier timer so that two timers never write to the same label. For example, 3 minutes
     * gives 3 * 60 * 1000 = 180000 ms. The label starts as "03:00" and each tick shows "(MM:SS)".
     */
    private fun startAuthTimer(expireMinutes: Int) {
        // The `1000L` makes the multiplication run in Long.
        val duration = expireMinutes * 60 * 1000L
        auth_number_retry.visibility = View.VISIBLE
        txt_timer.text = toMinutes(duration)
        authTimer?.cancel()
        // Ticks every second; `onTick` receives the remaining milliseconds.
        authTimer = object: android.os.CountDownTimer(duration, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                val time = toMinutes(millisUntilFinished)
                Log.d("time", "remain time : $time")
                txt_timer.text = "($time)"
            }
            override fun onFinish() {
                // When the countdown ends, the retry area is hidden again; it was made visible
                // when the code was requested.
                auth_number_retry.visibility = View.GONE
            }
        }.start()
    }

    /**
     * Enables next only for a code that `isValidAuthCode` accepts, so an empty or incomplete code
     * cannot trigger sign-up from the button.
     */
    private fun onAuthCodeChanged() {
        val raw = edit_auth_code.text.toString()
        val valid = PhoneNumberValidator.isValidAuthCode(raw)
        btn_next.isEnabled = valid
        updateNextButtonBackground(valid)
    }

    /**
     * Only writes `isEnabled` when it changes, but always refreshes the background and hides the
     * birth-date preview on every edit.
     */
    private fun onBirthDateChanged() {
        val raw = edit_birth_date.text.toString()
        val valid = PhoneNumberValidator.isValidDateAndBirthDay(raw)
        // 하단 버튼 상태 및 배경 업데이트
        if (btn_next.isEnabled != valid) {
            btn_next.isEnabled = valid
        }
        updateNextButtonBackground(valid)
        // 생년월일 미리보기 숨김
        textViewBirthDatePreview.visibility = View.GONE
    }

    /**
     * Also fires when `clearInputsForStep` empties the field, which disables next.
     */
    private fun onPhoneNumberChanged() {
        val raw = edit_phone_number.text.toString()
        val valid = PhoneNumberValidator.isValidPhoneNumber(raw)
        // 하단 버튼 상태 및 배경 업데이트
        btn_next.isEnabled = valid
        updateNextButtonBackground(valid)
    }

    /**
     * Does not call super: system back walks back through the steps and finishes the activity only
     * from the gender step.
     */
    override fun onBackPressed() {
        // 시스템 뒤로가기 처리: 단계 뒤로, 첫 단계면 종료
        goToPreviousStep()
    }

    /**
     * Cancels the countdown so that no further ticks update views after the activity is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        authTimer?.cancel()
        if (progressDialog.isShowing) {
            progressDialog.dismiss()
        }
    }

    /**
     * The layout must be set before `initViews`, because the synthetic view properties resolve
     * against it. The entry event is tracked for the gender screen, which matches the initial
     * `currentStep`.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sign_up)
        
        AnalyticsTracker
            .getInstance(this)
            .track("회원가입_성별_화면진입")
        
        // Leaves next disabled until a gender is chosen.
        initViews()
    }
}
