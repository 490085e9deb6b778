/*
 * Asks the user to re-enter their current password, checks it with the server, and on success
 * forwards it to the password-change or email-change screen chosen by the "passwordType" intent
 * extra. onCreate inflates the layout and then wires the listeners. The next button rejects empty
 * input before submitPassword sends the request, which is tied to the activity lifecycle through
 * bindToLifecycle. A rejection whose error message is INVALID_PASSWORD shows a toast and leaves
 * the user on this screen.
 */
package kr.jalvavia.flier_customer_android.views.activities

import android.annotation.SuppressLint
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.MotionEvent
import android.view.View
import androidx.core.content.ContextCompat
import com.jakewharton.rxbinding2.widget.textChanges
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_confirm_password.*
import kr.jalvavia.flier_customer_android.R
import kr.jalvavia.flier_customer_android.api.ApiManager
import kr.jalvavia.flier_customer_android.utils.AnalyticsTracker
import kr.jalvavia.flier_customer_android.utils.AppUtils
import org.jetbrains.anko.startActivity
import retrofit2.HttpException

@SuppressLint("CheckResult")
class ConfirmPasswordActivity : BaseActivity() {

    val TAG: String = ConfirmPasswordActivity::class.java.simpleName

    /**
     * subscribeOn affects the upstream subscription wherever it sits in the chain, so the request
     * runs on the io scheduler while both callbacks run on the main thread and may touch views.
     */
    private fun submitPassword() {
        val password = et_pw.text.toString()
        ApiManager.apiService.confirmPassword(password)
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({
                    // A passwordType other than "password" or "account" matches neither branch, so
                    // a successful check then does nothing and the screen stays open.
                    when (passwordType) {
                        "password" -> {
                            AnalyticsTracker.getInstance(this).track("비밀번호변경_새비밀번호화면")
                            startActivity<PasswordChangeActivity>("old_password" to password, "intentType" to "password")
                            finish()
                        }
                        "account" -> {
                            AnalyticsTracker.getInstance(this).track("이메일변경_이메일수정화면")
                            // The email extra received by this screen is passed on, or an empty
                            // string if it was absent.
                            startActivity<EmailChangeActivity>("old_password" to password, "email" to (intent?.getStringExtra("email") ?: ""))
                            finish()
                        }
                    }

                }, { error ->
                    Log.d("auth", "failure auth code : " + error.localizedMessage)
                    // Only HTTP errors are inspected. Network failures and other exceptions are
                    // only logged, and an HTTP error with any message other than INVALID_PASSWORD
                    // shows nothing.
                    if (error is HttpException) {
                        val errorBody = error.response()!!.errorBody()!!
                        val errorMessage = AppUtils.getErrorMessage(errorBody)
                        if (errorMessage == "INVALID_PASSWORD") {
                            showToast(getString(R.string.incorrect_password))
                        }
                    }
                })
    }

    /**
     * This is read from the intent on every access rather than cached.
     */
    private val passwordType: String
        get() {
            return intent.getStringExtra("passwordType")
        }

    private fun setupListeners() {
        // Touching the background closes the screen
        scrollView.setOnTouchListener { v, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                // The isFinishing check keeps a second touch-down from calling finish again, and
                // returning true consumes the event.
                if (!isFinishing) finish()
                return@setOnTouchListener true
            }
            return@setOnTouchListener false
        }
        pw_all_delete.setOnClickListener {
            et_pw.setText("")
        }
        pw_confirm_next.setOnClickListener {
            // Only a truly empty field is blocked, so input made only of spaces is still
            // submitted.
            if (et_pw.text.toString().isEmpty()) {
                showToast(getString(R.string.please_input_password))
                return@setOnClickListener
            }

            submitPassword()
        }

        // The clear button is shown once at least two characters are entered
        val obs = et_pw.textChanges()
        obs.subscribe {
            // For example, "a" hides the clear button and "ab" shows it. INVISIBLE keeps its
            // layout space, so the field does not shift.
            if (it.length >= 2) {
                pw_all_delete.visibility = View.VISIBLE
            } else {
                pw_all_delete.visibility = View.INVISIBLE
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On API 23 and later, this gives dark status-bar icons over a transparent bar.
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            window.statusBarColor = ContextCompat.getColor(applicationContext, R.color.transparent)
        }
        setContentView(R.layout.activity_confirm_password)
        // This must follow setContentView, because the synthetic view references resolve against
        // the inflated layout.
        setupListeners()
        AnalyticsTracker.getInstance(this).track("계정만들기_비밀번호화면")
    }
}
