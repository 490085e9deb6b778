/*
 * Lets a user request a password reset by email. onCreate inflates the layout, wires the listeners
 * and logs a screen-entry event. The send button rejects an empty field; otherwise
 * sendPasswordResetEmail sends the address through ApiManager and handles the reply on the main
 * thread. On success it clears the error label, confirms with a toast, hides the keyboard and
 * closes the screen. On failure showEmailError puts a message under the field and the keyboard is
 * shown again. Every step reads the same email EditText.
 */
package kr.jalvavia.flier_customer_android.views.activities

import android.annotation.SuppressLint
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView

import com.jakewharton.rxbinding2.widget.textChanges

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kr.jalvavia.flier_customer_android.R
import kr.jalvavia.flier_customer_android.ViewIds
import kr.jalvavia.flier_customer_android.api.ApiManager
import kr.jalvavia.flier_customer_android.utils.AnalyticsTracker
import kr.jalvavia.flier_customer_android.utils.ToastUtils

import retrofit2.HttpException

class PasswordForgotActivity : BaseActivity() {

    val TAG: String = PasswordForgotActivity::class.java.simpleName

    private fun setupListeners() {
        findViewById<ImageButton>(ViewIds.backButton).setOnClickListener {
            finish()
        }

        findViewById<AppCompatImageView>(ViewIds.pw_all_delete).setOnClickListener {
            findViewById<EditText>(ViewIds.et_email).setText("")
        }

        findViewById<Button>(ViewIds.send_email_ok).setOnClickListener {
            // Only an exactly empty string is rejected, so whitespace such as " " passes this
            // check and is sent as the address.
            if (findViewById<EditText>(ViewIds.et_email).text.toString() == "") {
                showToast("이메일을 입력하세요", 0)
                return@setOnClickListener
            }
            sendPasswordResetEmail()
        }

        // textChanges emits the current text as soon as it is subscribed, so the clear icon's
        // visibility is set at setup, before any typing.
        findViewById<EditText>(ViewIds.et_email).textChanges()
            .subscribe {
                // The clear icon appears at two or more characters, so a single "a" leaves it
                // hidden; INVISIBLE keeps its layout space.
                if (it.toString().length >= 2) {
                    findViewById<ImageView>(ViewIds.pw_all_delete).visibility = View.VISIBLE
                } else {
                    findViewById<ImageView>(ViewIds.pw_all_delete).visibility = View.INVISIBLE
                }
            }
    }

    @SuppressLint("CheckResult")
    private fun sendPasswordResetEmail() {
        val email = findViewById<EditText>(ViewIds.et_email).text.toString()
        ApiManager.apiService.forgotPassword(email)
            .compose(bindToLifecycle())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({
                // Passing null hides and empties the label, which removes an error left by an
                // earlier failed attempt.
                showEmailError(null)
                showToast(
                    "\"$email\" 이메일에 임시 비밀번호가 전송되었습니다.",
                    1,
                    ToastUtils.Type.SUCCESS
                )
                // 여기서 키보드 닫아야 함!!
                hideSoftKeyboard()
                finish()
            }, { e ->
                Log.e(TAG, "sendEmail Exception : " + e.localizedMessage)

                // An HttpException means the server replied with a non-2xx status and is shown as
                // an address problem. Any other error, such as a failed connection, is shown as a
                // network problem and also gets a warning toast.
                when (e) {
                    is HttpException -> showEmailError("이메일을 다시 확인해주세요")
                    else -> {
                        showEmailError("네트워크 연결이 원활하지 않습니다")
                        showToast(
                            "네트워크 연결이 원활하지 않습니다.",
                            0,
                            ToastUtils.Type.WARNING
                        )
                    }
                }

                (findViewById<EditText>(ViewIds.et_email)).apply {
                    // Focus moves back to the email field and the soft keyboard is requested again,
                    // so the user can retry.
                    requestFocus()
                    getInputMethodManager()?.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT)
                }
            })
    }

    /**
     * A null message hides and clears the label. Any non-null message, even an empty one, makes
     * the label visible with that text.
     */
    private fun showEmailError(message: String?) {
        findViewById<TextView>(ViewIds.email_error_msg).apply {
            if (message == null) {
                visibility = View.INVISIBLE
                text = ""
            } else {
                visibility = View.VISIBLE
                text = message
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pw_forgot)

        // Listeners must be wired after setContentView, since every findViewById here needs the
        // inflated layout.
        setupListeners()
        AnalyticsTracker.getInstance(this).track("로그인_비밀번호찾기_화면진입")
    }
}
