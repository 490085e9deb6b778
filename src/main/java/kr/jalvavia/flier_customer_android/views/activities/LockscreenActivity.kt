/*
 * Shows a swipeable ad carousel over the lock screen, dismisses the keyguard, and sends the user
 * to mining, shop detail or web pages depending on the type of the visible page. onCreate loads
 * user info and registers the event-bus handlers, page listener and main button. onResume resets
 * the page index, starts the clock and calls refreshLockScreen, which either shows a saved "user
 * is inside" image or gets a location and loads nearby ads into the ViewPager. The loaded list
 * sits in screens, and position indexes the selected page; nearly every handler acts on
 * screens[position].
 */
/*
 * Supplies RxJava consumers for the lockscreen: one that ignores values, one that prints stack
 * traces, and one that turns a failure into a screen state. ErrorHandler sorts the throwable by
 * type. Network failures and unexpected errors show a snackbar whose retry action calls the
 * activity's fetchLocationAndAds. An UNAUTHORIZED HTTP error switches the activity into intro
 * mode. Every branch then hides the recommendation panel and main button and logs the message.
 */
package kr.jalvavia.flier_customer_android.views.activities

import android.Manifest
import android.annotation.SuppressLint
import android.app.KeyguardManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.location.Location
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.snackbar.Snackbar
import com.jalvavia.rsi.Realstep
import com.jalvavia.rsi.vo.LocateResultReceiver
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.ArrayList
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.activity_lockscreen.*
import kr.jalvavia.flier_customer_android.R
import kr.jalvavia.flier_customer_android.UserSession
import kr.jalvavia.flier_customer_android.adapters.ScreenPagerAdapter
import kr.jalvavia.flier_customer_android.api.ApiManager
import kr.jalvavia.flier_customer_android.api.ApiService
import kr.jalvavia.flier_customer_android.models.Advertisements
import kr.jalvavia.flier_customer_android.models.CpmGrantingResult
import kr.jalvavia.flier_customer_android.models.LockScreens
import kr.jalvavia.flier_customer_android.models.UserInfo
import kr.jalvavia.flier_customer_android.store.AppSessionState
import kr.jalvavia.flier_customer_android.store.LockScreenResultStore
import kr.jalvavia.flier_customer_android.utils.AnalyticsTracker
import kr.jalvavia.flier_customer_android.utils.AppPreferences
import kr.jalvavia.flier_customer_android.utils.AppUtils
import kr.jalvavia.flier_customer_android.utils.EventBus
import kr.jalvavia.flier_customer_android.utils.LocationProvider
import kr.jalvavia.flier_customer_android.utils.MiningController
import kr.jalvavia.flier_customer_android.utils.NetworkUtils
import kr.jalvavia.flier_customer_android.utils.TextViewHelper
import kr.jalvavia.flier_customer_android.utils.ToastUtils
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.startActivity
import retrofit2.HttpException
import android.widget.LinearLayout
import android.widget.ImageButton
import androidx.appcompat.widget.AppCompatImageButton
import io.reactivex.functions.Consumer
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import kr.jalvavia.flier_customer_android.ViewIds
import kr.jalvavia.flier_customer_android.views.component.LockView
import kr.jalvavia.flier_customer_android.views.component.VerticalViewPager

/**
 * Consumer that accepts any value and does nothing, for subscribers whose emissions need no
 * handling.
 */
object NoOpConsumer : Consumer<Any> {
    override fun accept(t: Any?) {}
}

/**
 * Consumer that only prints the throwable's stack trace and changes no UI.
 */
object StackTracePrinter : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        t.printStackTrace()
    }
}

class LockscreenActivity : BaseActivity() {

    /**
     * Set true in onAttachedToWindow and cleared in onResume and onDestroy; refreshLockScreen
     * reuses the cached screens only while this is true, otherwise it fetches again.
     */
    private var windowAttached: Boolean = false
    private lateinit var glideRequestManager : RequestManager
    /**
     * Null until the first non-empty ads response, then replaced wholesale on each load; the open,
     * close and page handlers all index into it with position.
     */
    private var screens: ArrayList<LockScreens>? = null
    /**
     * Assigned in the same success callback as screens and just before it, so whenever screens is
     * non-null this is non-null too.
     */
    private var pagerAdapter: ScreenPagerAdapter? = null
    private val tag = LockscreenActivity::class.java.simpleName
    /**
     * Index of the selected page in screens; reset to 0 on every resume and updated by
     * onPageSelected before the page UI is redrawn.
     */
    private var position : Int = 0
    /**
     * When true, the main button opens the guide page and the open event opens IntroActivity
     * instead of acting on an ad; every successful ads load sets it back to false.
     */
    private var introMode : Boolean = false
    /**
     * Starts true, becomes false when there is no last location and GPS is off, and true again
     * once a last location arrives; while false, open events are ignored.
     */
    private var locationReady : Boolean = true

