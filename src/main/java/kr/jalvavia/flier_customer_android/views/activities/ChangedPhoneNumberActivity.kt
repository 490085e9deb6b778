/*
 * Collects a new phone number, checks it, and asks the server to send an authentication code
 * before opening the code-entry screen. onCreate inflates the layout and calls initViews, which
 * wires the text listeners, the keyboard action, the clear icon and the next button. Every way of
 * submitting (keyboard action, auto-submit on paste, a direct tap) ends in the next button's click
 * listener, so validation and the request sit in one place. setLoading keeps the isLoading flag
 * and the lazy progress dialog in step, and onDestroy reads that flag.
 */
package kr.jalvavia.flier_customer_android.views.activities

import android.annotation.SuppressLint
import android.app.ProgressDialog
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.jakewharton.rxbinding2.widget.afterTextChangeEvents
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import kr.jalvavia.flier_customer_android.R
import kr.jalvavia.flier_customer_android.ViewIds
import kr.jalvavia.flier_customer_android.api.ApiManager
import kr.jalvavia.flier_customer_android.utils.AnalyticsTracker
import kr.jalvavia.flier_customer_android.utils.NetworkUtils
import kr.jalvavia.flier_customer_android.utils.PhoneNumberValidator
import kr.jalvavia.flier_customer_android.utils.TextViewHelper
import kr.jalvavia.flier_customer_android.utils.ToastUtils
import kr.jalvavia.flier_customer_android.views.component.MaxLengthNoticeEditText
import org.jetbrains.anko.startActivity

class ChangedPhoneNumberActivity : BaseActivity() {

    private var isLoading = false

    /**
     * Built on first use so the Activity context and string resources are ready. It is
     * non-cancelable, so the user cannot dismiss it while the request runs.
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

    private fun initViews() {
        setupListeners()
        setupHeaderComment()
        findViewById<MaxLengthNoticeEditText>(ViewIds.edit_phone_number)?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // Submits automatically when a whole valid number is entered at once (e.g. pasted)
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                s?.run {
                    // count is the number of characters inserted by this edit, so typing digits
                    // one at a time never submits. Only a 10 or 11 character insertion that makes
                    // the whole text match does: pasting 01012345678 gives 11 characters (010,
                    // then 4 digits, then 4 digits).
                    if (count in 10..11 && this.matches(Regex("^01[016-9](?:\\d{3}|\\d{4})\\d{4}\$"))) {
                        findViewById<Button>(ViewIds.button_next).performClick()
                    }
                }
            }
        })
    }

    @SuppressLint("CheckResult")
    private fun setupListeners() {
        // Runs after every edit. The clear icon shows from 2 characters on. The next button turns
        // navy from 10 characters, the shortest length the auto-submit pattern accepts. This only
        // restyles the button and never disables it.
        findViewById<MaxLengthNoticeEditText>(ViewIds.edit_phone_number).afterTextChangeEvents().subscribe {
            if (it.editable()!!.length >= 2) {
                findViewById<ImageView>(ViewIds.phone_number_all_delete).visibility = View.VISIBLE
            } else {
                findViewById<ImageView>(ViewIds.phone_number_all_delete).visibility = View.GONE
            }
            if (it.editable()!!.length >= 10) {
                findViewById<Button>(ViewIds.button_next)
                        .setBackgroundResource(R.drawable.rectangle_24dp_rounded_all_navy)
            } else {
                findViewById<Button>(ViewIds.button_next)
                        .setBackgroundResource(R.drawable.rectangle_24dp_rounded_all_gray)
            }
        }
        findViewById<MaxLengthNoticeEditText>(ViewIds.edit_phone_number).setOnEditorActionListener { view, actionId, _ ->
            var handled = false
            // Next and Done both go through the button click, so keyboard submission gets the same
            // checks and loading handling. Other actions return false and fall through to the
            // default behaviour.
            if (actionId == EditorInfo.IME_ACTION_NEXT
                    || actionId == EditorInfo.IME_ACTION_DONE) {
                hideSoftKeyboard()
                findViewById<Button>(ViewIds.button_next).performClick()
                handled = true
            }
            handled
        }
        findViewById<ImageView>(ViewIds.phone_number_all_delete)
                .setOnClickListener {
                    findViewById<MaxLengthNoticeEditText>(ViewIds.edit_phone_number).setText("")
                }
        findViewById<Button>(ViewIds.button_next).setOnClickListener {
            // Connectivity is checked before the field is read, so an offline user sees the
            // connection toast even when the field is empty.
            if (!NetworkUtils.isNetworkAvailable()) {
                showToastCheckInternetConnection()
                return@setOnClickListener
            }
            val phoneNumber = findViewById<MaxLengthNoticeEditText>(ViewIds.edit_phone_number).text.toString()

            if (phoneNumber.isEmpty()) {
                showToast(getString(R.string.please_input_phone_number), Toast.LENGTH_SHORT, ToastUtils.Type.WARNING)
                return@setOnClickListener
            } else if (!PhoneNumberValidator.isValidPhoneNumber(phoneNumber)) {
                showToast(getString(R.string.should_input_accurate_phone_number), Toast.LENGTH_SHORT, ToastUtils.Type.WARNING)
                return@setOnClickListener
            }

            hideSoftKeyboard()

            setLoading(true)

            // bindToLifecycle ties the subscription to this Activity's lifecycle. The request runs
            // on the io scheduler, and results come back on the main thread so the dialog, toasts
            // and navigation can touch the UI.
            ApiManager.apiService
                    .userAuth(phoneNumber, "signup")
                    .compose(bindToLifecycle())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())

                    .subscribe({
                        setLoading(false)
                        showToast(getString(R.string.sent_auth_number), Toast.LENGTH_SHORT, ToastUtils.Type.SUCCESS)

                        // The email and password extras this screen received are passed on
                        // unchanged, together with the entered number and the server's
                        // expire_time.
                        startActivity<ChangedPhoneNumberAuthActivity>(
                                "email" to intent.getStringExtra("email"),
                                "password" to intent.getStringExtra("password"),
                                "phoneNumber" to phoneNumber,
                                "expireTime" to it.expire_time)
                    }, {
                        setLoading(false)
                        // Timeouts, refused connections and unknown hosts count as connectivity
                        // problems. Every other error gets the generic message.
                        if (it is SocketTimeoutException || it is ConnectException || it is UnknownHostException) {
                            showToastCheckInternetConnection()
                        } else {
                            showToastUnknownErrorOccurred()
                        }
                    })
        }
    }

    private fun setupHeaderComment() {
        TextViewHelper.setBoldPartial(findViewById<TextView>(ViewIds.txt_phone_number_comment_header), resources.getString(R.string.q_changed_phone_number), getString(R.string.cellphone_number))
    }

    private fun setLoading(value: Boolean) {
        if (value) {
            // Showing is skipped while the Activity is finishing, and repeated calls do not show
            // the dialog a second time.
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
        setContentView(R.layout.activity_changed_phonenumber)

        initViews()

        AnalyticsTracker.getInstance(this).track("휴대폰업데이트_화면진입")
    }

    override fun onDestroy() {
        // A request still in flight leaves the dialog showing, so it is dismissed before the
        // Activity is torn down.
        if (isLoading) {
            setLoading(false)
        }

        super.onDestroy()
    }
}
