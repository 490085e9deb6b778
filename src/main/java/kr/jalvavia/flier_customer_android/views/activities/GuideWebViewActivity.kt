/*
 * Shows a ten-page guide in a ViewPager that advances on its own, ending on a page with
 * invite-code share buttons. The activity builds the fragment array once and gives the same
 * instances to the pager adapter. Page-change callbacks update the page counter, the navigation
 * bar color and the auto-scroll timer. A background session check stores its result in
 * sessionActive; the share page reads it when its view is created, and the callback also pushes it
 * to that page if the page is already visible. Auto-scroll is one delayed Runnable on a Handler:
 * it is restarted when the pager goes idle and stopped on drag, pause or back press.
 */
package kr.jalvavia.flier_customer_android.views.activities

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.Locale

import kotlinx.android.synthetic.main.activity_guide_webview.*

import kr.jalvavia.flier_customer_android.R
import kr.jalvavia.flier_customer_android.UserSession
import kr.jalvavia.flier_customer_android.api.ApiManager
import kr.jalvavia.flier_customer_android.utils.ShareUtils

class GuideWebViewActivity : BaseActivity(), ViewPager.OnPageChangeListener {

    /**
     * Null until hasSession completes, then true on success and false on any error; the share page
     * treats null the same as false.
     */
    private var sessionActive: Boolean? = null
    /**
     * Lazy, so the fragments are created on first access; the adapter, the color callbacks and
     * onSessionChecked all index this one array.
     */
    private val guidePages: Array<GuideFragment> by lazy { GuideFragment.toArray() }

    @SuppressLint("CheckResult")
    private fun setupPager() {
        setupListeners()

        viewPager.adapter = GuidePagerAdapter(supportFragmentManager)
        viewPager.offscreenPageLimit = 3

        // Updates the share page only when it is currently visible; otherwise its onViewCreated
        // reads sessionActive later, so both paths end in the same state.
        val onSessionChecked: (Boolean) -> Unit = { visible ->
            val fragment = supportFragmentManager.fragments.firstOrNull { it is GuideFragment.GuideShareFragment && it.isVisible } ?: guidePages.last()
            if (fragment.isVisible && fragment is GuideFragment.GuideShareFragment) {

                fragment.setShareLayoutVisibility(visible)
            }
        }

        // Runs on an io thread and delivers on the main thread, so the callbacks may touch views;
        // bindToLifecycle ends the subscription with the activity lifecycle. Any error, including
        // a network failure, counts as no session.
        ApiManager.apiService.hasSession()
            .compose(this.bindToLifecycle())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({
                sessionActive = true
                onSessionChecked(true)
            }, {
                sessionActive = false
                onSessionChecked(false)
            })
    }

