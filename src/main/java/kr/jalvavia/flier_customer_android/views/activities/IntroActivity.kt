/*
 * Runs the intro screen, which pairs a ViewPager of intro pages with timed auto-advance and a
 * Kakao login path that ends in the app's own sign-in. onCreate builds the pager, arms
 * auto-scroll, registers a Kakao session callback and attempts an implicit session open. An opened
 * session leads to requestMe, which stores the Kakao profile, and then to updateKakaoScopes, which
 * obtains an access token. signInWithKakao then calls the server and routes to the main screen,
 * phone auth or terms depending on the result. Auto-scroll state is shared by the runnable, the
 * page listener and the back key handler.
 */
package kr.jalvavia.flier_customer_android.views.activities

import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter as k_2
import androidx.viewpager.widget.ViewPager

import com.google.firebase.iid.FirebaseInstanceId
import com.igaworks.IgawCommon
import com.kakao.auth.AccessTokenCallback
import com.kakao.auth.ISessionCallback
import com.kakao.auth.Session
import com.kakao.auth.authorization.accesstoken.AccessToken
import com.kakao.network.ErrorResult
import com.kakao.usermgmt.UserManagement
import com.kakao.usermgmt.callback.MeResponseCallback
import com.kakao.usermgmt.response.model.UserProfile
import com.kakao.util.exception.KakaoException
import com.kakao.util.helper.log.Logger

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

import kotlinx.android.synthetic.main.activity_intro.*
import kotlinx.android.synthetic.main.fragment_intro_last.*

import org.jetbrains.anko.startActivity

import retrofit2.HttpException

import kr.jalvavia.flier_customer_android.R
import kr.jalvavia.flier_customer_android.api.ApiManager
import kr.jalvavia.flier_customer_android.screens.BaseFragment
import kr.jalvavia.flier_customer_android.store.AppSessionState
import kr.jalvavia.flier_customer_android.utils.AnalyticsTracker
import kr.jalvavia.flier_customer_android.utils.AppPreferences
import kr.jalvavia.flier_customer_android.utils.AppUtils
import kr.jalvavia.flier_customer_android.utils.NavigationUtils
import kr.jalvavia.flier_customer_android.utils.TextViewHelper

/**
 * Acts as its own page-change listener, registered in setupViewPager.
 */
class IntroActivity : BaseActivity(), ViewPager.OnPageChangeListener {

    /**
     * Exposes TAG, the simple class name, to outside callers.
     */
    fun getTAG(): String {
        return TAG
    }

    /**
     * Kept so that onDestroy removes the same instance that onCreate added to the Kakao session.
     */
    private var sessionCallback: SessionCallback? = null
    private val TAG = IntroActivity::class.java.simpleName
    /**
     * Filled in by requestMe's onSuccess and read by the token callback in updateKakaoScopes, so
     * it holds a real value only after a profile request has succeeded.
     */
    private var kakaoId:String = ""
    /**
     * When false, auto-scroll stops at the last page instead of wrapping to page 0; nothing in
     * this class sets it to true.
     */
    private var autoScrollInfinity = false
    private var autoScrollEnabled = true // 자동스크롤 활성화 여부(일시적으로 비활성화 시킬 수 있음!)
    private var autoScrollDelayMs = 3000L // 자동 스크롤의 대기시간(ms)

    /**
     * Created on first use, which happens in setupViewPager during onCreate, so its posts run on
     * the main thread.
     */
    private val handler by lazy { Handler() }

    /**
     * The runnable never posts itself again; the next tick is scheduled by
     * onPageScrollStateChanged when the pager returns to idle after the scroll started here. With
     * the single page in fragments, currentPage 0 is not below size - 1 = 0 and autoScrollInfinity
     * is false, so the else branch runs and nothing moves.
     */
    private val autoScrollRunnable: Runnable by lazy {
        Runnable {
            if (!autoScrollEnabled) {
                return@Runnable
            }
            when {
                currentPage < fragments.size - 1 -> {
                    // 다음 페이지가 더 남아있으면 -> 다음페이지로 진행
                    scrollToPage(currentPage + 1)
                }
                autoScrollInfinity -> {
                    // 마지막 페이지인데 무한 루프가 활성화 되어 있는 경우
                    // -> 0번째 페이지로 이동
                    scrollToPage(0)
                }
                else -> {
                    // 마지막 페이지이고 무한루프를 활성화하지 않은 경우
                    // -> 자동 스크롤을 멈춤!
                }
            }
        }
    }