    /* 메인버튼 클릭 */
    private fun setupMainButton() {
        // Checks run in a fixed order: no network and mining in progress each show a toast and
        // stop before any analytics or navigation happens.
        main_button.setOnClickListener {
            if (!NetworkUtils.isNetworkAvailable()){
                showToast("네트워크가 연결되어 있어야 이용할 수 있습니다")
                return@setOnClickListener
            }
            if (MiningController.instance.isCurrentMining) {
                showToast("채굴 중에는 앱 바로가기를 할 수 없어요")
                return@setOnClickListener
            }
            if(this.introMode){
                startActivity(intentFor<GuideWebViewActivity>().addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
            }
            else{
                // screens!! throws when no ads have loaded yet or position is out of range; the
                // catch only skips the analytics event so that navigation below still runs.
                try {
                when (this.screens!![position].screenType) {
                    "MULTI_SHOPS" -> AnalyticsTracker.getInstance(this).track("첫화면_CPV앱으로")
                    "SINGLE_TIMEBOX" -> AnalyticsTracker.getInstance(this).track("첫화면_CPV반짝앱으로")
                    "EVENT_SINGLE_SHOP" -> AnalyticsTracker.getInstance(this).track("첫화면_첫채굴앱으로")
                    "EMPTY_SHOP" -> AnalyticsTracker.getInstance(this).track("첫화면_EMPTY_SHOP")
                    "SINGLE_SHOP_LINK" -> AnalyticsTracker.getInstance(this).track("첫화면_CPC앱으로")
                    "SINGLE_SHOP" -> AnalyticsTracker.getInstance(this).track("첫화면_CPM앱으로")
                    else -> {
                    }
                }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                // Nothing is started when UserSession.user is null; a user with a trial point goes
                // to MainActivity, any other user to QuizActivity.
                UserSession.user?.let {
                    if (it.hasTrialPoint!!) {
                        startActivity(intentFor<MainActivity>().addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
                    } else {
                        startActivity(intentFor<QuizActivity>().addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
                    }
                }
            }
        }
    }

    private fun setupListeners() {
        // Called once from onCreate, so each EventBus handler is registered once per activity
        // instance, not on every resume.
        subscribeScreenClose()
        subscribeScreenOpen()
        subscribeListClick()
        setupPageListener()
        setupMainButton()
    }

    override fun onAttachedToWindow() {
        // From API 26 the system is asked to dismiss the keyguard; older versions use window flags
        // to show this window over the lock screen and dismiss a non-secure keyguard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val keyguardManager : KeyguardManager = getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
            keyguardManager.requestDismissKeyguard(this, null)

        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or
                    WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD)
        }
        windowAttached = true
        super.onAttachedToWindow()
    }

    override fun onDestroy() {
        super.onDestroy()
        windowAttached = false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before setupListeners, because the listeners reference
        // main_button and viewPager from it.
        setContentView(R.layout.activity_lockscreen)
        glideRequestManager = Glide.with(this)
        loadUserInfo()
        setupListeners()
    }


    override fun onResume() {
        super.onResume()
        // Resetting to 0 keeps position in step with the adapter that the refresh below builds,
        // which starts on its first page.
        position = 0
        updateTimeDisplay()
        // Cleared before the refresh so the check on windowAttached in refreshLockScreen fails and
        // the screens are fetched again.
        windowAttached = false
        refreshLockScreen()
    }

    /**
     * Picks one of three displays: the "user is inside" view, the ad carousel, or an offline
     * background with a retry snackbar.
     */
    private fun refreshLockScreen() {
        val prefs: AppPreferences = AppPreferences
        // The inside view needs a stored image registered under 720 minutes (12 hours) ago; for
        // example, an image registered 700 minutes ago shows the view, while one at 730 is cleared
        // and falls through to the carousel path.
        if (prefs.userInsideImage != "" && AppUtils.getDiffMinutes(prefs.userInsideImageRegisterDate) < 720L) {
            // 채굴 중인 장소에 있는 경우
            viewPager.visibility = View.GONE
            up_swipe_button.visibility = View.INVISIBLE
            down_swipe_button.visibility = View.INVISIBLE
            mining_now_balloon.visibility = View.VISIBLE
            mining_now_balloon.text = "지금 채굴"
            layout_lock_view.findViewById<ImageView>(R.id.img_list).visibility = View.VISIBLE
            layout_lock_view.findViewById<ImageView>(R.id.img_list).setImageDrawable(getDrawableCompat(R.drawable.ic_shop_list))
            ll_user_is_inside.visibility = View.VISIBLE
            inside_username.text = "${AppSessionState.getInstance().userSignUpData.nickname?:"회원"}님"
            mining_now_button.setOnClickListener { requestMiningPermissions() }
            val insideImage = prefs.userInsideImage
            // The preference stays set while the inside view is shown so the open and close
            // handlers can see it; they clear it when the user opens or closes the lock screen.
            Glide.with(this)
                    .load(insideImage)
                    .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL))
                    .thumbnail(0.1f)
                    .into(main_lock_screen_bg)
            AnalyticsTracker.getInstance(this).track("첫화면_지금채굴장소에계신가요")
        } else {
            prefs.userInsideImage = ""
            viewPager.visibility = View.VISIBLE
            if (NetworkUtils.isNetworkAvailable()) {
                ll_user_is_inside.visibility = View.GONE
                // Only a window-attached activity with loaded screens re-feeds the existing
                // adapter; otherwise location and ads are requested from scratch.
                if (screens != null && windowAttached)
                    pagerAdapter!!.setData(screens!!)
                else
                    fetchLocationAndAds()
            } else {
                // The retry action calls refreshLockScreen again, so every condition, including
                // the inside image, is checked anew.
                Snackbar.make(layout_lock_view, "네트워크 연결을 확인해주세요", Snackbar.LENGTH_INDEFINITE).setAction("재시도") {
                    refreshLockScreen()
                }.show()
                ll_user_is_inside.visibility = View.GONE
                main_lock_screen_bg.setImageDrawable(getDrawableCompat(R.drawable.lockscreen_internet))
                layout_lock_view.findViewById<ImageView>(R.id.img_list)
                        .setImageDrawable(ColorDrawable(ContextCompat.getColor(this, R.color.transparent)))
            }
        }
    }


