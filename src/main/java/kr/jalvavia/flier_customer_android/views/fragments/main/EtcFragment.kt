/*
 * Drives the tab that shows the user's name, points, account status, app version and badges for
 * new notices, Q&A feedback and events, and sends taps on its rows to other screens. Setup that
 * needs the inflated view runs once in onViewCreated. onResume refreshes everything from
 * UserSession and AppPreferences, starts a notice fetch and registers the fragment as a preference
 * listener. onPause removes that listener, so badge flags written while the tab is visible update
 * it live. Logout asks the server first and, on success or HTTP 401, clears local state and
 * restarts at IntroActivity in a fresh task.
 */
package kr.jalvavia.flier_customer_android.views.fragments.main

import android.annotation.SuppressLint
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.fragment_etc.*

import kr.jalvavia.flier_customer_android.R
import kr.jalvavia.flier_customer_android.UserSession
import kr.jalvavia.flier_customer_android.api.ApiManager
import kr.jalvavia.flier_customer_android.models.Notice
import kr.jalvavia.flier_customer_android.models.UserInfo
import kr.jalvavia.flier_customer_android.screens.BaseFragment
import kr.jalvavia.flier_customer_android.store.NoticeStore
import kr.jalvavia.flier_customer_android.utils.AnalyticsTracker
import kr.jalvavia.flier_customer_android.utils.AppPreferences
import kr.jalvavia.flier_customer_android.utils.AppUtils
import kr.jalvavia.flier_customer_android.utils.EventBus
import kr.jalvavia.flier_customer_android.utils.ToastUtils
import kr.jalvavia.flier_customer_android.views.activities.CustomerCenterActivity
import kr.jalvavia.flier_customer_android.views.activities.EventListActivity
import kr.jalvavia.flier_customer_android.views.activities.IntroActivity
import kr.jalvavia.flier_customer_android.views.activities.LockScreenAlarmSettingActivity
import kr.jalvavia.flier_customer_android.views.activities.MainActivity
import kr.jalvavia.flier_customer_android.views.activities.MyGoldActivity
import kr.jalvavia.flier_customer_android.views.activities.MyInfoActivity
import kr.jalvavia.flier_customer_android.views.activities.NoticeActivity
import kr.jalvavia.flier_customer_android.views.activities.StampDetailActivity
import kr.jalvavia.flier_customer_android.views.activities.TermsOfUseActivity
import kr.jalvavia.flier_customer_android.views.activities.VisitHistoryShareActivity
import kr.jalvavia.flier_customer_android.views.activities.WithdrawalsRequestActivity
import kr.jalvavia.flier_customer_android.views.activities.ZeroGoHowToUseActivity
import kr.jalvavia.flier_customer_android.views.dialog.CommonDialog

import retrofit2.HttpException

