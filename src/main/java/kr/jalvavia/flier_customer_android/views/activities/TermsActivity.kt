/*
 * Runs the sign-up terms screen, where five checkboxes must be agreed to before continuing; box 4
 * is optional and the other four are required. A master checkbox sets all five boxes at once. A
 * reactive subscription on each box keeps text colours, the master box and the next button's
 * background in step with the current selection. The next button saves box 4's state to
 * AppPreferences and forwards that stored value to one of two sign-up screens. onResume keeps
 * box 4's current state and colour, so the user's choice survives each time the screen becomes
 * visible.
 */
package kr.jalvavia.flier_customer_android.views.activities

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageButton
import com.jakewharton.rxbinding2.widget.RxCompoundButton
import kr.jalvavia.flier_customer_android.R
import kr.jalvavia.flier_customer_android.ViewIds
import kr.jalvavia.flier_customer_android.utils.AnalyticsTracker
import kr.jalvavia.flier_customer_android.utils.AppPreferences
import kr.jalvavia.flier_customer_android.utils.TextViewHelper
import org.jetbrains.anko.startActivity

class TermsActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_terms)

        val termAgreeHeader = findViewById<TextView>(ViewIds.term_agree_header)
        // Only the given substring of the header's existing text is made bold; the rest keeps its
        // style.
        TextViewHelper.setBoldPartial(termAgreeHeader, termAgreeHeader.text.toString(), "이용약관")

        setupListeners()
        AnalyticsTracker.getInstance(this).track("약관동의_화면진입")

    }

    /**
     * No disposable is kept from the subscriptions, because bindToLifecycle ends them with the
     * activity.
     */
    @SuppressLint("CheckResult")
    private fun setupListeners() {
        val btnNext = findViewById<Button>(ViewIds.btn_next)
        val allTermAgree = findViewById<CheckBox>(ViewIds.all_term_agree)
        
        // 리스너 1
        findViewById<Button>(ViewIds.btn_next).setOnClickListener {
            // next 버튼
            if (areRequiredTermsChecked()) {
                val cbTerms4 = findViewById<CheckBox>(ViewIds.cb_terms4)

                if (cbTerms4 != null) {
                    // The choice is saved before navigating, because both branches below read the
                    // MARKETING extra back from AppPreferences rather than from the checkbox.
                    AppPreferences.isMarketingAgree = cbTerms4.isChecked

                    if(cbTerms4.isChecked){
                        cbTerms4.setTextColor(Color.parseColor(if (cbTerms4.isChecked) "#333743" else "#A9A9A9"))
                    }
                }

                // A missing isKakao extra counts as false, so the email account screen is the
                // default route.
                if (intent.getBooleanExtra("isKakao", false)) {
                    startActivity<SignUpPhoneAuthActivity>(
                        "MARKETING" to AppPreferences.isMarketingAgree
                    )
                } else {
                    startActivity<EmailAccountActivity>(
                        "MARKETING" to AppPreferences.isMarketingAgree
                    )
                }
            } else {
                showToast("필수항목에 동의를 해주셔야 합니다")
            }
        }

        // 리스너 2
        findViewById<ImageButton>(ViewIds.backButton).setOnClickListener {
            finish()
        }

        // 리스너 3 - 모두 동의 체크박스를 클릭했을 때
        findViewById<CheckBox>(ViewIds.all_term_agree).setOnClickListener {
            // A click listener runs after the box has toggled, so this is the new state.
            val isChecked = findViewById<CheckBox>(ViewIds.all_term_agree).isChecked
            if (isChecked) {
                findViewById<CheckBox>(ViewIds.all_term_agree).setTextColor(Color.parseColor("#333743"))
                // Each assignment fires that box's checkedChanges subscriber, which recolours the
                // box and updates the master box and the button.
                setAllTermsChecked(true)
                btnNext.setBackgroundResource(R.drawable.rectangle_24dp_rounded_all_navy)
            } else {
                findViewById<CheckBox>(ViewIds.all_term_agree).setTextColor(Color.parseColor("#A9A9A9"))
                setAllTermsChecked(false)
                btnNext.setBackgroundResource(R.drawable.rectangle_24dp_rounded_all_gray)
            }
        }

        // checkedChanges emits the box's current state as soon as it is subscribed, so each
        // handler also runs once during setup. Setting the master box from code does not trigger
        // its click listener, so these handlers never cascade into setAllTermsChecked.
        arrayOf(ViewIds.cb_terms1, ViewIds.cb_terms2, ViewIds.cb_terms3, ViewIds.cb_terms4, ViewIds.cb_terms5).forEach { id ->
            RxCompoundButton.checkedChanges(findViewById<CheckBox>(id))
                .compose(bindToLifecycle())
                .subscribe { isChecked ->
                    val checkBox = findViewById<CheckBox>(id)
                    if (isChecked) {
                        checkBox.setTextColor(Color.parseColor("#333743")) // Dark text color
                        // The master box is ticked only when the four required boxes and box 4 are
                        // all checked. For example, ticking 1, 2, 3 and 5 but not 4 turns the
                        // button navy while the master box stays clear.
                        if (areRequiredTermsChecked()) {
                            if(findViewById<CheckBox>(ViewIds.cb_terms4).isChecked) {
                                findViewById<CheckBox>(ViewIds.all_term_agree).isChecked = true
                                findViewById<CheckBox>(ViewIds.all_term_agree).setTextColor(Color.parseColor("#333743"))
                            }
                            btnNext.setBackgroundResource(R.drawable.rectangle_24dp_rounded_all_navy)
                        }
                    } else {
                        checkBox.setTextColor(Color.parseColor("#A9A9A9")) // Light text color
                        // Any unchecked box clears the master box first; the branch below decides
                        // the button colour.
                        allTermAgree.isChecked = false
                        // Unchecking only box 4 lands here: the required boxes are still set, so
                        // the button stays navy, and the master box stays clear because box 4 is
                        // off.
                        if (areRequiredTermsChecked()) {
                            if(findViewById<CheckBox>(ViewIds.cb_terms4).isChecked) {
                                findViewById<CheckBox>(ViewIds.all_term_agree).isChecked = true
                                findViewById<CheckBox>(ViewIds.all_term_agree).setTextColor(Color.parseColor("#333743"))
                            }
                            btnNext.setBackgroundResource(R.drawable.rectangle_24dp_rounded_all_navy)
                        } else {
                            // At least one required box is off, so the master text and the button
                            // both turn grey.
                            allTermAgree.setTextColor(Color.parseColor("#A9A9A9"))
                            btnNext.setBackgroundResource(R.drawable.rectangle_24dp_rounded_all_gray)
                        }
                    }
                }
        }

        // 서비스 이용 약관
        findViewById<AppCompatImageButton>(ViewIds.onServiceTermNext).setOnClickListener {
            // WebViewActivity receives the page address and the screen title as the url and title
            // extras.
            startActivity<WebViewActivity>(
                "url" to "https://static.example/share/appterm.html",
                "title" to "서비스 이용약관"
            )
        }
        // 개인 정보 처리 방침
        findViewById<ImageButton>(ViewIds.onPersonalTermNext).setOnClickListener {
            startActivity<WebViewActivity>(
                "url" to "https://static.example/share/userprivacy.html",
                "title" to "개인정보처리방침"
            )
        }
        // 위치 정보 사업
        findViewById<ImageButton>(ViewIds.onLocationInformationTermNext).setOnClickListener {
            startActivity<WebViewActivity>(
                "url" to "https://static.example/share/location-information-business.html",
                "title" to "위치정보사업"
            )
        }
        // 위치 기반 서비스 이용 약관
        findViewById<ImageButton>(ViewIds.onLocationTermNext).setOnClickListener {
            startActivity<WebViewActivity>(
                "url" to "https://static.example/share/lbs-term.html",
                "title" to "위치기반서비스"
            )
        }
        // 마케팅 수신 동의
        findViewById<ImageButton>(ViewIds.onMarketingTermNext).setOnClickListener {
            startActivity<WebViewActivity>(
                "url" to "https://static.example/share/marketing.html",
                "title" to "마케팅 수신동의"
            )
        }
    }

    /**
     * Box 4 is left out, so the marketing consent never blocks the next button.
     */
    private fun areRequiredTermsChecked(): Boolean {
        return findViewById<CheckBox>(ViewIds.cb_terms1).isChecked &&
                findViewById<CheckBox>(ViewIds.cb_terms2).isChecked &&
                findViewById<CheckBox>(ViewIds.cb_terms3).isChecked &&
                findViewById<CheckBox>(ViewIds.cb_terms5).isChecked
    }

    /**
     * Boxes change in order 1 to 5, and each change runs its subscriber. On uncheck, box 1's
     * handler greys the button. On check, the master box is set only once box 5 completes the
     * required set.
     */
    private fun setAllTermsChecked(isCheck: Boolean) {
        findViewById<CheckBox>(ViewIds.cb_terms1).isChecked = isCheck
        findViewById<CheckBox>(ViewIds.cb_terms2).isChecked = isCheck
        findViewById<CheckBox>(ViewIds.cb_terms3).isChecked = isCheck
        findViewById<CheckBox>(ViewIds.cb_terms4).isChecked = isCheck
        findViewById<CheckBox>(ViewIds.cb_terms5).isChecked = isCheck
    }

    /**
     * Runs after onCreate and again on every return from a web view or a sign-up screen. An
     * unsaved change to box 4 is kept, and the assignment leaves box 4's state as it is.
     */
    override fun onResume() {
        super.onResume()

        if (findViewById<CheckBox>(ViewIds.cb_terms4).isChecked) {
            findViewById<CheckBox>(ViewIds.cb_terms4).setTextColor(Color.parseColor("#333743"))
            findViewById<CheckBox>(ViewIds.cb_terms4).isChecked = true
        } else {
            findViewById<CheckBox>(ViewIds.cb_terms4).setTextColor(Color.parseColor("#A9A9A9"))
            findViewById<CheckBox>(ViewIds.cb_terms4).isChecked = false
        }
    }
}
