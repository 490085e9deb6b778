/*
 * Collects the email for a new account, confirms on the server that it is free, and forwards it to
 * PasswordChangeActivity. setupViews wires a dismiss touch, a clear button, a next button and a
 * text watcher that enables the next button only from two characters. The next button checks
 * emptiness and format locally before checkEmailDuplicate makes the request. On success, the next
 * screen starts with the email and this one closes.
 */
package kr.jalvavia.flier_customer_android.views.activities

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.Toast
import com.jakewharton.rxbinding2.widget.textChanges
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_email_to_use.*
import kr.jalvavia.flier_customer_android.R
import kr.jalvavia.flier_customer_android.api.ApiManager
import kr.jalvavia.flier_customer_android.utils.AnalyticsTracker
import kr.jalvavia.flier_customer_android.utils.PhoneNumberValidator
import kr.jalvavia.flier_customer_android.utils.ToastUtils
import retrofit2.HttpException

class EmailToUseActivity : BaseActivity() {
    val TAG = EmailToUseActivity::class.java.simpleName

    @SuppressLint("CheckResult")
    private fun checkEmailDuplicate() {
        // The email is re-read from the field when the request is built rather than passed in from
        // the click handler. Only the server's answer that the address is taken shows the in-use message.
        val email = et_email.text.toString()
        ApiManager.apiService.emailDuplicateCheck(email)
            .compose(bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // The next screen receives the address as use_to_email, along with intentType set
                // to "email".
                startActivity(
                    Intent(
                        this@EmailToUseActivity,
                        PasswordChangeActivity::class.java
                    )
                        .putExtra("use_to_email", email)
                        .putExtra("intentType", "email")
                )
                finish()
            }, {
                if (it is HttpException && it.code() == 409) showToast("이미 사용중인 이메일 주소입니다", duration = Toast.LENGTH_SHORT)
                else if (it is HttpException) showToastUnknownErrorOccurred() else showToastCheckInternetConnection()
                Log.e(TAG, it.localizedMessage ?: it.toString())
                it.printStackTrace()
            })
    }


    @SuppressLint("CheckResult")
    private fun setupViews() {
        scrollView?.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                // The isFinishing check stops repeated presses from calling finish again while the
                // screen is already closing.
                if (!isFinishing) {
                    finish()
                }
                return@setOnTouchListener true
            } else
                return@setOnTouchListener false
        }

        email_all_delete.setOnClickListener {
            et_email.setText("")
        }

        email_input_next.setOnClickListener {
            val inputEmail = et_email.text.toString()

            if (inputEmail.isEmpty()) {
                showToast("이메일 주소를 입력해주세요", duration = Toast.LENGTH_SHORT, type = ToastUtils.Type.INFO)
                return@setOnClickListener
            }

            if (!PhoneNumberValidator.isValidEmail(inputEmail)) {
                showToast("유효하지 않은 이메일 주소입니다.", duration = Toast.LENGTH_LONG, type = ToastUtils.Type.WARNING)
                return@setOnClickListener
            }

            checkEmailDuplicate()

        }

        val textChangeObservable = et_email.textChanges()
        // The first emission is the current, empty text, so the next button starts disabled;
        // typing "ab" enables it, and deleting back to "a" disables it again.
        textChangeObservable.subscribe {
            if (it.length >= 2) {
                email_all_delete.visibility = View.VISIBLE
                updateNextButton(true)
            } else {
                email_all_delete.visibility = View.INVISIBLE
                updateNextButton(false)
            }
        }
    }

    /**
     * Keeps the background and the enabled state in step: navy and clickable when true, gray and
     * disabled when false.
     */
    private fun updateNextButton(validation: Boolean) {
        if (validation) {
            email_input_next.setBackgroundResource(R.drawable.rectangle_24dp_rounded_all_navy)
            email_input_next.isEnabled = true
        } else {
            email_input_next.setBackgroundResource(R.drawable.rectangle_24dp_rounded_all_gray)
            email_input_next.isEnabled = false
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_email_to_use)
        AnalyticsTracker.getInstance(this).track("계정생성_화면진입")
        setupViews()
    }
}
