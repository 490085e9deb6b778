/*
 * Hosts the main screen: a ViewPager bound to a TabLayout whose tabs 0 to 4 get icons, plus a
 * centre button that opens the mining flow. Each page change repaints every tab icon so only the
 * selected one shows its active drawable. The fifth tab's icon also reflects the account state and
 * unread notices, questions and events read from UserSession and AppPreferences.
 * currentTabPosition records the last selected page and is read by moreTabRefresh and onResume.
 * AppSessionState.currentTab lets another screen request the second page on resume, and an
 * EventBus subscription jumps to the fourth.
 */
package kr.jalvavia.flier_customer_android.views.activities

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.media.MediaPlayer
import android.os.Bundle
import androidx.viewpager.widget.ViewPager
import kotlinx.android.synthetic.main.activity_main.*
import kr.jalvavia.flier_customer_android.R
import kr.jalvavia.flier_customer_android.UserSession
import kr.jalvavia.flier_customer_android.adapters.MainPagerAdapter
import kr.jalvavia.flier_customer_android.animations.DepthPageTransformer
import kr.jalvavia.flier_customer_android.store.AppSessionState
import kr.jalvavia.flier_customer_android.utils.AnalyticsTracker
import kr.jalvavia.flier_customer_android.utils.AppPreferences
import kr.jalvavia.flier_customer_android.utils.DoubleBackPressHandler
import kr.jalvavia.flier_customer_android.utils.EventBus
import kr.jalvavia.flier_customer_android.utils.LocationProvider
import kr.jalvavia.flier_customer_android.utils.ToastUtils

@SuppressLint("CheckResult")
class MainActivity : BaseActivity() {

    /**
     * Set on the first tap of the mining button so later taps are ignored. It is cleared in
     * onResume and when permissions are refused, so the button works again once the user is back.
     */
    private var miningStarted = false
    /**
     * Last page reported by onPageSelected. It starts at 0, the page shown first, and decides
     * whether the more tab gets its active or inactive icon.
     */
    private var currentTabPosition = 0

    private val pagerAdapter: MainPagerAdapter by lazy {
        MainPagerAdapter(supportFragmentManager)
    }

    /**
     * Created on first use, which is the first mining tap, and released in onDestroy.
     */
    private val mediaPlayer: MediaPlayer by lazy {
        MediaPlayer.create(this, R.raw.btn_main_bottom_tab_mining)
    }

    private val exitHandler: DoubleBackPressHandler by lazy {
        // Back presses go through this handler with a 2500 ms interval. It is given a toast
        // callback for the exit hint and a callback that finishes the activity with its
        // transition.
        DoubleBackPressHandler(
                interval = 2500L,
                onPressedOnce = {
                    showToast(getString(R.string.exit_text), 0)
                },
                onPressedTwice = {
                    supportFinishAfterTransition()
                }
        )
    }

    companion object {
        val TAG = MainActivity::class.java.simpleName
    }

    override fun onBackPressed() {
        // The default back behaviour is not called. The activity only finishes through the
        // handler's onBackPressed callback.
        exitHandler.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_main)

        viewPager.run {
            adapter = pagerAdapter
            // Keeping as many offscreen pages as the adapter has items means no page is torn down
            // while swiping, so every fragment stays alive to receive the activity results
            // forwarded below.
            offscreenPageLimit = pagerAdapter.count
            setPageTransformer(true, DepthPageTransformer())
            addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override
                fun onPageScrollStateChanged(state: Int) {
                }

                override
                fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                }