    private fun setupListeners() {
        imageButton_close.setOnClickListener {
            finish()
        }

        viewPager?.addOnPageChangeListener(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_guide_webview)

        setupPager()

        // onPageSelected does not fire for the initial page, so the first page's color is applied
        // here; the setter needs API 21.
        if (Build.VERSION.SDK_INT >= 21 && guidePages.isNotEmpty()) {
            window?.navigationBarColor = guidePages[0].bottomNavigationColor
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        when (keyCode) {
            // Back turns auto-scroll off for the rest of the activity's life, since nothing sets
            // it true again. It then steps one page back, for example index 2 to 1, and closes
            // only from the first page. Returning true keeps the default back handling from also
            // finishing the activity.
            KeyEvent.KEYCODE_BACK -> {
                viewPager?.apply {
                    if (autoScrollEnabled) {
                        autoScrollEnabled = false
                    }

                    if (currentItem > 0) {
                        currentItem -= 1
                    } else {
                        finish()
                    }
                }
                return true
            }
            else -> {
                return super.onKeyDown(keyCode, event)
            }
        }
    }

    /**
     * The runnable does not repost itself: the next step is scheduled here each time the pager
     * returns to idle, whether the scroll came from the timer or the user. Dragging cancels the
     * pending step, and SETTLING is ignored.
     */
    override fun onPageScrollStateChanged(state: Int) {
        if (autoScrollEnabled) {
            when (state) {
                ViewPager.SCROLL_STATE_IDLE -> {
                    startAutoScroll()
                }
                ViewPager.SCROLL_STATE_DRAGGING -> {
                    stopAutoScroll()
                }
            }
        }
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        // Runs on every scroll frame and shows a 1-based position, so index 0 of ten pages reads
        // "1/10"; if there is no adapter, the array size is used.
        textView_page_counter.text = String.format(Locale.getDefault(), "%d/%d", position + 1, viewPager.adapter?.count ?: guidePages.size)
    }

    override fun onPageSelected(position: Int) {
        // The bounds check keeps a position past the array from throwing.
        if (guidePages.size > position) {
            if (Build.VERSION.SDK_INT >= 21) {
                window?.navigationBarColor = guidePages[position].bottomNavigationColor
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Stops the timer so that no page step fires while the activity is in the background.
        stopAutoScroll()
    }

    override fun onResume() {
        super.onResume()
        // Also starts the first timer after onCreate, because onResume always follows it.
        startAutoScroll()
    }

    /**
     * Returns the prebuilt instances instead of creating new fragments, so the references held in
     * guidePages are the ones that get shown.
     */
    private inner class GuidePagerAdapter constructor(fm: FragmentManager) : FragmentPagerAdapter(fm) {
        override fun getCount(): Int {
            return guidePages.size
        }

        override fun getItem(position: Int): GuideFragment {
            return guidePages[position]
        }
    }

    open class GuideFragment : Fragment() {

        companion object {
            /**
             * The array order is the page order, and GuideShareFragment must stay last because
             * onSessionChecked looks it up with last().
             */
            fun toArray(): Array<GuideFragment> {
                return arrayOf(GuidePage1Fragment(), GuidePage2Fragment(),
                        GuidePage3Fragment(), GuidePage4Fragment(),
                        GuidePage5Fragment(), GuidePage6Fragment(),
                        GuidePage7Fragment(), GuidePage8Fragment(),
                        GuidePage9Fragment(), GuideShareFragment())
            }
        }

        var imageView: ImageView? = null
        /**
         * The default yellow; each subclass sets its own value in init, and the activity applies
         * it to the navigation bar when that page is selected.
         */
        var bottomNavigationColor = Color.rgb(254, 216, 9)

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
            // Assigns imageView before returning, so a subclass can call super and then set its
            // drawable on it.
            val view = inflater.inflate(R.layout.fragment_guide, container, false) ?: return super.onCreateView(inflater, container, savedInstanceState)

            imageView = view.findViewById(R.id.imageView)

            return view
        }

        class GuidePage1Fragment : GuideFragment() {

            init {
                bottomNavigationColor = Color.rgb(254, 216, 9)
            }

            override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
                // Returns null when the base class produced no view, which skips the image
                // assignment.
                val view = super.onCreateView(inflater, container, savedInstanceState) ?: return null

                imageView?.setImageResource(R.drawable.guide_01)

                return view
            }

        }

        class GuidePage2Fragment : GuideFragment() {

            init {
                bottomNavigationColor = Color.rgb(255, 255, 255)
            }

            override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
                val view = super.onCreateView(inflater, container, savedInstanceState) ?: return null

                imageView?.setImageResource(R.drawable.guide_02)

                return view
            }
        }

        class GuidePage3Fragment : GuideFragment() {

            init {
                bottomNavigationColor = Color.rgb(255, 255, 255)
            }

            override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
                val view = super.onCreateView(inflater, container, savedInstanceState) ?: return null

                imageView?.setImageResource(R.drawable.guide_03)

                return view
            }
        }

        class GuidePage4Fragment : GuideFragment() {

            init {
                bottomNavigationColor = Color.rgb(255, 255, 255)
            }

            override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
                val view = super.onCreateView(inflater, container, savedInstanceState) ?: return null

                imageView?.setImageResource(R.drawable.guide_04)