    /**
     * Holds one instance per page, and the adapter returns these same instances from getItem.
     */
    private val fragments: Array<Fragment> by lazy {
        arrayOf(
                Fragment.IntroLastFragment()
        )
    }

    // 현재 페이지 리턴
    private val currentPage: Int
        get() = viewPager.currentItem


    // 뷰페이저 초기화
    private fun setupViewPager() {
        viewPager?.run {
            // The adapter reads fragments, so page count and order come from that array.
            adapter = ScreenPagerAdapter(supportFragmentManager)
            addOnPageChangeListener(this@IntroActivity)
        }
        AppPreferences.deviceUuId = ""
        // Selecting page 0 here also applies page 0's navigation bar color.
        scrollToPage(0)
        startAutoScroll()    // 자동스크롤 시작하기!
    }

    // 자동스크롤 시작
    private fun startAutoScroll() {
        // Each call queues one run, so calling twice without removeCallbacks queues two.
        handler.postDelayed(autoScrollRunnable, autoScrollDelayMs)
    }

    private inner class SessionCallback : ISessionCallback {
        override fun onSessionOpenFailed(exception: KakaoException?) {
            if (exception != null) {
                Logger.e(exception)
                Log.e("intro_dev","onSessionOpenFailed exception : " + exception)
            }
        }

        override fun onSessionOpened() {
            Log.e("intro_dev", "onSessionOpened")
            requestMe()
        }
    }

    /**
     * Dragging cancels the pending tick, and returning to idle posts a new one, so auto-scroll
     * resumes after each swipe. Once the back key clears autoScrollEnabled, neither branch runs.
     */
    override fun onPageScrollStateChanged(state: Int) {
        if (autoScrollEnabled) {
            when (state) {
                ViewPager.SCROLL_STATE_DRAGGING -> {
                    // 사용자에 의해 터치가 되는 경우 자동스크롤 비활성화!
                    handler.removeCallbacks(autoScrollRunnable)
                }
                ViewPager.SCROLL_STATE_IDLE -> {
                    // 자동스크롤이 끝나고 롤링이 멈춘 다음 다시 auto scroll을 호출
                    startAutoScroll()
                }
            }
        }
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

    }

    /**
     * Sends swipe selections through scrollToPage so the navigation bar color follows the page;
     * the currentItem check there stops this from setting the item again and looping.
     */
    override fun onPageSelected(position: Int) {
        scrollToPage(position)
    }

