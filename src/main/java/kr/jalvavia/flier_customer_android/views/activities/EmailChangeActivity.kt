/*
 * Lets the user submit a new email address for their account and sends it to the server. onCreate
 * styles the status bar, inflates the layout and calls setupViews, which wires the dismiss touch,
 * the clear button, the submit button and the text watcher. The submit handler checks the input
 * locally and only then calls changeEmail. That request's result comes back on the main thread,
 * where it shows a toast and, on success, closes the screen. The previous email and the
 * old_password value are read from the launching intent's extras, so the caller must supply them.
 */
package kr.jalvavia.flier_customer_android.views.activities

import android.annotation.SuppressLint
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.jakewharton.rxbinding2.widget.textChanges
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_email_change.*
import kr.jalvavia.flier_customer_android.R
import kr.jalvavia.flier_customer_android.api.ApiManager
import kr.jalvavia.flier_customer_android.utils.AnalyticsTracker
import kr.jalvavia.flier_customer_android.utils.AppUtils
import kr.jalvavia.flier_customer_android.utils.PhoneNumberValidator
import kr.jalvavia.flier_customer_android.utils.ToastUtils
import retrofit2.HttpException

@SuppressLint("CheckResult")
class EmailChangeActivity : BaseActivity() {
    val TAG = EmailChangeActivity::class.java.simpleName

    private fun setupViews() {
        // Any ACTION_DOWN that reaches the scroll view closes the screen and is reported as
        // handled, while other actions fall through unhandled.
        scrollView.setOnTouchListener { v, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                finish()
                return@setOnTouchListener true
            } else
                return@setOnTouchListener false
        }

        email_all_delete.setOnClickListener {
            et_email.setText("")
        }

        email_input_ok.setOnClickListener {
            val inputEmail = et_email?.text?.toString()

            // The checks run in order of cost: empty input, then an unchanged address, then the
            // format check, so the server is only called for a new, well-formed email.
            if (inputEmail.isNullOrEmpty()) {
                showToast(
                    getString(R.string.please_input_email),
                    duration = Toast.LENGTH_SHORT,
                    type = ToastUtils.Type.WARNING
                )
                return@setOnClickListener
            }

            @Suppress("SENSELESS_COMPARISON")
            intent?.let {
                // If the launching intent carried an email extra equal to the input, the change is
                // refused; when that extra is absent, this check is skipped.
                if (it.hasExtra("email")) {
                    val prevEmail = it.getStringExtra("email")

                    if (prevEmail != null && prevEmail == inputEmail) {
                        showToast(
                            getString(R.string.there_is_same_email_address),
                            duration = Toast.LENGTH_SHORT,
                            type = ToastUtils.Type.WARNING
                        )
                        return@setOnClickListener
                    }
                }
            }

            if (!PhoneNumberValidator.isValidEmail(inputEmail)) {
                showToast(
                    getString(R.string.please_input_valid_email_address),
                    duration = Toast.LENGTH_SHORT,
                    type = ToastUtils.Type.ERROR
                )
                return@setOnClickListener
            }

            changeEmail(inputEmail)
        }

        // RxBinding emits the current text on subscribe, so the clear button's visibility is set
        // at once; it shows only from two characters, e.g. "a" hides it and "ab" shows it.
        val textChangeObservable = et_email.textChanges()
        textChangeObservable.subscribe {
            email_all_delete.visibility = if (it.length >= 2) View.VISIBLE else View.INVISIBLE
        }
    }

    private fun changeEmail(email: String) {

        // The new email and the old_password extra are sent, and the other two arguments are empty
        // strings. Results are observed on the main thread because the callbacks touch views and
        // finish the activity.
        ApiManager.apiService.changeCustomerInfo(
            email,
            "",
            intent.getStringExtra("old_password"),
            ""
        )
            .compose(bindToLifecycle())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({
                AnalyticsTracker.getInstance(this).track("계정만들기_생성완료")

                // The toast joins the email returned by the server with the success text, and then
                // the screen closes.
                showToast(
                    "${it.email}${getString(R.string.success_modify)}",
                    duration = Toast.LENGTH_SHORT,
                    type = ToastUtils.Type.SUCCESS
                )
                finish()
            }, {
                Log.d("auth", "failure auth code : ${it.localizedMessage}")
                if (it is HttpException) {
                    val response = it.response()!!
                    // An HTTP error without a body ends here with no toast, and non-HTTP failures
                    // show a generic error below.
                    val errorBody = response.errorBody() ?: return@subscribe
                    val errorMsg = AppUtils.getErrorMessage(errorBody)
                    // DATA_EXISTS puts the submitted address in the warning; any other server code
                    // shows a generic error followed by the HTTP status, e.g. ": 500".
                    when (errorMsg) {
                        "DATA_EXISTS" -> {
                            showToast(
                                "$email${getString(R.string.already_exist_email)}",
                                duration = Toast.LENGTH_LONG,
                                type = ToastUtils.Type.WARNING
                            )
                        }
                        else -> {
                            showToast(
                                "${getString(R.string.unknown_error_occurred)} : ${it.code()}",
                                duration = Toast.LENGTH_LONG,
                                type = ToastUtils.Type.ERROR
                            )
                        }
                    }
                } else {
                    showToast(
                        getString(R.string.unknown_error_occurred),
                        duration = Toast.LENGTH_LONG,
                        type = ToastUtils.Type.ERROR
                    )
                }
            })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On API 23 and up, the status bar gets dark icons and a transparent color, and this is
        // set before the layout is inflated.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            window.statusBarColor = ContextCompat.getColor(applicationContext, R.color.transparent)
        }
        setContentView(R.layout.activity_email_change)
        setupViews()
    }
}