                override
                fun onPageSelected(position: Int) {
                    // All icons are first reset to their inactive drawables, then the when below
                    // swaps in the active one for the selected position. For example, selecting 3
                    // leaves tabs 0 to 2 and tab 4 inactive and gives tab 3 its selected history
                    // icon.
                    tabLayout.run {
                        getTabAt(0)?.setIcon(R.drawable.map_ico)
                        getTabAt(1)?.setIcon(R.drawable.shop_list_ico)
                        getTabAt(2)?.setIcon(R.drawable.ic_c_black)
                        getTabAt(3)?.setIcon(R.drawable.ic_history_unselected)
                        try {
                            // The plain more icon needs a user with an account and no new notice,
                            // Q&A feedback or event; any one of those switches it to the _p
                            // variant. A null user makes !! throw, and the catch also falls back
                            // to the _p variant.
                            if (UserSession.user!!.hasAccount && !AppPreferences.hasNewNotice && !AppPreferences.hasNewQuestionAndAnswerFeedback && !AppPreferences.hasNewEvent) {
                                getTabAt(4)?.setIcon(R.drawable.more_ico)
                            } else {
                                getTabAt(4)?.setIcon(R.drawable.more_ico_p)
                            }
                        } catch (e: NullPointerException) {
                            e.printStackTrace()
                            tabLayout.getTabAt(4)?.setIcon(R.drawable.more_ico_p)
                        }
                    }
                    when (position) {
                        0 -> {
                            tabLayout.getTabAt(0)?.setIcon(R.drawable.map_ico_a)
                        }
                        1 -> {
                            tabLayout.getTabAt(1)?.setIcon(R.drawable.shop_list_ico_a)
                        }
                        2 -> {
                            tabLayout.getTabAt(2)?.setIcon(R.drawable.ic_c)
                        }
                        3 -> {
                            tabLayout.getTabAt(3)?.setIcon(R.drawable.ic_history_selected)
                        }
                        4 -> {
                            try {
                                // Same rule as for the inactive icon, but using the active
                                // variants because this tab is now the selected one.
                                if (UserSession.user!!.hasAccount && !AppPreferences.hasNewNotice && !AppPreferences.hasNewQuestionAndAnswerFeedback && !AppPreferences.hasNewEvent) {
                                    tabLayout.getTabAt(4)?.setIcon(R.drawable.more_ico_a)
                                } else {
                                    tabLayout.getTabAt(4)?.setIcon(R.drawable.more_ico_a_p)
                                }
                            } catch (e: NullPointerException) {
                                e.printStackTrace()
                                tabLayout.getTabAt(4)?.setIcon(R.drawable.more_ico_a_p)
                            }
                        }
                    }
                    // Stored after repainting, so moreTabRefresh and onResume see the newly
                    // selected page.
                    currentTabPosition = position
                }
            })
        }

        tabLayout.run {
            // The tabs are created from the adapter by this call, so the icons can only be set
            // after it.
            setupWithViewPager(viewPager)
            getTabAt(0)?.setIcon(R.drawable.map_ico_a)
            getTabAt(1)?.setIcon(R.drawable.shop_list_ico)
            getTabAt(2)?.setIcon(R.drawable.ic_c_black)
            getTabAt(3)?.setIcon(R.drawable.ic_history_unselected)
            try {
                // A missing user is treated like a user with an account here
                if ((UserSession.user == null || UserSession.user!!.hasAccount) && !AppPreferences.hasNewNotice && !AppPreferences.hasNewQuestionAndAnswerFeedback && !AppPreferences.hasNewEvent) {
                    // On top of the account and unread rule, the recorded page picks between the
                    // active and inactive forms of the more icon.
                    if (currentTabPosition == 4) {
                        getTabAt(4)?.setIcon(R.drawable.more_ico_a)
                    } else {
                        getTabAt(4)?.setIcon(R.drawable.more_ico)
                    }
                } else {
                    if (currentTabPosition == 4) {
                        getTabAt(4)?.setIcon(R.drawable.more_ico_a_p)
                    } else {
                        getTabAt(4)?.setIcon(R.drawable.more_ico_p)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                tabLayout.getTabAt(4)?.setIcon(R.drawable.more_ico_p)
            }
        }

        // Plays the tab sound and asks for permissions only once per attempt. The miningStarted
        // guard blocks double launches until it is reset.
        mining_center_button.setOnClickListener {
            if (miningStarted) {
                return@setOnClickListener
            }

            miningStarted = true
            mediaPlayer.start()
            requestMiningPermissions()
        }

        AppPreferences.shouldShowPermissionNoticePopup  = false

        // A bus message with id 1016 is tied to this activity. Changing the page this way also
        // fires onPageSelected, so the tab icons follow.
        EventBus.subscribe(1016, this) {
            viewPager.run {
                setCurrentItem(3, false)

            }
        }

        // The shop list tab's first page (EventBus 1012), kept until the tab fetches for itself.
        LocationProvider.getInstance().getBestAccuraryLocation(this, NearbyAdvertisementLoader)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Results are forwarded to every fragment the adapter holds, whichever page started the
        // request, so each fragment has to check requestCode itself.
        pagerAdapter.fragments.forEach {
            it.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Updates the icon of the "more" tab from the account state, unread items and the selected tab.
     */
    fun moreTabRefresh() {
        // A null user makes !! throw. The catch then shows the _p icon whatever page is selected,
        // unlike onCreate, which treats a missing user as having an account.
        try {
            if (UserSession.user!!.hasAccount && !AppPreferences.hasNewNotice && !AppPreferences.hasNewQuestionAndAnswerFeedback && !AppPreferences.hasNewEvent) {
                if (currentTabPosition == 4) {
                    tabLayout.getTabAt(4)?.setIcon(R.drawable.more_ico_a)
                } else {
                    tabLayout.getTabAt(4)?.setIcon(R.drawable.more_ico)
                }
            } else {
                if (currentTabPosition == 4) {
                    tabLayout.getTabAt(4)?.setIcon(R.drawable.more_ico_a_p)
                } else {
                    tabLayout.getTabAt(4)?.setIcon(R.drawable.more_ico_p)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            tabLayout.getTabAt(4)?.setIcon(R.drawable.more_ico_p)
        }
    }

    private fun requestMiningPermissions() {
        // The three permissions are requested together. On success the tap is logged to analytics
        // and the mining candidates screen opens with a fade in and fade out.
        checkPermissions(
                permissions = listOf(
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA
                ),
                onGranted = {
                    AnalyticsTracker.getInstance(this@MainActivity).track("메인지도 채굴버튼 클릭")
                    startActivity(
                            Intent(this, MiningCandidatesActivity::class.java)
                    )
                    overridePendingTransition(
                            android.R.anim.fade_in,
                            android.R.anim.fade_out
                    )
                },
                onDenied = {
                    miningStarted = false
                    var _permissions = Array(it.size) { "" }
                    it.forEachIndexed { index, value ->
                        when (value) {
                            // Each permission in the list passed to onFailed is mapped to a Korean
                            // label at the same index. For example, a list of CAMERA and
                            // WRITE_EXTERNAL_STORAGE gives two labels, joined by a comma at the
                            // start of the toast. miningStarted is cleared beforehand so the
                            // button can be tapped again.
                            Manifest.permission.READ_EXTERNAL_STORAGE -> {
                                _permissions[index] = "저장공간 읽기"
                            }
                            Manifest.permission.WRITE_EXTERNAL_STORAGE -> {
                                _permissions[index] = "저장공간 쓰기"
                            }
                            Manifest.permission.CAMERA -> {
                                _permissions[index] = "카메라"
                            }
                        }
                    }
                    if (it.isNotEmpty()) {
                        ToastUtils.showToast(this@MainActivity, "${_permissions.joinToString(", ")} 권한이 없으면 채굴 기능을 사용할 수 없습니다.")
                    } else {
                        ToastUtils.showToast(this@MainActivity, "Permission denied, but denied collection is empty.")
                    }
                }
        )
    }

    override fun onDestroy() {
        // Frees the player's native resources before the activity goes away.
        mediaPlayer.release()
        // Resets the shared tab request so a later main screen starts with no pending switch to
        // the second page.
        AppSessionState.getInstance().currentTab = 0
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        miningStarted = false
        // Another screen can set AppSessionState.currentTab to 1 to request the second page. The
        // request is honoured once, with animation, and then reset to 0. If the pager is already
        // on page 1, the request is left set.
        if (currentTabPosition != 1) {
            if (AppSessionState.getInstance().currentTab == 1) {
                viewPager.setCurrentItem(1, true)
                AppSessionState.getInstance().currentTab = 0
            }
        }
    }

}
