/*
 * Shows a menu of legal documents in which each row, when tapped, logs an analytics event and then
 * opens WebViewActivity with the page address and a display title for that document. Every row
 * follows the same track-then-launch pattern, with one constant per row. onCreate inflates the
 * layout before wiring the listeners, and it logs a screen-entry event last. The back button only
 * finishes the activity.
 */
package kr.jalvavia.flier_customer_android.views.activities

import android.os.Bundle
import kotlinx.android.synthetic.main.activity_terms_of_use.*
import kr.jalvavia.flier_customer_android.R
import kr.jalvavia.flier_customer_android.utils.AnalyticsTracker
import org.jetbrains.anko.startActivity

class TermsOfUseActivity : BaseActivity() {

    /**
     * One fixed page address per row, so each listener always opens the same document.
     */
    companion object {
        const val SERVICE_TERMS_OF_USE_URL = "https://terms.example/appterm.html"
        const val PRIVACY_STATEMENT_URL = "https://terms.example/userprivacy.html"
        const val AGREEMENT_LOCATION_INFORMATION_BUSINESS_URL = "https://terms.example/location-information-business.html"
        const val AGREEMENT_LOCATION_TERMS_URL = "https://terms.example/lbs-term.html"
        const val AGREE_MARKETING_URL = "https://terms.example/marketing.html"
    }

    val TAG = TermsOfUseActivity::class.java.simpleName

    private fun setupClickListeners() {
        // Finishing returns to whatever screen launched this one, without any analytics event.
        backButton.setOnClickListener { finish() }

        ll_service_terms_of_use.setOnClickListener {
            AnalyticsTracker.getInstance(this).track("이용약관_서비스이용약관화면")
            // Anko turns each pair into an Intent extra, keyed "url" and "title", on a new
            // WebViewActivity.
            startActivity<WebViewActivity>(
                "url" to SERVICE_TERMS_OF_USE_URL,
                "title" to "서비스 이용약관"
            )
        }

        ll_privacy_statement.setOnClickListener {
            AnalyticsTracker.getInstance(this).track("이용약관_개인정보처리방침화면")
            startActivity<WebViewActivity>(
                "url" to PRIVACY_STATEMENT_URL,
                "title" to "개인정보처리방침"
            )
        }

        //위치정보사업 약관
        ll_location_information_business_terms.setOnClickListener {
            AnalyticsTracker.getInstance(this).track("이용약관_위치정보사업화면")
            startActivity<WebViewActivity>(
                "url" to AGREEMENT_LOCATION_INFORMATION_BUSINESS_URL,
                "title" to "위치정보사업"
            )
        }

        //위치기반 서비스 이용 약관
        ll_location_terms.setOnClickListener {
            AnalyticsTracker.getInstance(this).track("이용약관_위치기반서비스화면")
            startActivity<WebViewActivity>(
                "url" to AGREEMENT_LOCATION_TERMS_URL,
                "title" to "위치기반서비스"
            )
        }

        ll_agree_marketing.setOnClickListener{
            AnalyticsTracker.getInstance(this).track("이용약관_마케팅수신동의화면")
            startActivity<WebViewActivity>(
                "url" to AGREE_MARKETING_URL,
                "title" to "마케팅 수신동의"
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before setupClickListeners, because the synthetic view properties resolve
        // against the inflated layout and would be null earlier.
        setContentView(R.layout.activity_terms_of_use)

        setupClickListeners()

        // Runs on every onCreate, so a recreated activity, for example after rotation, logs entry
        // again.
        AnalyticsTracker.getInstance(this).track("이용약관_화면진입")
    }
}
