/*
 * Shows a web page whose address comes from the "url" extra. It loads the page with a plain GET,
 * or with a form POST when a "phoneNumber" extra is present. Before loading, app-stored cookies
 * whose domain matches the page host are copied into the WebView's CookieManager. Page JavaScript
 * can call success or fail on the "ZeroGoApp" bridge, and either one shows a toast and closes the
 * activity. When the title extra is the marketing-consent title, radio buttons save the consent
 * flag, send a PUT or DELETE, and open a dialog whose OK or cancel also closes the activity.
 */
package kr.jalvavia.flier_customer_android.views.activities

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.ImageButton
import android.widget.RadioButton
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.Group
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.net.HttpCookie
import java.net.MalformedURLException
import java.net.URL
import java.net.URLEncoder
import kr.jalvavia.flier_customer_android.FlierApplication
import kr.jalvavia.flier_customer_android.R
import kr.jalvavia.flier_customer_android.ViewIds
import kr.jalvavia.flier_customer_android.api.ApiManager
import kr.jalvavia.flier_customer_android.store.ContextCookieStore
import kr.jalvavia.flier_customer_android.utils.AnalyticsTracker
import kr.jalvavia.flier_customer_android.utils.AppPreferences
import kr.jalvavia.flier_customer_android.utils.AppUtils
import kr.jalvavia.flier_customer_android.utils.EventBus
import kr.jalvavia.flier_customer_android.views.dialog.CommonDialog

@SuppressLint("SetJavaScriptEnabled")
class WebViewActivity : BaseActivity() {

    val TAG = WebViewActivity::class.java.simpleName

    /**
     * Built once, on first show. The callback is attached before the dialog is shown; the callback
     * only reaches back to dialog inside a click listener, so the two lazy values never start each
     * other.
     */
    private val dialog : CommonDialog by lazy {
        val common = CommonDialog().newInstance(R.layout.dialog_marketing_agree)
        common.setOnDialogCallBack(dialogCallBack)
        common
    }

    private val dialogCallBack: CommonDialog.CallBack by lazy {
        object : CommonDialog.CallBack {
            /**
             * Runs after the button listener has already stored AppPreferences.isMarketingAgree,
             * so the date label, title and analytics event match the choice just saved.
             */
            override fun onDialogCreated(layout: View?) {
                layout?.let {
                    it.findViewById<View>(R.id.agree_ok)?.setOnClickListener {
                        dialog.dismiss()
                        finish()
                    }

                    if(AppPreferences.isMarketingAgree){
                        it.findViewById<TextView>(R.id.agree_date).text =
                            "수신동의일 : " + AppUtils.getCurrentDate(0)
                        it.findViewById<TextView>(R.id.marketing_agree_title).text =
                            "마케팅 정보 수신 동의 처리 되었습니다"
                        AnalyticsTracker.getInstance(this@WebViewActivity)
                            .track("이용약관_마케팅수신동의ON")
                    }else{
                        it.findViewById<TextView>(R.id.agree_date).text =
                            "수신거부일 : " + AppUtils.getCurrentDate(0)
                        it.findViewById<TextView>(R.id.marketing_agree_title).text =
                            "마케팅 정보 수신 거부 처리 되었습니다"
                        AnalyticsTracker.getInstance(this@WebViewActivity)
                            .track("이용약관_마케팅수신동의OFF")
                    }
                }
            }
            override fun onDialogCancel(layout: View?) {
                finish()
            }
        }
    }

    /**
     * Set from the "url" extra in onCreate; onBackPressed compares it with the self-authentication
     * page.
     */
    private var url = ""