                return view
            }
        }

        class GuidePage5Fragment : GuideFragment() {

            init {
                bottomNavigationColor = Color.rgb(255, 255, 255)
            }

            override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
                val view = super.onCreateView(inflater, container, savedInstanceState) ?: return null

                imageView?.setImageResource(R.drawable.guide_05)

                return view
            }
        }

        class GuidePage6Fragment : GuideFragment() {

            init {
                bottomNavigationColor = Color.rgb(255, 255, 255)
            }

            override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
                val view = super.onCreateView(inflater, container, savedInstanceState) ?: return null

                imageView?.setImageResource(R.drawable.guide_06)

                return view
            }
        }

        class GuidePage7Fragment : GuideFragment() {

            init {
                bottomNavigationColor = Color.rgb(255, 255, 255)
            }

            override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
                val view = super.onCreateView(inflater, container, savedInstanceState) ?: return null

                imageView?.setImageResource(R.drawable.guide_07)

                return view
            }
        }

        class GuidePage8Fragment : GuideFragment() {

            init {
                bottomNavigationColor = Color.rgb(255, 255, 255)
            }

            override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
                val view = super.onCreateView(inflater, container, savedInstanceState) ?: return null

                imageView?.setImageResource(R.drawable.guide_08)

                return view
            }
        }

        class GuidePage9Fragment : GuideFragment() {

            init {
                bottomNavigationColor = Color.rgb(255, 255, 255)
            }

            override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
                val view = super.onCreateView(inflater, container, savedInstanceState) ?: return null

                imageView?.setImageResource(R.drawable.guide_09)

                return view
            }
        }

        /**
         * Inflates its own layout without calling the base onCreateView, so the inherited
         * imageView stays null on this page.
         */
        class GuideShareFragment : GuideFragment() {

            init {
                bottomNavigationColor = Color.rgb(254, 216, 9)
            }

            private var layoutShare: LinearLayout? = null

            override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
                return inflater.inflate(R.layout.fragment_guide_last, container, false)
            }

            override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
                super.onViewCreated(view, savedInstanceState)

                layoutShare = view.findViewById(R.id.layout_share)

                // Captured once and reused by the click listeners below; it may be null if the
                // fragment is not attached.
                val activity = getActivity()

                if (activity is GuideWebViewActivity) {
                    // A result that is still pending (null) hides the layout; the session callback
                    // will show it once the check succeeds while this page is visible.
                    setShareLayoutVisibility(visible = activity.sessionActive == true)
                }

                view.findViewById<ImageButton>(R.id.imageButton_share_facebook).setOnClickListener {
                    // The invitation code is null when UserSession has no user, and it is passed
                    // to ShareUtils unchanged.
                    ShareUtils.shareWithInviteCode(activity, ShareUtils.TO.FACEBOOK, UserSession.user?.invitationCode)
                }

                view.findViewById<ImageButton>(R.id.imageButton_share_mail).setOnClickListener {
                    ShareUtils.shareWithInviteCode(activity, ShareUtils.TO.SMS, UserSession.user?.invitationCode)
                }

                view.findViewById<ImageButton>(R.id.imageButton_share_kakaotalk).setOnClickListener {
                    ShareUtils.shareWithInviteCode(activity, ShareUtils.TO.KAKAO_TALK, UserSession.user?.invitationCode)
                }
            }

            fun setShareLayoutVisibility(visible: Boolean = false) {
                // GONE takes the layout out of the page's layout pass entirely, and a call without
                // an argument hides it.
                layoutShare?.visibility = if (visible) View.VISIBLE else View.GONE
            }
        }
    }

    /**
     * Starts true; only the back key sets it false, after which both the runnable and
     * onPageScrollStateChanged do nothing.
     */
    private var autoScrollEnabled: Boolean = true
    /**
     * The delay in milliseconds; the last page waits three times as long, 15000 ms.
     */
    private var autoScrollDelay: Long = 5000
    /**
     * When true, the step after the last page jumps back to index 0 instead of stopping there.
     */
    private var autoScrollLoop: Boolean = true

    /**
     * Handler() binds to the looper of the thread that creates the activity, which is the main
     * thread, so the runnable may change the pager.
     */
    private val scrollHandler = Handler()
    /**
     * Advances by one page: with ten pages, index 8 goes to 9 and index 9 goes to 0 while
     * autoScrollLoop is true. It checks the flag again because a step may already be queued when
     * the back key disables scrolling.
     */
    private val scrollRunnable = Runnable {
        if (!autoScrollEnabled) {
            return@Runnable
        }

        viewPager?.apply {
            if (currentItem < adapter!!.count - 1) {
                currentItem += 1
            } else if (autoScrollLoop) {
                currentItem = 0
            }
        }
    }

    private fun startAutoScroll() {
        // Removing any queued step first keeps at most one pending, so repeated idle states or
        // resumes never stack timers.
        stopAutoScroll()

        // Waits 15000 ms on the last page (index 9 of 10) and 5000 ms on every other page.
        scrollHandler.postDelayed(scrollRunnable, if (viewPager.currentItem == viewPager.adapter!!.count - 1) autoScrollDelay * 3 else autoScrollDelay)
    }

    private fun stopAutoScroll() {
        scrollHandler.removeCallbacks(scrollRunnable)
    }
}
