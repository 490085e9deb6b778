/*
 * Lets a user confirm a phone number by entering the SMS code sent to it, resend that code, and
 * then sign in. onCreate calls setupViews, which shows the number from the launching intent and
 * starts a countdown if the intent carries expireTime. The confirm button, guarded by
 * isRequesting, first fetches an advertisement id and then calls signIn with the intent's email
 * and password, the push token, the number and the code; on success getUserInfo's callback opens
 * MainActivity in a fresh task. The resend button asks for a new code and restarts the countdown,
 * and onDestroy releases the dialog and timer.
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
import com.google.firebase.iid.FirebaseInstanceId
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.activity_changed_phonenumber_auth.*
import kr.jalvavia.flier_customer_android.R
import kr.jalvavia.flier_customer_android.api.ApiManager
import kr.jalvavia.flier_customer_android.models.NormalResult
import kr.jalvavia.flier_customer_android.utils.AppUtils
import kr.jalvavia.flier_customer_android.utils.NetworkUtils
import kr.jalvavia.flier_customer_android.utils.ToastUtils
import org.jetbrains.anko.intentFor
import retrofit2.HttpException

@SuppressLint("CheckResult")
class ChangedPhoneNumberAuthActivity: BaseActivity() {

    /**
     * Built lazily on the first setLoading(true), and not cancelable, so the back key cannot
     * dismiss it while a request is running.
     */
    private val progressDialog: ProgressDialog by lazy {
        ProgressDialog(this).apply {
            setProgressStyle(ProgressDialog.STYLE_SPINNER)
            setCancelable(false)
            isIndeterminate = true
            setTitle(getString(R.string.just_wait))
            setMessage(getString(R.string.sending_your_input_number))
        }
    }

    /**
     * Only startCountdown assigns this, so every cancel first checks isInitialized: an intent
     * without expireTime never creates a timer.
     */
    private lateinit var countDownTimer: CountDownTimer
    /**
     * Records the last setLoading value so onDestroy dismisses the dialog only when it was shown.
     */
    private var isLoading = false
    /**
     * Set before the sign-in flow starts and cleared in both its success and error callbacks, so
     * repeated taps cannot start a second signIn while one is in flight.
     */
    internal var isRequesting = false

    private fun getPhoneNumber(): String {
        // A missing extra becomes an empty string, so the label and the requests never receive
        // null.
        return intent.getStringExtra("phoneNumber") ?: ""
    }

    private fun setupViews() {
        setupListeners()
        user_phone_number.text = getPhoneNumber()

        if (intent.hasExtra("expireTime")) {
            // The value is in minutes; the default 3 applies only when the extra exists but is not
            // an Int.
            startCountdown(intent.getIntExtra("expireTime", 3))
        }
    }

    private fun setupListeners() {
        confirm_next.setOnClickListener {
            // Only an empty code is rejected here; a code of any other length still goes to
            // signIn, since the 4-digit check below changes only the button colour.
            if (edit_auth_code.text.toString().isEmpty()) {
                showToast(getString(R.string.input_auth_number_guide), 0)
                return@setOnClickListener
            } else if (!isRequesting) {
                isRequesting = true
                requestAdvertisementId()
            }
        }

        edit_auth_code.addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Exactly four characters turns the button navy and hides the keyboard; any other
                // length turns it gray, but it stays clickable.
                if (s?.length == 4) {
                    confirm_next.setBackgroundResource(R.drawable.rectangle_24dp_rounded_all_navy)
                    hideSoftKeyboard()
                } else {
                    confirm_next.setBackgroundResource(R.drawable.rectangle_24dp_rounded_all_gray)
                }
            }
        })

        buttonResendAuthCode.setOnClickListener {
            if (!NetworkUtils.isNetworkAvailable()) {
                showToastCheckInternetConnection()
                return@setOnClickListener
            }

            // Both callbacks below call setLoading(false), so the dialog is always hidden again.
            setLoading(true)

            ApiManager
                    .apiService
                    .userAuth(getPhoneNumber(), "signup")
                    .compose(bindToLifecycle())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(
                            fun(result: NormalResult) {
                                setLoading(false)
                                Log.d("auth", "success auth code")

                                // The server's expire_time is passed on as minutes, replacing any
                                // running countdown.
                                startCountdown(result.expire_time)

                                // Clearing the field also triggers onTextChanged, which turns the
                                // confirm button gray again.
                                edit_auth_code.setText("")
                                showToast(getString(R.string.sent_auth_number), 0, ToastUtils.Type.SUCCESS)
                            },
                            fun(e: Throwable) {
                                setLoading(false)

                                // Connectivity failures show the connection toast; any other error
                                // shows a generic error toast and is printed.
                                if (e is SocketTimeoutException || e is ConnectException || e is UnknownHostException) {
                                    showToastCheckInternetConnection()
                                } else {
                                    showToast(getString(R.string.unknown_error_occurred))
                                    e.printStackTrace()
                                }
                            }
                    )
        }

        img_back.setOnClickListener {
            finish()
        }
    }

    private fun setLoading(value: Boolean) {
        if (value) {
            // Skips showing when the dialog is already up or the activity is finishing, so no
            // dialog is attached to a closing window.
            if (!progressDialog.isShowing && !isFinishing) {
                progressDialog.show()
            }
        } else {
            progressDialog.dismiss()
        }

        isLoading = value
    }

    private fun requestAdvertisementId() {
        // signIn is sent only after the advertisement id callback delivers a value.
        AppUtils.getAdvertisementId(this) { advertisementId: String ->
            ApiManager.apiService.signIn(
                    intent.getStringExtra("email"), intent.getStringExtra("password"),
                    FirebaseInstanceId.getInstance().token ?: "", getPhoneNumber(), edit_auth_code.text.toString(),
                    advertisementId)
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({
                    getUserInfo(onSuccess = {
                        startActivity(intentFor<MainActivity>().apply {
                            // CLEAR_TASK together with NEW_TASK empties the back stack, so
                            // pressing back in MainActivity cannot return to this screen.
                            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        })
                        finish()
                        isRequesting = false
                    }, onFailed = { isRequesting = false })
                }, { throwable ->
                    isRequesting = false
                    Log.e("TAG", "signIn Exception : " + throwable.localizedMessage)

                    if (throwable is HttpException) {
                        val response = throwable.response()!!
                        val errorBody = response.errorBody()

                        if (errorBody != null) {
                            // The error body is reduced to a message string: SMS_AUTH_FAILED shows
                            // the wrong-code toast, and any other message is appended to a generic
                            // error. Non-HTTP errors and empty bodies show no toast.
                            val errorMessage = AppUtils.getErrorMessage(errorBody)

                            when (errorMessage) {
                                "SMS_AUTH_FAILED" -> showToast(getString(R.string.incorrect_auth_number))
                                else -> showToast(getString(R.string.unknown_error_occurred) + "\n" + errorMessage)
                            }
                        }
                    }

                    throwable.printStackTrace()
                })
        }
    }

    private fun startCountdown(minutes: Int) {
        // Example: 3 minutes gives 180 × 1000 = 180000 ms.
        val millisInFuture = (minutes * 60).toLong() * 1000
        val countDownInterval = 1000.toLong()

        auth_number_retry.visibility = View.VISIBLE
        // The initial text has no parentheses, for example 03:00, while each tick writes a form
        // like (02:59).
        txt_timer.text = millisInFuture.toMinutes()

        // Resending restarts the countdown, so the old timer is cancelled first; otherwise two
        // timers would write to txt_timer.
        if (::countDownTimer.isInitialized) {
            countDownTimer.cancel()
        }

        countDownTimer = object: CountDownTimer(millisInFuture, countDownInterval) {
            override fun onFinish() {
                // Hides the retry row once the code's time has run out.
                auth_number_retry.visibility = View.GONE
            }

            override fun onTick(millisUntilFinished: Long) {
                val remainTime = millisUntilFinished.toMinutes()
                Log.d("time", "remain time : $remainTime")
                txt_timer.text = "($remainTime)"
            }

        }
        countDownTimer.start()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_changed_phonenumber_auth)
        setupViews()
    }

    override fun onDestroy() {
        if (isLoading) {
            // The dialog is dismissed before super.onDestroy so it does not outlive its window.
            setLoading(false)
        }

        super.onDestroy()
        // Cancelling stops onTick from writing to views after the activity is destroyed.
        if (::countDownTimer.isInitialized) {
            countDownTimer.cancel()
        }
    }

    /**
     * Formats milliseconds as mm:ss. For example, 125000 ms gives 2 minutes and 125 − 120 = 5
     * seconds, so "02:05". Minutes are not capped, so 6000000 ms gives "100:00".
     */
    fun Long.toMinutes(): String {
        val minutes = TimeUnit.MILLISECONDS.toMinutes(this)
        val seconds = (TimeUnit.MILLISECONDS.toSeconds(this)
                - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(this)))

        return String.format("%02d:%02d", minutes, seconds)
    }
}