    /**
     * Must first be read after setContentView, because findViewById needs the inflated layout;
     * setupCookies or onCreate is the first caller.
     */
    private val webView: WebView by lazy {
        findViewById<WebView>(ViewIds.webview).apply {
            webChromeClient = WebChromeClient()
            // The webViewClient property is assigned during construction, so it is already set
            // when this lazy block runs.
            webViewClient = this@WebViewActivity.webViewClient
            addJavascriptInterface(AuthJsBridge(), "ZeroGoApp")

            settings.apply {
                javaScriptEnabled = true
                javaScriptCanOpenWindowsAutomatically = true
                setAppCacheEnabled(false)
                domStorageEnabled = true
                loadsImagesAutomatically = true
                useWideViewPort = false
            }
        }
    }

    private var webViewClient = object : WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            // web links stay in the WebView, other schemes are handed to the system
            try {
                url.let {
                    if (it.startsWith("http:") || it.startsWith("https:")) {
                        return false
                    } else if (it.startsWith("market://")) {
                        Intent(Intent.ACTION_VIEW, Uri.parse(it)).let { intent ->
                            intent.data = Uri.parse(it)
                            startActivity(intent)
                            return true
                        }
                    } else {
                        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(it)))
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return true
        }

        override fun onPageFinished(view: WebView, url: String) {
            // Only after the self-authentication request page finishes, cookies are synced through
            // CookieSyncManager.
            if(url == "https://service.example/web/self-authentication/request") {
                webView.apply{
                    CookieSyncManager.createInstance(context).sync()
                }
            }

        }
    }

    override fun onBackPressed() {
        // WebView history is walked back first, and the activity closes only when no history is
        // left.
        if (webView.canGoBack()) {
            webView.goBack()
        } else {

            if(url == "https://service.example/web/self-authentication/request"){
                // self-authentication -> back
                EventBus.publish(1008)
            }
            super.onBackPressed()
        }
    }

    @SuppressLint("CheckResult")
    private fun putMarketingAgreement() {
        // The request runs on the io scheduler and delivers its result on the main thread.
        // bindToLifecycle ties the subscription to this activity. The success handler ignores the
        // response, and the error handler only prints it.
        ApiManager.apiService.agreementsMarketingPut()
            .compose(bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(MarketingPutSuccess, MarketingPutError)
    }

    @SuppressLint("CheckResult")
    private fun deleteMarketingAgreement() {
        // Same threading and lifecycle binding as putMarketingAgreement, but it sends the delete
        // request.
        ApiManager.apiService.agreementsMarketingDelete()
            .compose(bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(MarketingDeleteSuccess, MarketingDeleteError)
    }

    private fun setupBackButton() {
        findViewById<ImageButton>(ViewIds.backButton).setOnClickListener {
            this@WebViewActivity.onBackPressed()
        }
    }

    private fun setupCookies() {
        val url = intent.getStringExtra("url")
        val cookieManager = CookieManager.getInstance()
        cookieManager.setAcceptCookie(true)

        try {
            val url = URL(url)
            val userCookies = StringBuilder()
            val urlStr = StringBuilder("${url.protocol}://${url.authority}")
            val cookieStore = ContextCookieStore(FlierApplication.instance)
            val cookieList = cookieStore.cookies

            // On API 21 and above, pending cookies are flushed. Then all cookies, session cookies,
            // history and cache are removed, so the WebView keeps only the cookies copied below.
            // Older versions only sync.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
            ) {
                cookieManager.flush()
                cookieManager.removeAllCookie()
                cookieManager.removeSessionCookie()
                webView.clearHistory()
                webView.clearCache(true)

            } else
                CookieSyncManager.getInstance().sync()

            // copy the stored app cookies that belong to the page's host into the WebView
            cookieList.let {
                for (cookie: HttpCookie in it) {
                    // Cookies whose domain does not fit the host are skipped. The builder is
                    // cleared each time because setCookie takes one cookie string per call, here
                    // in HttpCookie's toString form.
                    if (!cookieMatchesUrl(cookie, url)) continue
                    userCookies.clear()
                    userCookies.append("${cookie}")
                    cookieManager.setCookie(urlStr.toString(), userCookies.toString())
                }
            }
        } catch (e: MalformedURLException) {
            e.printStackTrace()
        }

    }

    /**
     * Returns true when the host equals the cookie domain, or is a subdomain of it. A leading dot
     * is stripped first, so ".b.c" becomes "b.c". Host "a.b.c" then matches, but "ab.c" does not,
     * because the check needs the extra dot. A null or empty domain, or a secure cookie on a
     * non-https URL, returns false.
     */
    private fun cookieMatchesUrl(cookie: HttpCookie, url: URL): Boolean {
        val host = url.host ?: return false
        val domain = cookie.domain?.removePrefix(".") ?: return false
        if (domain.isEmpty()) return false
        if (cookie.secure && !url.protocol.equals("https", ignoreCase = true)) return false
        return host.equals(domain, ignoreCase = true) || host.endsWith(".$domain", ignoreCase = true)
    }


    /**
     * Interface for Web JavaScript calls
     */
    private inner class AuthJsBridge {

        /**
         * 인증 완료
         */
        @JavascriptInterface
        fun success() {
            // JavascriptInterface methods are called on a WebView background thread, so the toast
            // and finish are posted to the main looper.
            Handler(Looper.getMainLooper()).post {
                showToast("인증성공", Toast.LENGTH_SHORT)
                finish()
            }
        }

        /**
         * 인증 실패
         */
        @JavascriptInterface
        fun fail() {
            Handler(Looper.getMainLooper()).post {
                showToast("인증실패", Toast.LENGTH_SHORT)
                finish()
            }
        }
    }

    /**
     * setContentView must come before the setup calls, which look up views. setupCookies runs
     * before the page loads, so the first request already carries the copied cookies.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_webview)
        setupBackButton()
        setupCookies()

        try {
            url = intent.getStringExtra("url")!!

            if (intent.getStringExtra("phoneNumber") == null) {
                webView.loadUrl(url)
            } else {

                // The body is form-encoded in UTF-8. For example, phoneNumber "+82 10" gives
                // "phone_number=%2B82+10". The page is then sent with postUrl, and cacheMode is
                // set to LOAD_CACHE_ELSE_NETWORK first.
                webView.settings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
                val requestBody = "phone_number=" + URLEncoder.encode(intent.getStringExtra(
                    "phoneNumber"), "UTF-8")
                webView.postUrl(url, requestBody.toByteArray())
            }

            findViewById<TextView>(ViewIds.webview_title).apply {
                text = intent.getStringExtra("title")
            }

            // The consent controls appear only when the title extra exactly equals this string;
            // any other title hides the group.
            if (intent.getStringExtra("title") == "마케팅 수신동의") {
                findViewById<Group>(ViewIds.group_marketing_agreement).visibility = View.VISIBLE

                // The radio button that matches the stored flag is preselected.
                val checked =  if (AppPreferences.isMarketingAgree) findViewById<RadioButton>(ViewIds.checkBox_agreed) else findViewById<RadioButton>(
                                        ViewIds.checkBox_denied)
                checked.isChecked = true
                findViewById<Button>(ViewIds.marketing_agree_btn).setOnClickListener {

                    // The flag is saved locally and the dialog opens right away, without waiting
                    // for the server reply.
                    AppPreferences.isMarketingAgree = findViewById<RadioButton>(ViewIds.checkBox_agreed).isChecked

                    if(findViewById<RadioButton>(ViewIds.checkBox_agreed).isChecked){
                        putMarketingAgreement()
                    }else{
                        deleteMarketingAgreement()
                    }

                    dialog.showSafely(this@WebViewActivity, "Marketing Agree dialog")
                }
            } else {
                findViewById<Group>(ViewIds.group_marketing_agreement).visibility = View.GONE
            }
        } catch (e: IllegalStateException) {
            // An IllegalStateException in this block is printed, and its message is sent to
            // AnalyticsTracker.
            e.printStackTrace()
            AnalyticsTracker.getInstance(this).track(e.message)
        }

    }
}