class EtcFragment : BaseFragment(), SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Built on first tap and then reused, so every later tap shows the same dialog instance.
     * Touching dialogCallBack inside apply initializes that lazy value here.
     */
    private val giftShopDialog: CommonDialog by lazy {
        CommonDialog().newInstance(R.layout.dialog_gift_shop_beta_service_stopped, false)
            .apply {
                setOnDialogCallBack(dialogCallBack)
            }
    }

    /**
     * The positive button dismisses giftShopDialog. The callback reads giftShopDialog only when
     * the dialog layout is created, after that lazy value is set, so the two lazy values never
     * initialize each other in a loop.
     */
    private val dialogCallBack: CommonDialog.CallBack by lazy {
        object : CommonDialog.CallBack {
            @SuppressLint("SetTextI18n")
            override fun onDialogCancel(layout: View?) {

            }

            override fun onDialogCreated(layout: View?) {
                layout?.findViewById<View>(R.id.button_positive)?.setOnClickListener { giftShopDialog.dismiss() }
            }

        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreate(savedInstanceState)
        return inflater.inflate(R.layout.fragment_etc, container, false)
    }

    /**
     * Delivered only between onResume and onPause, and keys other than these two are ignored. A
     * change to has_new_notice passes true instead of rereading the flag. loadNotices follows its
     * own write with initNoticeIcon(!isEquals), so after a fetch the badge ends in the stored
     * state.
     */
    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
        when (key) {
            "has_new_qna_feedback" -> {
                updateQnaBadge()
            }
            "has_new_notice" -> {
                initNoticeIcon(true)
            }
        }
    }

    /**
     * Runs on every return to the tab and reads current session and preference values, so changes
     * made on other screens appear here. The host must be MainActivity, because the cast result is
     * forced with !! and throws otherwise.
     */
    override fun onResume() {
        super.onResume()
        updateUserInfo()
        loadNotices()
        updateQnaBadge()
        updateEventIcon()
        initNoticeIcon()
        updateAccountView(UserSession.user)

        AppPreferences.applicationPreferences.registerOnSharedPreferenceChangeListener(this)

        (activity as? MainActivity)!!.moreTabRefresh()
    }

    /**
     * Pairs with the registration in onResume, so preference callbacks never reach a paused
     * fragment.
     */
    override fun onPause() {
        super.onPause()
        AppPreferences.applicationPreferences.unregisterOnSharedPreferenceChangeListener(this)
    }

    /**
     * The synthetic view references are usable only after inflation in onCreateView, so view setup
     * belongs here.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupDrawables()
        setupClickListeners()
        updateAppVersion()
    }

    /**
     * Puts the edit icon right of the name unit and the warning icon left of the create-account
     * hint.
     */
    private fun setupDrawables() {
        textView_user_name_unit.setCompoundDrawablesWithIntrinsicBounds(null, null, AppUtils.getDrawableCompat(
            getContextResolved(),
            R.drawable.ic_name_modify
        ), null)
        textView_recommend_create_account.setCompoundDrawablesWithIntrinsicBounds(AppUtils.getDrawableCompat(
            getContextResolved(), R.drawable.ic_warring_m
        ), null, null, null)
        imageView_my_gold_in_drawer.setImageDrawable(AppUtils.getDrawableCompat(getContextResolved(), R.drawable.ic_gold_24dp))
    }

    /**
     * Errors go to ThrowableLogger, which only prints them, so a failed fetch leaves the badge as
     * it was.
     */
    @SuppressLint("CheckResult")
    private fun loadNotices() {
        ApiManager.apiService.getNoticeList()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result: List<Notice> ->
                NoticeStore.setNewest(result)
                // Any difference between NoticeStore.lastAll and the fetched list, as judged by
                // Notice.isEquals, counts as new notices. That result is stored and shown.
                val lastAll = NoticeStore.getLastAll()
                val isEquals = Notice.isEquals(lastAll, result)

                AppPreferences.hasNewNotice = !isEquals
                initNoticeIcon(!isEquals)
            }, ThrowableLogger)
    }

    /**
     * Several views share one listener so that any of them opens the same screen. This must run
     * after the view exists, because every target is a synthetic view reference.
     */
    private fun setupClickListeners() {
        // 마이골드 및 포인트
        val goMyWalletListener = View.OnClickListener { view ->
            val intent = Intent(getContextResolved(), MyGoldActivity::class.java)
            startActivity(intent)
        }
        // The wallet label, gold icon and point count all open MyGoldActivity.
        arrayOf(
            textView_my_wallet_label,
            imageView_my_gold_in_drawer,
            obtain_point
        ).forEach { it.setOnClickListener(goMyWalletListener) }

        // 내 정보
        setupMyInfoClicks()

        // 잠금화면 알림 설정
        tv_lockscreen_alarm_setting.setOnClickListener {
            val intent = Intent(getContextResolved(), LockScreenAlarmSettingActivity::class.java)
            startActivity(intent)
        }

        // 이벤트
        tv_event.setOnClickListener {
            val intent = Intent(getContextResolved(), EventListActivity::class.java)
            startActivity(intent)
        }

        // 스탬프 적립카드
        imageView_stamp_event.setOnClickListener {
            val intent = Intent(getContextResolved(), StampDetailActivity::class.java)
            startActivity(intent)
        }

        // 출금하기
        tv_request_withdrawal.setOnClickListener {
            val intent = Intent(getContextResolved(), WithdrawalsRequestActivity::class.java)
            startActivity(intent)
        }

        // 공지사항
        tv_notice.setOnClickListener {
            val intent = Intent(getContextResolved(), NoticeActivity::class.java)
            startActivity(intent)
        }

        // 고객센터
        tv_customer_center.setOnClickListener {
            val intent = Intent(getContextResolved(), CustomerCenterActivity::class.java)
            startActivity(intent)
        }

        // 도움말
        tv_zerogo_guide.setOnClickListener {
            val intent = Intent(getContextResolved(), ZeroGoHowToUseActivity::class.java)
            startActivity(intent)
        }

        // 친구 추천
        ll_invite_friend.setOnClickListener {
            val intent = Intent(getContextResolved(), VisitHistoryShareActivity::class.java)
            startActivity(intent)
        }

        // 앱 업데이트
        imageButton_update.setOnClickListener {
            val intent = AppUtils.getIntentGooglePlayAppDetail()
            startActivity(intent)
        }

        // 기프트샵 서비스 중단 다이얼로그
        val checkMyGiftshopListener = View.OnClickListener { view ->

            giftShopDialog.showSafely(view.getContext(), "GiftShopServiceStoppedDialog")

        }
        // Both gift shop views show only the lazily built dialog, under the tag
        // GiftShopServiceStoppedDialog.
        arrayOf(
            textView_gift_shop,
            imageView_gift_shop_beta_label
        ).forEach{ it.setOnClickListener(checkMyGiftshopListener) }

        // 이용약관
        tv_term_of_use.setOnClickListener {
            val intent = Intent(getContextResolved(), TermsOfUseActivity::class.java)
            startActivity(intent)
        }

        // 이벤트 구독

        // 수취 적립 정보(유저 정보)
        EventBus.subscribe(1011, this, { obj: Any ->
            (obj as? UserInfo)?.let {
                // Events posted under key 1011 update the point text only when the payload is a
                // UserInfo, and the safe cast drops any other type. The formatting matches
                // updateUserInfo.
                obtain_point.text = AppUtils.cntFormat.format(it.point)
            }
        })
    }

    /**
     * Defaults to the session user, and a null user leaves every view unchanged. A null or empty
     * name falls back to a fixed label. When hasAccount is false, the account views are left as
     * they are, and updateAccountView handles that case.
     */
    private fun updateUserInfo(user: UserInfo? = UserSession.user) {
        if (user == null)
            return

        // 이름
        if (user.name != null && user.name != "")
            my_info_name.text = user.name
        else
            my_info_name.text = "회원"

        // 포인트
        obtain_point.text = AppUtils.cntFormat.format(user.point)

        if (user.hasAccount) {
            textView_account.let {
                it.visibility = View.VISIBLE
                it.text = user.email
            }
            textView_recommend_create_account.visibility = View.GONE
        }

        // The flag is nullable, and only true shows the group. False and null both hide it.
        group_gift_shop.visibility = if (user.canUsedGiftshop == true) View.VISIBLE else View.GONE
    }

    private fun updateAppVersion() {
        // 설치된 앱의 버전 이름
        app_version_name.text = "1.5.0"

        // A nonblank stored versionName replaces the default label text.
        val latest = AppPreferences.latestVersion
        if (!latest.versionName.isBlank())
            app_version_name.text = latest.versionName

        // 103: 설치된 앱의 버전 코드
        if (latest.versionCode > 103) {
            // A stored latest code above 103 means an update exists. For example, 104 shows the
            // update button and hides the newest label, while 103 or less does the reverse.
            app_version_is_newest.visibility = View.GONE
            imageButton_update.visibility = View.VISIBLE
        } else {
            app_version_is_newest.visibility = View.VISIBLE
            imageButton_update.visibility = View.GONE
        }
    }

    /**
     * The name, name unit, account text and create-account hint all open MyInfoActivity.
     */
    private fun setupMyInfoClicks() {
        val detailsListener = View.OnClickListener {
            val intent = Intent(getContextResolved(), MyInfoActivity::class.java)
            startActivity(intent)
        }

        arrayOf(
            my_info_name,
            textView_user_name_unit,
            textView_account,
            textView_recommend_create_account
        ).forEach { it.setOnClickListener(detailsListener) }
    }

    /**
     * Called with no argument, this reads the stored flag. Given an argument, it uses that value
     * and does not store it.
     */
    fun initNoticeIcon(hasNewNotice: Boolean = AppPreferences.hasNewNotice) {
        if (hasNewNotice)
            ic_new_notice_badge.visibility = View.VISIBLE
        else
            ic_new_notice_badge.visibility = View.GONE
    }

    /**
     * Local state is cleared only when the server accepts the logout or answers 401. Any other
     * error keeps the session and only shows a failure toast.
     */
    @SuppressLint("CheckResult")
    fun logout(force: Boolean = false) {
        // Shared by the success and 401 paths. The resets sit in a try block, so a failure there
        // is printed and the restart still runs. CLEAR_TASK combined with NEW_TASK starts
        // IntroActivity in a fresh task and drops every existing activity.
        val handleLogoutOutput: () -> Unit = {
            try {
                UserSession.invalidate()
                AppPreferences.isClickedTodayEventPopup = false
                AppPreferences.isMarketingAgree = false
                AppPreferences.setLogoutTime(AppUtils.getCurrentDate(0))
                ToastUtils.showToast(getContextResolved(), "정상적으로 로그아웃 되었습니다")

                AppPreferences.userName = ""
                AppPreferences.shouldShowPermissionNoticePopup = true
            } catch (e: Exception) {
                e.printStackTrace()
            }

            val intent = Intent(getContextResolved(), IntroActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
            activity?.finish()
        }

        ApiManager.apiService.logout()
            .compose(bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                AnalyticsTracker.getInstance(activity).track("로그아웃 완료(정상)")
                handleLogoutOutput()
            }, { e ->
                if (e is HttpException && e.code() == 401) {
                    AnalyticsTracker.getInstance(activity).track("로그아웃 완료(세션만료)")
                    handleLogoutOutput()
                } else {
                    AnalyticsTracker.getInstance(activity).track("로그아웃 실패")
                    ToastUtils.showToast(getContextResolved(), "로그아웃 실패")

                    // With force, the app goes to the intro screen even after a failed call, but
                    // UserSession and the preferences are left untouched.
                    if (force) {
                        val intent = Intent(getContextResolved(), IntroActivity::class.java)
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        startActivity(intent)
                        activity?.supportFinishAfterTransition()
                    }
                    e.printStackTrace()
                }
            })
    }

    /**
     * A null user changes nothing. Without an account, the hint is hidden and textView_account
     * gets a fixed label, but its visibility is not changed here.
     */
    @SuppressLint("SetTextI18n")
    private fun updateAccountView(user: UserInfo?) {
        user?.let {
            if (user.hasAccount) {
                textView_account.let {
                    it.visibility = View.VISIBLE
                    it.text = user.email
                }
                textView_recommend_create_account.visibility = View.GONE
            } else {
                textView_recommend_create_account.visibility = View.GONE
                textView_account.text = "카카오 계정으로 이용 중"
            }
        }
    }

    /**
     * Also called from the preference listener whenever has_new_qna_feedback changes.
     */
    private fun updateQnaBadge() {
        if (AppPreferences.hasNewQuestionAndAnswerFeedback)
            ic_new_badge.visibility = View.VISIBLE
        else
            ic_new_badge.visibility = View.GONE
    }

    /**
     * The top drawable switches to the new-event icon while the stored flag is set. It refreshes
     * only on resume, because the preference listener ignores that key.
     */
    private fun updateEventIcon() {
        tv_event.setCompoundDrawablesWithIntrinsicBounds(null, AppUtils.getDrawableCompat(getContextResolved(),
            if (AppPreferences.hasNewEvent) R.drawable.event_icon_new else R.drawable.event_icon), null, null)
    }
}