    // 해당 페이지로 이동한다.
    private fun scrollToPage(position: Int) {
        // navigationBarColor exists only from API 21, so older devices keep their default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window?.navigationBarColor = fragments[position].bottomNavigationColor
        }
        if (viewPager.currentItem != position) {
            viewPager.currentItem = position
        }
    }

    // 아래는 activity viewpager adapter 클래스 입숩니다
    private inner class ScreenPagerAdapter(fm: FragmentManager) : k_2(fm) {
        /**
         * Page count always matches the fragments array.
         */
        override fun getCount(): Int = fragments.size
        override fun getItem(position: Int): Fragment = fragments[position]
    }

    // 아래는 Fragment 클래스 입니다.
    open class Fragment : BaseFragment() {

        enum class IndicatorMode {
            DARK, LIGHT
        }

        /**
         * Last intro page, with links to login and sign-up; its init sets the dark indicator mode
         * and the navigation color that scrollToPage applies.
         */
        class IntroLastFragment : Fragment() {
            init {
                indicatorMode = IndicatorMode.DARK
                bottomNavigationColor = Color.rgb(255, 214, 0)
            }

            override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
                return inflater.inflate(R.layout.fragment_intro_last, container, false)
                        ?: super.onCreateView(inflater, container, savedInstanceState)
            }

            override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
                super.onViewCreated(view, savedInstanceState)
                setImageView(view.findViewById(R.id.imageView))
                // Passes the sign-up button, its current text and the phrase to TextViewHelper,
                // which styles that phrase inside the label.
                TextViewHelper.setBoldAndUnderLine(btn_signup, btn_signup.text.toString(), "이메일 회원가입")
                view.findViewById<TextView?>(R.id.textView_login)?.setOnClickListener {
                    // Login goes straight to SignInActivity.
                    startActivity(Intent(getContextResolved(), SignInActivity::class.java))
                }
                // 인트로의 마지막 페이지 -> SignUp 화면으로 이동하도록 만들기
                view.findViewById<TextView?>(R.id.btn_signup)?.setOnClickListener {
                    AnalyticsTracker.getInstance(activity).track("인트로_시작하기")
                    // Email sign-up opens TermsActivity with the "isKakao" extra set to false.
                    startActivity(Intent(getContextResolved(), TermsActivity::class.java).apply {
                        this.putExtra("isKakao", false)
                    })
                }
            }
        }


        /**
         * Base defaults, which subclasses overwrite in their init blocks before any view is
         * created.
         */
        var indicatorMode = IndicatorMode.LIGHT

        var bottomNavigationColor = Color.rgb(255, 214, 0)

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
            return inflater.inflate(R.layout.fragment_intro, container, false)
                    ?: super.onCreateView(inflater, container, savedInstanceState)
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            setImageView(view.findViewById(R.id.imageView))

        }

        protected fun setImageView(imageView: ImageView?) {

        }
    }

    /**
     * Stores the new intent so later getIntent calls see it, and registers the referrer with
     * IgawCommon on every delivery, including the call from onCreate.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        IgawCommon.registerReferrer(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The Kakao session sees every result first; when it claims one, the opened session's
        // callback requests the profile and the superclass never receives the result.
        if (Session.getCurrentSession().handleActivityResult(requestCode, resultCode, data)) {
            Log.e("intro_dev", "onActivityResult : " + resultCode)
            return
        }

        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_intro)
        setupViewPager()

        val intent = intent
        // Reuses onNewIntent so the launch intent gets the same referrer registration as later
        // intents.
        onNewIntent(intent)

        sessionCallback = SessionCallback()
        Session.getCurrentSession().addCallback(sessionCallback)
        // The callback is added just before this call so that a session opened here still reaches
        // onSessionOpened and starts the login flow.
        Session.getCurrentSession().checkAndImplicitOpen()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with addCallback in onCreate so the session stops calling into this destroyed
        // activity.
        Session.getCurrentSession().removeCallback(sessionCallback)
    }

    /**
     * Requests the current Kakao user's profile; only onSuccess continues the flow, and the other
     * outcomes only log.
     */
    fun requestMe() {

        UserManagement.getInstance()
            .requestMe(object : MeResponseCallback() {
                override fun onNotSignedUp() {
                    Log.e("intro_dev", "onNotSignedUp")
                }

                override fun onSessionClosed(errorResult: ErrorResult) {
                    Log.e("intro_dev", "onSessionClosed1 =" + errorResult)
                }

                override fun onFailure(errorResult: ErrorResult?) {
                    Log.e("intro_dev", "error message=" + errorResult!!)
                }

                override fun onSuccess(result: UserProfile) {
                    Log.e("intro_dev", result.toString())
                    Log.e("intro_dev", "" + result.id.toString())
                    // Must be set before updateKakaoScopes runs, because its token callback passes
                    // kakaoId to signInWithKakao.
                    kakaoId = result.id.toString()
                    AppSessionState.getInstance().userSignUpData.kakaoNickname = result.nickname
                    AppSessionState.getInstance().userSignUpData.kakaoUser = true
                    updateKakaoScopes()
                }
            })
    }


    /**
     * Calls updateScopes with a null scope list; only onAccessTokenReceived continues, while a
     * failure shows a toast and the flow stops there.
     */
    private fun updateKakaoScopes() {
        val session = Session.getCurrentSession()
        session.updateScopes(this, null, object : AccessTokenCallback() {

            override fun onAccessTokenReceived(accessToken: AccessToken) {
                Log.e("intro_dev", "accessToken received")
                signInWithKakao(kakaoId, accessToken.accessToken)
                AppSessionState.getInstance().userSignUpData.kakaoId = kakaoId
                AppSessionState.getInstance().userSignUpData.kakaoToken = accessToken.accessToken
            }
            override fun onAccessTokenFailure(errorResult: ErrorResult) {
                showToast("동의하지 않으셔서 진행 할 수가 없습니다.")
            }
        })
    }


    private fun signInWithKakao(kakaoId: String, kakaoToken: String) {
        // The server call waits for the advertising ID lookup and runs inside its callback.
        AppUtils.getAdvertisementId(this) { advertisementId ->
            ApiManager.apiService.signInV2(kakaoId, kakaoToken, FirebaseInstanceId.getInstance().token, "", "", advertisementId)
                    .compose(bindToLifecycle())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe({ model ->
                        getUserInfo({ userInfo ->
                            // 메인으로 이동한다.
                            NavigationUtils.startMainActivity(this)
                            AppPreferences.userEmail = "카카오" + kakaoId.subSequence(0, 4)
                        }, {
                            // Exception 처리.
                            NavigationUtils.startMainActivity(this)
                        })
                        // Tracked as soon as sign-in succeeds, before getUserInfo completes.
                        AnalyticsTracker.getInstance(this).track("카카오_로그인_성공")
                    }, { errorModel ->
                        Log.e("intro_dev","signIn Exception : " + errorModel.localizedMessage)
                        when (errorModel) {
                            is SocketTimeoutException, is ConnectException, is UnknownHostException -> {
                                showToastCheckInternetConnection()
                                AnalyticsTracker.getInstance(this).track("로그인_서버연결실패")
                            }
                            is HttpException -> {
                                // The server error code is read from the HTTP error body; if there
                                // is no body, the handler returns without showing anything.
                                val errorCode = AppUtils.getErrorMessage(errorModel.response()!!.errorBody() ?: return@subscribe)
                                // 1. "DUPLICATED_PHONENUMBER" 에러 처리
                                if (errorCode == "DUPLICATED_PHONENUMBER") {
                                    AnalyticsTracker.getInstance(this).track("로그인_"+"DUPLICATED_PHONENUMBER")
                                    // Passes the Kakao id and token along so the phone auth screen
                                    // can finish sign-in for this account.
                                    startActivity<SignUpPhoneAuthActivity>("kakaoId" to kakaoId, "kakaoToken" to kakaoToken, "DUPLICATED_PHONENUMBER" to true)
                                } else when (errorCode) {
                                    "USER_NOT_FOUND" -> startActivity<TermsActivity>("isKakao" to true)
                                    "KAKAO_AUTH_FAILED" -> startActivity<TermsActivity>("isKakao" to true)
                                    "INVALID_PASSWORD" -> showToast("비밀번호가 올바르지 않습니다.")
                                    else -> showToast("errorCode : $errorCode", 0)
                                }
                            }
                        }
                    })
        }
    }

    /**
     * Back turns auto-scroll off for the rest of this activity, then steps back one page if there
     * is one. With the single page, currentPage is 0, so back always falls through to the default
     * handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                if (autoScrollEnabled) {
                    autoScrollEnabled = false
                }
                // 첫번째 페이지가 아닌 경우 -> 자동으로 이전 페이지로 넘어감
                return if (currentPage > 0) {
                    scrollToPage(currentPage - 1)
                    true
                } else {
                    super.onKeyDown(keyCode, event)
                }
            }
            else -> {
                return super.onKeyDown(keyCode, event)
            }
        }
    }
}