    /* 화면 열기 이벤트 구독 */
    private fun subscribeScreenOpen() {
        // Handles the "open" event published with key 1000. Network, location readiness, intro
        // mode, mining state, the inside image and loaded screens are checked in that order before
        // dispatching on the current page type.
        EventBus.subscribe(1000, this) {
            if (!NetworkUtils.isNetworkAvailable()){
                showToast("네트워크가 연결되어 있어야 이용할 수 있습니다")
                return@subscribe
            }
            if (!locationReady)
                return@subscribe
            if(this.introMode){
                startActivity<IntroActivity>()
                return@subscribe
            }

            if (MiningController.instance.isCurrentMining) {
                showToast("채굴 중에는 앱 바로가기를 할 수 없어요")
                AnalyticsTracker.getInstance(this).track("첫화면_채굴중앱바로가기실패")
                return@subscribe
            }
            val prefs: AppPreferences = AppPreferences
            // Unlike refreshLockScreen, there is no age check here: any stored inside image sends
            // the user to the mining permission flow.
            if (prefs.userInsideImage != "") {
                prefs.userInsideImage = ""
                requestMiningPermissions()
                AnalyticsTracker.getInstance(this).track("푸시받고채굴화면으로")
                return@subscribe
            }

            // With no ads loaded yet the event falls back to MainActivity, so the screens!! uses
            // below always see a non-null list.
            if (this.screens == null) {
                startActivity(intentFor<MainActivity>().addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
                return@subscribe
            }

            when (this.screens!![position].screenType) {
                "MULTI_SHOPS" -> {
                    requestMiningPermissions()
                }
                "SINGLE_TIMEBOX" -> {
                    // Time-box pages open the shop detail for the page's advertisement id without
                    // any point request.
                    startActivity(intentFor<ShopDetailActivity>(
                            "advertisementId" to this@LockscreenActivity.screens!![position].ad.id
                    ).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
                    AnalyticsTracker.getInstance(this).track("첫화면_CPV_TIMEBOX업체상세")
                }
                "EVENT_SINGLE_SHOP" -> {
                    requestMiningPermissions()
                }
                "EMPTY_SHOP" -> {

                    // For EMPTY_SHOP only FACEBOOK and GUIDE open a page; any other action, such
                    // as INVITATION, opens nothing but is still tracked.
                    val action = this.screens!![position].action
                    when (action) {
                        "FACEBOOK" -> {
                            if (this.screens!![position].link.isEmpty()) {
                                showToast("연결 사이트가 비어 있습니다")
                                return@subscribe
                            }
                            startActivity(intentFor<WebViewActivity>(
                                    "url" to this@LockscreenActivity.screens!![position].link
                            ).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
                        }
                        "GUIDE" -> {
                            startActivity(intentFor<GuideWebViewActivity>().addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
                        }
                    }
                    AnalyticsTracker.getInstance(this).track("첫화면_EMPTY_SHOP")
                }
                "SINGLE_SHOP_LINK" -> {
                    // An empty link stops the handler before any points are granted or the web
                    // view is opened.
                    if (this.screens!![position].ad.linkUrl.isEmpty()) {
                        showToast("연결 사이트가 비어 있습니다")
                        return@subscribe
                    }
                    // Points are requested only for a minable ad with a non-zero point value. The
                    // request runs asynchronously while the web view is started immediately.
                    if (this.screens!![position].ad.isMinable && this.screens!![position].ad.point != 0)
                        grantCpmPoints()
                    else
                        AnalyticsTracker.getInstance(this).track("CPM_Granting_요청안함 : ${this.screens!![position]}")
                    startActivity(intentFor<WebViewActivity>(
                            "url" to this@LockscreenActivity.screens!![position].ad.linkUrl
                    ).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
                    AnalyticsTracker.getInstance(this).track("첫화면_CPC업체링크")
                }
                "SINGLE_SHOP" -> {
                    // A SINGLE_SHOP page with showShopView false does nothing on open, which
                    // matches updateCpmPoint hiding the icon for that case. Page types not listed,
                    // such as EVENT_SINGLE_SHOP_LINK, also do nothing.
                    if (this.screens!![position].ad.showShopView){
                        if (this.screens!![position].ad.isMinable && this.screens!![position].ad.point != 0)
                            grantCpmPoints()
                        startActivity(intentFor<ShopDetailActivity>(
                                "advertisementId" to this@LockscreenActivity.screens!![position].ad.id,
                                "ad_type" to "CPM"
                        ).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
                        AnalyticsTracker.getInstance(this).track("첫화면_CPM업체상세")
                    }

                }
            }
        }
    }



    /* 화면 닫기 이벤트 구독 */
    private fun subscribeScreenClose() {
        // Handles the "close" event published with key 1001; every path ends in finish(). Before
        // that, minable SINGLE_SHOP and SINGLE_SHOP_LINK pages trigger passCpm when no inside
        // image is stored.
        EventBus.subscribe(1001, this) {
            val prefs: AppPreferences = AppPreferences
            if (prefs.userInsideImage.equals("")) {
                // screens!! throws if no ads were loaded; the catch means the activity still
                // finishes.
                try {
                    when (this.screens!![position].screenType) {
                        "SINGLE_SHOP" -> {
                            if (this.screens!![position].ad.isMinable) {
                                // passCpm has no bindToLifecycle, so the finish() below does not
                                // cancel its request.
                                passCpm()
                            }
                        }
                        "SINGLE_SHOP_LINK" -> {
                            if (this.screens!![position].ad.isMinable) {
                                passCpm()
                            }
                        }
                        "SINGLE_TIMEBOX" -> {
                            AnalyticsTracker.getInstance(this).track("첫화면_CPV줄세우기해제")
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                this.finish()
            } else {
                prefs.userInsideImage = ""
                AnalyticsTracker.getInstance(this).track("첫화면_채굴장소확인해제")
                this.finish()
            }
        }
    }

    /* CPM 마일리지 지급하기 */
    @SuppressLint("CheckResult")
    private fun grantCpmPoints() {
        // Requests points for the advertisement on the current page; the network call runs on the
        // io scheduler and the toast with the returned point amount runs on the main thread.
        val api: ApiService = ApiManager.apiService
        api.cpmGranting(
                this.screens!![position].ad.id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ cpmGrantingResult ->
                    Toast.makeText(this@LockscreenActivity, "${cpmGrantingResult.point}골드를 획득했어요!", Toast.LENGTH_SHORT).show()
                }, { e: Throwable ->
                    if (e is HttpException) {
                        // HTTP errors have their error body parsed and tracked; every error is
                        // then also tracked by its localized message and printed.
                        val errorMessage: String = AppUtils.getErrorMessage(e.response()!!.errorBody()!!)!!
                        AnalyticsTracker.getInstance(this@LockscreenActivity).track("CPM_Granting_Fail : ${errorMessage}")
                    }
                    AnalyticsTracker.getInstance(this@LockscreenActivity).track("CPM_Granting_Fail2 : ${e.localizedMessage}")
                    e.printStackTrace()
                })
    }

    /* CPM 마일리지 지급하기 2 */
    @SuppressLint("CheckResult")
    private fun passCpm() {
        // Same request shape as grantCpmPoints but calls cpmPass, shows the result through
        // showToast as INFO, and only logs errors.
        val api: ApiService = ApiManager.apiService
        api.cpmPass(this.screens!![position].ad.id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response: CpmGrantingResult ->
                    this@LockscreenActivity.showToast(
                            "${response.point}골드를 획득했어요!",
                            0,
                            ToastUtils.Type.INFO)
                }) { e -> Log.e(tag, e.localizedMessage ?: e.toString()) }

    }

    /* CPM 현위치 보내기 */
    @SuppressLint("CheckResult")
    private fun sendCpmViewCount(location: Location) {
        // Reports the current page's advertisement id with the coordinates; bound to the lifecycle
        // and the response is ignored.
        val api: ApiService = ApiManager.apiService
        api.cpmViewCount(this.screens!![position].ad.id,
                location.latitude,
                location.longitude)
                .compose(this.bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(NoOpConsumer, StackTracePrinter)
    }

    /* 현위치 조회 후 CPM 조회수 보내기 */
    private fun requestLastLocation() {
        // The ad id is read when the location arrives, not when this is called, so a swipe in
        // between reports the view against the newly selected page.
        LocationProvider.getInstance().getLastLocation(this) {
            if (it == null){
                // With no cached location a fresh fix is requested; a failure or null location
                // sends nothing.
                Realstep.requestLocate(this, object : LocateResultReceiver() {
                    final override fun onSuccess(location: Location?) {
                        super.onSuccess(location)
                        if (location != null) {
                            sendCpmViewCount(location)
                        }
                    }
                })

            }else{
                // Only the cached-location branch checks screens before reporting.
                if (this.screens != null)
                sendCpmViewCount(it)
            }
        }
    }

    /**
     * Every branch ends in exactly one loadNearbyAdvertisements call, falling back to the default
     * coordinates below whenever no location is obtained.
     */
    fun fetchLocationAndAds() {
        LocationProvider.getInstance().getLastLocation(this) { mLocation ->
            var lat = 35.173028
            var lng = 129.12546
            if (mLocation == null) {
                // With GPS on, a fresh fix is requested; both success and failure load ads, with
                // the fix's coordinates only when it is non-null.
                if (AppUtils.isGps(this)){
                    Realstep.requestLocate(this@LockscreenActivity, object : LocateResultReceiver() {
                        override fun onSuccess(location: Location?) {
                            super.onSuccess(location)
                            if (location != null) {
                                lat = location.latitude
                                lng = location.longitude
                            }
                            this@LockscreenActivity.loadNearbyAdvertisements(lat, lng)

                        }

                        override fun onFailure() {
                            super.onFailure()
                            this@LockscreenActivity.loadNearbyAdvertisements(lat, lng)
                        }
                    })
                } else {
                    // With GPS off, the user is pointed to location settings, a GPS background is
                    // shown, open events are blocked through locationReady, and ads still load for
                    // the defaults.
                    Snackbar.make(layout_lock_view, "시스템 설정에서 위치 서비스를 켜주세요.", Snackbar.LENGTH_INDEFINITE).apply {
                        setAction("설정하기") {
                            startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
                        }
                        show()
                    }
                    layout_lock_view.findViewById<ImageView>(R.id.img_list).visibility = View.GONE
                    main_lock_screen_bg.setImageDrawable(getDrawableCompat(R.drawable.lockscreen_gps))
                    locationReady = false
                    this@LockscreenActivity.loadNearbyAdvertisements(lat, lng)
                }

            } else {
                // A cached fix re-enables open events and clears the list icon before loading ads
                // for the real coordinates.
                lat = mLocation.latitude
                lng = mLocation.longitude
                locationReady = true
                layout_lock_view.findViewById<ImageView>(R.id.img_list)
                        .setImageDrawable(ColorDrawable(ContextCompat.getColor(this, R.color.transparent)))

                this@LockscreenActivity.loadNearbyAdvertisements(lat, lng)
            }
        }
    }

    /* 광고 업데이트 하기 */
    @SuppressLint("CheckResult")
    private fun loadNearbyAdvertisements(lat: Double, lng: Double) {
        // Bound to the lifecycle and delivered on the main thread. The number of screens decides
        // the arrow and "more" layout, and errors are only printed, leaving the previous display
        // unchanged.
        ApiManager.apiService.getNearByAdvertisementLock(lat, lng)
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { result ->
                            main_button.visibility = View.VISIBLE
                            when {
                                // An empty list drops the previously loaded pages, so open and
                                // close no longer act on an ad that is not shown.
                                result.screens!!.isEmpty() -> {
                                    this.screens = null
                                    main_lock_screen_bg.setImageDrawable(ColorDrawable(Color.parseColor("#FBC710")))
                                    ll_recommandation_more.visibility = View.VISIBLE
                                    up_swipe_button.visibility = View.INVISIBLE
                                    down_swipe_button.visibility = View.INVISIBLE
                                    return@subscribe
                                }
                                // One page needs no arrows. With two or more, only the down arrow
                                // shows because the pager opens on page 0; for 3 pages, page 0
                                // shows down only.
                                result.screens!!.size == 1 -> {
                                    ll_recommandation_more.visibility = View.GONE
                                    up_swipe_button.visibility = View.INVISIBLE
                                    down_swipe_button.visibility = View.INVISIBLE
                                }
                                else -> {
                                    ll_recommandation_more.visibility = View.GONE
                                    up_swipe_button.visibility = View.INVISIBLE
                                    down_swipe_button.visibility = View.VISIBLE
                                }
                            }
                            // The result is also kept in the shared LockScreenResultStore
                            // singleton.
                            LockScreenResultStore.instance.lockScreens = result
                            viewPager.visibility = View.VISIBLE
                            // Both branches build the adapter the same way from the response's
                            // screens.
                            pagerAdapter = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                ScreenPagerAdapter(supportFragmentManager, result.screens!!)
                            } else {
                                ScreenPagerAdapter(supportFragmentManager, result.screens!!)
                            }
                            // Keeps one page on each side of the current one alive in the pager.
                            viewPager.offscreenPageLimit = 1
                            viewPager.adapter = pagerAdapter
                            this.screens = result.screens
                            this.position = 0
                            // Draws the first page's icons and labels directly, since setting an
                            // adapter is not relied on to fire onPageSelected.
                            updateScreenUi(0)
                            introMode = false
                        },
                        ErrorHandler(this)
                )
    }


    private fun subscribeListClick() {
        // Handles list-click events published with key 1002; the payload is cast to Advertisements
        // and its id opens the shop detail.
        EventBus.subscribe(1002, this) {
            if (!NetworkUtils.isNetworkAvailable()){
                showToast("네트워크가 연결되어 있어야 이용할 수 있습니다")
                return@subscribe
            }
            AnalyticsTracker.getInstance(this.applicationContext).track("첫화면_CPV리스트클릭")
            val ad: Advertisements? = it as? Advertisements
            startActivity(intentFor<ShopDetailActivity>(
                    "advertisementId" to ad!!.id
            ).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
        }
    }

    private fun saveUserInfo(userInfo: UserInfo) {
        // Stored in AppSessionState, which updateMiningBalloon later reads for
        // hasFirstMiningPoint.
        AppSessionState.getInstance().userInfo = userInfo
    }

    private fun loadUserInfo() {
        // Runs from onCreate only, so user info is refreshed once per activity instance.
        getUserInfo(onSuccess = { userInfo ->
            saveUserInfo(userInfo)
        })
    }

    /* 채굴 정보 UI Update */
    private fun updateScreenUi(pos: Int) {
        // Sets the list icon, point labels and mining balloon for the page type at pos. Types not
        // listed leave the previous page's state in place.
        when (this.screens!![pos].screenType) {
            "MULTI_SHOPS" -> {
                layout_lock_view.findViewById<ImageView>(R.id.img_list).visibility = View.VISIBLE
                layout_lock_view.findViewById<ImageView>(R.id.img_list).setImageDrawable(getDrawableCompat(R.drawable.ic_shop_list))
                layout_lock_view.findViewById<TextView>(R.id.cpm_point).visibility = View.GONE
                layout_lock_view.findViewById<TextView>(R.id.cpm_fix_point).visibility = View.GONE
                updateMiningBalloon()
            }
            "SINGLE_TIMEBOX" -> {
                layout_lock_view.findViewById<ImageView>(R.id.img_list).visibility = View.VISIBLE
                layout_lock_view.findViewById<ImageView>(R.id.img_list).setImageDrawable(getDrawableCompat(R.drawable.ic_shop_detail))
                layout_lock_view.findViewById<TextView>(R.id.cpm_point).visibility = View.GONE
                mining_now_balloon.visibility = View.GONE
                layout_lock_view.findViewById<TextView>(R.id.cpm_fix_point).visibility = View.GONE
            }
            "EVENT_SINGLE_SHOP" -> {
                layout_lock_view.findViewById<ImageView>(R.id.img_list).visibility = View.VISIBLE
                layout_lock_view.findViewById<ImageView>(R.id.img_list).setImageDrawable(getDrawableCompat(R.drawable.ic_shop_list))
                layout_lock_view.findViewById<TextView>(R.id.cpm_point).visibility = View.GONE
                layout_lock_view.findViewById<TextView>(R.id.cpm_fix_point).visibility = View.GONE
                updateMiningBalloon()
            }
            "EMPTY_SHOP" -> {
                layout_lock_view.findViewById<ImageView>(R.id.img_list).visibility = View.GONE
                layout_lock_view.findViewById<TextView>(R.id.cpm_point).visibility = View.GONE
                mining_now_balloon.visibility = View.GONE
                layout_lock_view.findViewById<TextView>(R.id.cpm_fix_point).visibility = View.GONE
                when(this.screens!![pos].action){
                    "GUIDE" -> {
                        layout_lock_view.findViewById<ImageView>(R.id.img_list).visibility = View.VISIBLE
                        layout_lock_view.findViewById<ImageView>(R.id.img_list).setImageDrawable(getDrawableCompat(R.drawable.ic_shop_detail))
                    }
                    "FACEBOOK" -> {
                        layout_lock_view.findViewById<ImageView>(R.id.img_list).visibility = View.VISIBLE
                        layout_lock_view.findViewById<ImageView>(R.id.img_list).setImageDrawable(getDrawableCompat(R.drawable.ic_facebook_like_white))
                    }
                    "INVITATION" -> {
                        layout_lock_view.findViewById<ImageView>(R.id.img_list).visibility = View.VISIBLE
                        layout_lock_view.findViewById<ImageView>(R.id.img_list).setImageDrawable(getDrawableCompat(R.drawable.ic_shop_detail))
                    }
                }
            }
            "SINGLE_SHOP_LINK" -> {
                layout_lock_view.findViewById<ImageView>(R.id.img_list).visibility = View.VISIBLE
                layout_lock_view.findViewById<ImageView>(R.id.img_list).setImageDrawable(getDrawableCompat(R.drawable.ic_cpc_cpa))
                // Point display and the view-count report are shared with SINGLE_SHOP through
                // updateCpmPoint.
                updateCpmPoint(pos)
            }
            "EVENT_SINGLE_SHOP_LINK" -> {
                layout_lock_view.findViewById<ImageView>(R.id.img_list).visibility = View.VISIBLE
                layout_lock_view.findViewById<ImageView>(R.id.img_list).setImageDrawable(getDrawableCompat(R.drawable.ic_cpc_cpa))
                layout_lock_view.findViewById<TextView>(R.id.cpm_point).visibility = View.GONE
                mining_now_balloon.visibility = View.GONE
                layout_lock_view.findViewById<TextView>(R.id.cpm_fix_point).visibility = View.GONE
            }
            "SINGLE_SHOP" -> {

                layout_lock_view.findViewById<ImageView>(R.id.img_list).visibility = View.VISIBLE
                layout_lock_view.findViewById<ImageView>(R.id.img_list).setImageDrawable(getDrawableCompat(R.drawable.ic_shop_detail))
                updateCpmPoint(pos)
            }
        }
    }

    private fun updateCpmPoint(pos: Int) {
        // Each call also reports a view for the page through requestLastLocation, so every
        // selection of a link or shop page sends one report.
        mining_now_balloon.visibility = View.GONE
        requestLastLocation()
        // A non-minable ad hides both point labels. A minable one shows the fixed label, and the
        // "+N" label when the point is non-zero: point 50 shows "+50", point 0 shows only the
        // fixed label.
        if (!this.screens!![pos].ad.isMinable) {
            layout_lock_view.findViewById<TextView>(R.id.cpm_point).visibility = View.GONE
            layout_lock_view.findViewById<TextView>(R.id.cpm_fix_point).visibility = View.GONE

        } else {
            layout_lock_view.findViewById<ImageView>(R.id.img_list).visibility = View.VISIBLE
            layout_lock_view.findViewById<TextView>(R.id.cpm_fix_point).visibility = View.VISIBLE
            if (this.screens!![pos].ad.point == 0) {
                layout_lock_view.findViewById<TextView>(R.id.cpm_point).visibility = View.GONE
            } else {
                layout_lock_view.findViewById<TextView>(R.id.cpm_point).visibility = View.VISIBLE
                layout_lock_view.findViewById<TextView>(R.id.cpm_point).text = "+" + this.screens!![pos].ad.point.toString()
            }

        }
        // For SINGLE_SHOP, showShopView decides whether the icon shows; when false, the "+N" label
        // is hidden too, even for a minable ad.
        if (this.screens!![pos].screenType == "SINGLE_SHOP") {
            if (this.screens!![pos].ad.showShopView) {
                layout_lock_view.findViewById<ImageView>(R.id.img_list).visibility = View.VISIBLE
            } else{
                layout_lock_view.findViewById<ImageView>(R.id.img_list).visibility = View.GONE
                layout_lock_view.findViewById<TextView>(R.id.cpm_point).visibility = View.GONE

            }
        }
    }

    /**
     * Fills in the time and date labels once, then starts the per-second clock; it runs on every
     * resume.
     */
    private fun updateTimeDisplay() {

        txt_time.text = AppUtils.getCurrentTime()
        txtDateType.text = AppUtils.getCurrentDateType()
        txtMonth.text = AppUtils.getCurrentMonth() + "."
        txtDay.text = AppUtils.getCurrentDay() + "."
        txtDayType.text = AppUtils.getDateDayInEng()
        startClockTimer()
    }

    /* 시계 타이머 주기 */
    @SuppressLint("CheckResult")
    private fun startClockTimer() {
        // Updates only the time label each second; the date labels keep the values set in
        // updateTimeDisplay.
        Observable.interval(1, TimeUnit.SECONDS)
                .compose(this.bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { txt_time.text = AppUtils.getCurrentTime() };
    }

    /* 채굴 풍선 UI Update */
    private fun updateMiningBalloon() {
        // The balloon is always made visible here. Users who already have their first mining point
        // see the short text; others see the bonus text with its last line in bold.
        mining_now_balloon.visibility = View.VISIBLE
        if (AppSessionState.getInstance().userInfo.hasFirstMiningPoint!!)
            mining_now_balloon.text = "지금 채굴!"
        else {
            TextViewHelper.setBoldPartial(mining_now_balloon, "오늘 첫 채굴하면\n최대 1,500 보너스!", "최대 1,500 보너스!")
        }
    }


    /* 채굴 퍼미션 요청하기 */
    private fun requestMiningPermissions() {
        // Asks for storage read/write and camera permissions; when they are granted, the mining
        // candidates screen opens and the shortcut is tracked.
        checkPermissions(listOf(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA
        ), {
            // Permission granted
            startActivity(intentFor<MiningCandidatesActivity>().addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
            AnalyticsTracker.getInstance(this).track("첫화면_채굴바로가기");
            return@checkPermissions
        }, { deniedCollection ->
            if (!deniedCollection.isEmpty()) {
                // Each denied permission is mapped to a display label at the same index. For
                // example, with only the camera denied, the toast text starts with the camera
                // label followed by the warning.
                val permissions = Array(deniedCollection.size) { "" }
                for (i in deniedCollection.indices) {
                    val permission = deniedCollection[i]
                    if (permission == Manifest.permission.READ_EXTERNAL_STORAGE) {
                        permissions[i] = "저장공간 읽기"
                    } else if (permission == Manifest.permission.CAMERA) {
                        permissions[i] = "카메라"
                    } else if (permission == Manifest.permission.WRITE_EXTERNAL_STORAGE) {
                        permissions[i] = "저장공간 쓰기"
                    }
                }
                // Labels are joined with ", " into one warning toast.
                val resultString = permissions.joinToString(", ")
                showToast(resultString + " 권한이 없으면 채굴 기능을 사용할 수 없습니다.", 1, ToastUtils.Type.WARNING)
            } else {
                showToast("Permission denied, but denied collection is empty.", 1, ToastUtils.Type.ERROR)

            }
            return@checkPermissions
        })
    }


    private fun setupPageListener() {
        // Page changes update the arrows, position, the page UI and analytics, in that order.
        if (viewPager != null) {
            viewPager!!.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {}

                override fun onPageSelected(position: Int) {

                    if (this@LockscreenActivity.screens != null) {

                        // Arrows follow the page index: with 3 pages, page 0 shows down only, page
                        // 1 shows both, and page 2 shows up only.
                        when (position) {
                            0 -> {
                                up_swipe_button.visibility = View.INVISIBLE
                                down_swipe_button.visibility = View.VISIBLE
                            }
                            this@LockscreenActivity.screens!!.size - 1 -> {
                                up_swipe_button.visibility = View.VISIBLE
                                down_swipe_button.visibility = View.INVISIBLE
                            }
                            else -> {
                                up_swipe_button.visibility = View.VISIBLE
                                down_swipe_button.visibility = View.VISIBLE
                            }
                        }
                        // position is set before updateScreenUi and the analytics lookup so both
                        // read the newly selected page.
                        this@LockscreenActivity.position = position
                        updateScreenUi(position)
                        // The analytics event is wrapped so that a failure there cannot interrupt
                        // page changes.
                        try {
                            when (this@LockscreenActivity.screens!![this@LockscreenActivity.position].screenType) {
                                "MULTI_SHOPS" -> AnalyticsTracker.getInstance(applicationContext).track("첫화면_CPV다음화면")
                                "SINGLE_TIMEBOX" -> AnalyticsTracker.getInstance(applicationContext).track("첫화면_CPV반짝다음화면")
                                "EVENT_SINGLE_SHOP" -> AnalyticsTracker.getInstance(applicationContext).track("첫화면_첫채굴다음화면")
                                "SINGLE_SHOP_LINK" -> AnalyticsTracker.getInstance(applicationContext).track("첫화면_CPC다음화면")
                                "SINGLE_SHOP" -> AnalyticsTracker.getInstance(applicationContext).track("첫화면_CPM다음화면")
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }

                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            })
        }
    }

    /**
     * Holds the activity so each error branch can reach its views, the Glide request manager and
     * fetchLocationAndAds.
     */
    class ErrorHandler(private val activity: LockscreenActivity) : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            when (t) {
                is SocketTimeoutException,
                is ConnectException,
                is UnknownHostException -> {
                    // LENGTH_INDEFINITE keeps the message on screen until the user presses retry.
                    Snackbar
                            .make(activity.findViewById<LockView>(ViewIds.layout_lock_view), "네트워크 연결을 확인해주세요", Snackbar.LENGTH_INDEFINITE)
                            .setAction("재시도") { activity.fetchLocationAndAds() }
                            .show()
                }
                is HttpException -> {
                    val errorMessage = AppUtils.getErrorMessage(t.response()!!.errorBody()!!)!!

                    // The parsed error-body message, not the HTTP status code, selects intro mode.
                    if (errorMessage == "UNAUTHORIZED") {
                        // Not authorized: hide the ad pager and fall back to the intro screen
                        if (activity.pagerAdapter != null) {
                            activity.findViewById<VerticalViewPager>(ViewIds.viewPager).removeAllViews()
                            activity.findViewById<VerticalViewPager>(ViewIds.viewPager).visibility = View.GONE
                            activity.findViewById<TextView>(ViewIds.mining_now_balloon).visibility = View.GONE
                            activity.findViewById<ImageButton>(ViewIds.up_swipe_button).visibility = View.INVISIBLE
                            activity.findViewById<ImageButton>(ViewIds.down_swipe_button).visibility = View.INVISIBLE
                        }
                        activity.findViewById<LockView>(ViewIds.layout_lock_view).findViewById<ImageView>(R.id.img_list).setImageResource(R.drawable.first_start_img)
                        activity.glideRequestManager!!.load(R.drawable.lockscreen_default).apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL)).into(activity.findViewById<ImageView>(ViewIds.main_lock_screen_bg))
                        activity.introMode = true
                    } else {
                        val snackbar = Snackbar
                                .make(activity.findViewById<LockView>(ViewIds.layout_lock_view), "알 수 없는 오류가 발생했습니다.", Snackbar.LENGTH_INDEFINITE)
                        // Dismissing first clears the current message before a new fetch starts, so a
                        // repeat failure can show its own snackbar.
                        snackbar.setAction("재시도") {
                            snackbar.dismiss()
                            activity.fetchLocationAndAds()
                        }
                        snackbar.show()
                    }
                }
                else -> {
                    val snackbar = Snackbar
                            .make(activity.findViewById<LockView>(ViewIds.layout_lock_view), "알 수 없는 오류가 발생했습니다.", Snackbar.LENGTH_INDEFINITE)
                    snackbar.setAction("재시도") {
                        snackbar.dismiss()
                        activity.fetchLocationAndAds()
                    }
                    snackbar.show()
                }
            }
            // Runs after every branch, so any failure hides the recommendation panel and main button.
            activity.findViewById<LinearLayout>(ViewIds.ll_recommandation_more).visibility = View.GONE
            activity.findViewById<AppCompatImageButton>(ViewIds.main_button).visibility = View.GONE

            Log.e(activity.tag, t.localizedMessage ?: t.toString())
        }
    }
}
