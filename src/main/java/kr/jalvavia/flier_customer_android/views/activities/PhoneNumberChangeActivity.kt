/*
 * Screen for entering a new phone number, prefilled from the "phoneNumber" intent extra. onCreate
 * sets a light status bar on API 23 and above, inflates the layout, and focuses the field with the
 * old number and the cursor at its end. It then wires the listeners. A TextWatcher passes each
 * edit to PhoneFormatUtils.removeCountryCode and toggles the clear icon.
 * PhoneNumberInputOkListener requires the entry to be non-empty, to differ from the original and
 * to pass PhoneNumberValidator. It then starts AuthNumberInputActivity with the new number and
 * closes this screen.
 */
package kr.jalvavia.flier_customer_android.views.activities

import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.ImageView
import android.widget.ScrollView

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat

import kr.jalvavia.flier_customer_android.R
import kr.jalvavia.flier_customer_android.ViewIds
import kr.jalvavia.flier_customer_android.utils.AnalyticsTracker
import kr.jalvavia.flier_customer_android.utils.PhoneFormatUtils
import kr.jalvavia.flier_customer_android.utils.PhoneNumberValidator
import kr.jalvavia.flier_customer_android.utils.ToastUtils
import kr.jalvavia.flier_customer_android.views.component.MaxLengthNoticeEditText

import org.jetbrains.anko.startActivity

class PhoneNumberChangeActivity : BaseActivity() {

    /**
     * Reads the intent on every access. It returns "" when the intent, the extra or its value is
     * missing, and the same-number check then compares against "".
     */
    private val phoneNumber: String
        get() {
            if (intent != null && intent.hasExtra("phoneNumber")) {
                intent?.getStringExtra("phoneNumber")?.let { return it }
            }
            return ""
        }

    private fun setupView() {
        setupListeners()
    }

    private fun setupListeners() {
        // Any ACTION_DOWN on the scroll view closes the screen and consumes the event. Other
        // actions return false, so the view still handles them.
        findViewById<ScrollView>(ViewIds.scrollView).setOnTouchListener { _, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    finish()
                    true
                }
                else -> false
            }
        }
        findViewById<AppCompatImageView>(ViewIds.phone_number_all_delete).setOnClickListener {
            findViewById<MaxLengthNoticeEditText>(ViewIds.et_phone_number).setText("")
        }
        findViewById<MaxLengthNoticeEditText>(ViewIds.et_phone_number).addTextChangedListener(
            object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    // afterTextChanged receives the live buffer, so any change removeCountryCode
                    // makes edits the field in place. Edits made here fire this watcher again.
                    PhoneFormatUtils.removeCountryCode(s)
                }

                override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                    s?.let {
                        // Same two-character threshold as the email screen: one digit keeps the
                        // clear icon hidden.
                        if (it.length >= 2) {
                            findViewById<ImageView>(ViewIds.phone_number_all_delete).visibility =
                                View.VISIBLE
                        } else {
                            findViewById<ImageView>(ViewIds.phone_number_all_delete).visibility =
                                View.INVISIBLE
                        }
                    }
                }

                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {

                }
            })

        findViewById<Button>(ViewIds.phone_number_input_ok).setOnClickListener(
            PhoneNumberInputOkListener()
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR needs API 23 (M), hence the guard. The plain assignment
        // replaces any other system UI flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            window.statusBarColor = ContextCompat.getColor(applicationContext, R.color.transparent)
        }
        setContentView(R.layout.activity_phone_number_change)
        AnalyticsTracker.getInstance(this).track("폰번호변경_화면진입")
        // The prefill happens before setupView attaches the TextWatcher, so it does not reach
        // removeCountryCode or the icon toggle. The clear icon keeps its layout default until the
        // first edit.
        findViewById<MaxLengthNoticeEditText>(ViewIds.et_phone_number)?.run {
            requestFocus()
            setText(this@PhoneNumberChangeActivity.phoneNumber)
            // Moves the cursor after the prefilled text, for example to position 11 for an
            // 11-digit number.
            setSelection(this.length())
            getInputMethodManager()?.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT)
        }
        setupView()
    }

    private inner class PhoneNumberInputOkListener : View.OnClickListener {
        override fun onClick(v: View?) {
            val phoneNumber = findViewById<MaxLengthNoticeEditText>(ViewIds.et_phone_number)
                ?.text
                ?.toString()
            // isNullOrEmpty also covers a missing view, because the nullable chain then yields
            // null.
            if (phoneNumber.isNullOrEmpty()) {
                showToast("전화번호를 입력해주세요.", 0, ToastUtils.Type.INFO)
                return
            }
            // The outer property needs qualifying because the local val shadows it. Both sides are
            // raw text, so the same digits in a different format count as different.
            if (this@PhoneNumberChangeActivity.phoneNumber == phoneNumber) {
                showToast("동일한 전화번호로 변경할 수 없습니다.", 1, ToastUtils.Type.WARNING)
                return
            }
            // The validator re-reads the field instead of using the local value; both hold the
            // same text at this point.
            if (!PhoneNumberValidator.isValidPhoneNumber(
                    findViewById<MaxLengthNoticeEditText>(
                        ViewIds.et_phone_number
                    ).text.toString()
                )
            ) {
                showToast("정상적인 휴대폰 번호를 입력해주세요.", 0, ToastUtils.Type.WARNING)
                return
            }
            AuthNumberStarter().invoke()
        }

        /**
         * Passes the field text under the same "phoneNumber" key this screen reads. It then
         * finishes, so going back from the next screen skips this one.
         */
        private inner class AuthNumberStarter : () -> Unit {
            override fun invoke() {
                startActivity<AuthNumberInputActivity>(
                    "phoneNumber" to
                            findViewById<MaxLengthNoticeEditText>(ViewIds.et_phone_number)
                                .text.toString()
                )
                finish()
            }
        }
    }

}
