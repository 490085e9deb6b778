/*
 * Shows the detail screen for a stamp event: it fetches the event from the API once in onCreate,
 * then fills a ten-slot stamp grid and the reward, countdown and due-date labels. The network
 * result arrives on the main thread and goes through showRewardText first, then calculateDaysLeft
 * picks between showExpiredStamps and showActiveStamps. Both fill the same list of drawable ids,
 * which is then handed to StampGridAdapter. The three notice dialogs are built lazily, each
 * together with a callback whose positive button dismisses that same dialog. setContentView must
 * run before any of this, because every step looks views up by id.
 */
package kr.jalvavia.flier_customer_android.views.activities

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.GridView
import android.widget.ImageButton
import android.widget.TextView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.util.GregorianCalendar
import kr.jalvavia.flier_customer_android.R
import kr.jalvavia.flier_customer_android.ViewIds
import kr.jalvavia.flier_customer_android.api.ApiManager
import kr.jalvavia.flier_customer_android.models.StampEventResult
import kr.jalvavia.flier_customer_android.store.StampEventStore
import kr.jalvavia.flier_customer_android.utils.AnalyticsTracker
import kr.jalvavia.flier_customer_android.utils.AppPreferences
import kr.jalvavia.flier_customer_android.utils.AppUtils
import kr.jalvavia.flier_customer_android.utils.TextViewHelper
import kr.jalvavia.flier_customer_android.views.dialog.CommonDialog

class StampDetailActivity : BaseActivity() {

    /**
     * Returns whole days from today to the expiry date, or 0 when stampExpiresAt is empty, so an
     * empty date falls into the active branch and shows D-0. Example: an expiry three days after
     * today gives 259200000 ms, then 259200 s, then 3. A past date gives a negative value, which
     * the caller treats as expired.
     */
    private fun calculateDaysLeft(result: StampEventResult): Long {
        var daysLeft: Long = 0

        if (result.stampExpiresAt.isNotEmpty()) {
            // Both calendars are built from the same year, month and day fields, so only the day
            // difference matters and the time of day is dropped. The expiry string is read at
            // fixed offsets: year at 0..4, month at 5..7 (1-based, the calendar's is 0-based) and day at 8..10.
            val nowCalendar = GregorianCalendar(AppUtils.getCurrentYear().toInt(), AppUtils.getCurrentMonth().toInt() - 1, AppUtils.getCurrentDay().toInt())
            val expiresCalendar = GregorianCalendar(AppUtils.getSubStringDate(result.stampExpiresAt, 0, 4).toInt(), AppUtils.getSubStringDate(result.stampExpiresAt, 5, 7).toInt() - 1, AppUtils.getSubStringDate(result.stampExpiresAt, 8, 10).toInt())

            // milliseconds -> seconds -> whole days
            daysLeft = (expiresCalendar.timeInMillis - nowCalendar.timeInMillis) / 1000 / 86400
        }
        return daysLeft
    }

    /**
     * Runs the request on the io scheduler and delivers the result on the main thread, so the
     * subscriber can touch views directly. bindToLifecycle ties the stream to this activity's
     * lifecycle.
     */
    @SuppressLint("CheckResult", "SetTextI18n")
    private fun loadStampEvent() {
        ApiManager.apiService.getStampEventInfo()
                .compose(this.bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ result: StampEventResult ->
                    if (result.abusingExists || StampEventStore.instance.stampEventResult.abusingExists) {
                        cancelledDialog.value.showSafely(this@StampDetailActivity, "")
                        StampEventStore.instance.stampEventResult.abusingExists = false
                    }
                    // This sets default reward labels first, and the branch below may then
                    // overwrite them with earned amounts and a highlight color. The order must
                    // stay this way.
                    showRewardText(result)

                    // stampCount is only the starting capacity. The branches below always append
                    // the actual slots.
                    val stampImageResources = ArrayList<Int>(result.stampCount)

                    val daysLeft = calculateDaysLeft(result)

                    // A negative day count means the expiry date has passed. Zero, including the
                    // empty-date case, still counts as active.
                    if (daysLeft < 0) {
                        showExpiredStamps(result, stampImageResources)
                    }
                    else {
                        showActiveStamps(result, stampImageResources, daysLeft)
                    }

                    // The adapter receives the filled list. Entries of 0 are slots with no
                    // drawable id.
                    val gridView = findViewById<GridView>(ViewIds.stamp_grid_view)
                    val stampGridAdapter = StampGridAdapter(this@StampDetailActivity, stampImageResources)

                    gridView.adapter = stampGridAdapter
                }, { throwable: Throwable ->
                    LoadErrorHandler.accept(throwable)
                    showToast("스탬프 정보를 불러오지 못했어요. 잠시 후 다시 시도해 주세요.")
                })
    }

    /**
     * Underlines or bolds a fixed phrase inside each guide text already loaded from the layout, so
     * it needs setContentView to have run first.
     */
    private fun setupGuideText() {
        TextViewHelper.setUnderLine(findViewById<TextView>(ViewIds.stamp_guide1), findViewById<TextView>(ViewIds.stamp_guide1).text.toString(), "채굴 성공 시,")
        TextViewHelper.setBoldAndUnderLine(findViewById<TextView>(ViewIds.stamp_guide1_sub), findViewById<TextView>(ViewIds.stamp_guide1_sub).text.toString(), "자동으로 지급")
        TextViewHelper.setBoldAndUnderLine(findViewById<TextView>(ViewIds.stamp_guide2), findViewById<TextView>(ViewIds.stamp_guide2).text.toString(), "1일 1회 적립")
        TextViewHelper.setBoldAndUnderLine(findViewById<TextView>(ViewIds.stamp_guide3), findViewById<TextView>(ViewIds.stamp_guide3).text.toString(), "20일간 진행")

            val frameLayout = findViewById<FrameLayout>(ViewIds.frameLayout_back_button)
            val params = findViewById<FrameLayout>(ViewIds.frameLayout_back_button).layoutParams as ViewGroup.MarginLayoutParams
            // Pushes the back-button frame down by the status bar height so the button sits below
            // the status bar.
            params.topMargin = this.getStatusBarHeight()
            frameLayout.layoutParams = params

    }

    private fun showExpiredStamps(result: StampEventResult, stampImageResources: ArrayList<Int>) {
        // Shows the invalidated notice, then draws the stamps earned so far in gray.
        invalidatedDialog.value.showSafely(this@StampDetailActivity, "")

        // Draws stampCount + 2 gray slots, with slots 4 and 9 using the gray reward image.
        // Example: stampCount 3 gives five gray slots, and slot 4 is the reward one.
        for (stamp in 0 until result.stampCount + 2)
            when (stamp) {
                4, 9 -> stampImageResources.add(R.drawable.stamp_gray_reward)
                else -> stampImageResources.add(R.drawable.stamp_gray)
            }

        // Pads with 0 up to ten entries. When stampCount + 2 is 10 or more the range is empty and
        // nothing is added. For stampCount 3 this adds five zeros.
        for (stamp in 0 until 10 - (result.stampCount + 2))
            stampImageResources.add(0)

        findViewById<TextView>(ViewIds.tv_stamp_d_day).text = "기한종료"

        if (result.stampExpiresAt.isNotEmpty()) {
            // Formats a date laid out as YYYY-MM-DD. "YYYY-MM" + "." + " " + "DD" gives "YYYY-MM.
            // DD", and replacing "-" with ". " then gives "YYYY. MM. DD" before the suffix is
            // added. The same formatting is repeated in every branch below.
            findViewById<TextView>(ViewIds.tv_stamp_due_date).text = result.stampExpiresAt.substring(0, 7).plus(".")
                    .plus(" ").plus(AppUtils.getSubStringDate(result.stampExpiresAt, 8, 10)).replace("-", ". ").plus("까지")
        } else {
            // An expired event with no expiry date leaves the due-date label untouched and only
            // records an analytics event.
            AnalyticsTracker.getInstance(this).track("기한종료 stampExpiresAt is null")
        }
    }

    private fun showActiveStamps(result: StampEventResult, stampImageResources: ArrayList<Int>, daysLeft: Long) {
        // At zero stamps, two green slots are shown, as the toast below says they are a bonus,
        // followed by eight empty slots.
        if (result.stampCount == 0) {
            for (stamp in 0 until 10) {
                when {
                    stamp > 1 -> stampImageResources.add(0)
                    else -> stampImageResources.add(R.drawable.stamp_green)
                }
            }

            findViewById<TextView>(ViewIds.tv_stamp_due_date).textSize = 14f

            // The toast appears once, guarded by a flag kept in AppPreferences rather than in this
            // activity.
            if (!AppPreferences.isClickedTodayStampToast) {
                showToast("스탬프 2개를 보너스로 드렸어요~")
                AppPreferences.isClickedTodayStampToast = true
            }

            if (result.stampExpiresAt.isNotEmpty()) {

                findViewById<TextView>(ViewIds.tv_stamp_d_day).text = "D-" + daysLeft

                if (result.stampExpiresAt.isNotEmpty()) {
                    findViewById<TextView>(ViewIds.tv_stamp_due_date).text = result.stampExpiresAt.substring(0, 7).plus(".")
                            .plus(" ").plus(AppUtils.getSubStringDate(result.stampExpiresAt, 8, 10)).replace("-", ". ").plus("까지")
                } else {
                    AnalyticsTracker.getInstance(this).track("D-" + daysLeft + " stampExpiresAt is null")
                }
            }

        }

        else if (result.stampCount == 8) {
            // stampCount 8 is treated as the full card: all ten slots are filled, reward slots 4
            // and 9 are red, and the restarted notice is shown.
            restartedDialog.value.showSafely(this@StampDetailActivity, "")

            for (stamp in 0 until 10) {
                when(stamp) {
                    4, 9 -> stampImageResources.add(R.drawable.stamp_red)
                    else -> stampImageResources.add(R.drawable.stamp_green)
                }
            }

            // For random rewards, a received amount of 0 shows the min–max range. Any other value
            // shows the amount actually received. Fixed rewards always show stampRewardFirst and
            // stampRewardSecond.
            if (result.isStampRewardRandom) {
                when {
                    result.receivedRewardFirst == 0 -> findViewById<TextView>(ViewIds.tv_middle_reward).text = (AppUtils.cntFormat.format(result.firstRandomMin)
                            +" ~\n"+AppUtils.cntFormat.format(result.firstRandomMax) +" 획득!")
                    else -> findViewById<TextView>(ViewIds.tv_middle_reward).text =(AppUtils.cntFormat.format(result.receivedRewardFirst)+" 획득!")
                }
                findViewById<TextView>(ViewIds.tv_middle_reward).setTextColor(Color.parseColor("#FF4545"))

                when {
                    result.receivedRewardSecond == 0 -> findViewById<TextView>(ViewIds.tv_last_reward).text = (AppUtils.cntFormat.format(result.secondRandomMin)
                            +" ~\n"+AppUtils.cntFormat.format(result.secondRandomMax) +" 획득!")
                    else -> findViewById<TextView>(ViewIds.tv_last_reward).text = (AppUtils.cntFormat.format(result.receivedRewardSecond)+" 획득!")
                }
                findViewById<TextView>(ViewIds.tv_last_reward).setTextColor(Color.parseColor("#FF4545"))
            } else {
                findViewById<TextView>(ViewIds.tv_middle_reward).text = (AppUtils.cntFormat.format(result.stampRewardFirst)+" 획득!")
                findViewById<TextView>(ViewIds.tv_middle_reward).setTextColor(Color.parseColor("#FF4545"))
                findViewById<TextView>(ViewIds.tv_last_reward).text = (AppUtils.cntFormat.format(result.stampRewardSecond)+" 획득!")
                findViewById<TextView>(ViewIds.tv_last_reward).setTextColor(Color.parseColor("#FF4545"))
            }

            findViewById<TextView>(ViewIds.tv_stamp_d_day).text = "Completion!"

            if (result.stampExpiresAt.isNotEmpty()) {
                findViewById<TextView>(ViewIds.tv_stamp_due_date).text = result.stampExpiresAt.substring(0, 7).plus(".")
                        .plus(" ").plus(AppUtils.getSubStringDate(result.stampExpiresAt, 8, 10)).replace("-", ". ").plus("까지")
            } else {
                AnalyticsTracker.getInstance(this).track("Completion stampExpiresAt is null")
            }
        }

        else {
            // Fills slots 0 through stampCount + 1, which accounts for the two bonus stamps, and
            // leaves the rest as 0. Slot 4 turns red once stampCount reaches 3. Example:
            // stampCount 3 fills slots 0 to 4 with slot 4 red, followed by five empty slots;
            // stampCount 2 fills slots 0 to 3, all green.
            for (stamp in 0 until 10)
                when {
                    stamp <= result.stampCount + 1 -> {
                        when {
                            3 <= result.stampCount && 4 == stamp -> stampImageResources.add(R.drawable.stamp_red)
                            else -> stampImageResources.add(R.drawable.stamp_green)
                        }
                    }
                    else -> {
                        stampImageResources.add(0)
                    }
                }

            // From three stamps on, the middle reward is reached, so only the middle label is
            // rewritten and highlighted. The last-reward label keeps the default set by
            // showRewardText.
            if (result.stampCount >= 3) {
                when  {
                    result.isStampRewardRandom -> {
                        when {
                            result.receivedRewardFirst == 0 -> findViewById<TextView>(ViewIds.tv_middle_reward).text = (AppUtils.cntFormat.format(result.firstRandomMin)
                                    +" ~\n"+AppUtils.cntFormat.format(result.firstRandomMax) +" 획득!")
                            else -> findViewById<TextView>(ViewIds.tv_middle_reward).text =(AppUtils.cntFormat.format(result.receivedRewardFirst)+" 획득!")
                        }
                    }
                    else -> findViewById<TextView>(ViewIds.tv_middle_reward).text =(AppUtils.cntFormat.format(result.stampRewardFirst) +" 획득!")
                }
                findViewById<TextView>(ViewIds.tv_middle_reward).setTextColor(Color.parseColor("#FF4545"))
            }

            findViewById<TextView>(ViewIds.tv_stamp_d_day).text = "D-" + daysLeft

            if (result.stampExpiresAt.isNotEmpty()) {
                findViewById<TextView>(ViewIds.tv_stamp_due_date).text = result.stampExpiresAt.substring(0, 7).plus(".")
                        .plus(" ").plus(AppUtils.getSubStringDate(result.stampExpiresAt, 8, 10)).replace("-", ". ").plus("까지")
            } else {
                AnalyticsTracker.getInstance(this).track("D-" + daysLeft + " stampExpiresAt is null")
            }
        }
    }

    /**
     * Writes the default reward labels before any progress is known. For random rewards, the title
     * shows the sum of both maximums. Example: maximums of 100 and 300 give a title of 400. In the
     * fixed case the title is not changed.
     */
    private fun showRewardText(result: StampEventResult) {
        when  {
            result.isStampRewardRandom -> {
                findViewById<TextView>(ViewIds.stamp_title).text = ("채굴 스탬프를 모아\n최대 "
                        +AppUtils.cntFormat.format((result.firstRandomMax + result.secondRandomMax)) +"골드 받으세요")
                findViewById<TextView>(ViewIds.tv_middle_reward).text = (AppUtils.cntFormat.format(result.firstRandomMin)
                                +" ~\n"+AppUtils.cntFormat.format(result.firstRandomMax) +" 골드!")
                findViewById<TextView>(ViewIds.tv_last_reward).text = (AppUtils.cntFormat.format(result.secondRandomMin)
                        +" ~\n"+AppUtils.cntFormat.format(result.secondRandomMax) +" 골드!")
            }
            else -> {
                findViewById<TextView>(ViewIds.tv_middle_reward).text =(AppUtils.cntFormat.format(result.stampRewardFirst)+" 골드!")
                findViewById<TextView>(ViewIds.tv_last_reward).text =(AppUtils.cntFormat.format(result.stampRewardSecond)+" 골드!")
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_stamp_detail)

        // Starts the fetch right after setContentView, so the views the subscriber looks up
        // already exist.
        loadStampEvent()

        // Set click listener
        findViewById<ImageButton>(ViewIds.back_button).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                finish()
            }
        })

        setupGuideText()
    }

    /**
     * Built on first use, which also forces cancelledCallback. The callback's click handler reads
     * cancelledDialog.value, which is initialized by the time any click can happen.
     */
    private val cancelledDialog: Lazy<CommonDialog> = lazy {
        CommonDialog().newInstance(R.layout.dialog_stamp_cancelled)
                .apply { setOnDialogCallBack(cancelledCallback.value) }
    }

    private val cancelledCallback: Lazy<CommonDialog.CallBack> = lazy {
        object : CommonDialog.CallBack {
            override fun onDialogCreated(layout: View?) {
                // Each dialog layout is expected to contain button_positive. If it is missing, the
                // safe call skips the listener.
                layout?.findViewById<View>(R.id.button_positive)
                        ?.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View) {
                                cancelledDialog.value.dismiss()
                            }
                        })
            }

            /**
             * Cancelling needs no extra action here.
             */
            override fun onDialogCancel(layout: View?) {
            }
        }
    }

    /**
     * The same lazy dialog-plus-callback pairing as the cancelled notice, used only when the event
     * has expired.
     */
    private val invalidatedDialog: Lazy<CommonDialog> = lazy {
        CommonDialog().newInstance(R.layout.dialog_stamp_invalidated)
                .apply { setOnDialogCallBack(invalidatedCallback.value) }
    }

    private val invalidatedCallback: Lazy<CommonDialog.CallBack> = lazy {
        object : CommonDialog.CallBack {
            override fun onDialogCreated(layout: View?) {
                layout?.findViewById<View>(R.id.button_positive)
                        ?.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View) {
                                invalidatedDialog.value.dismiss()
                            }
                        })
            }

            override fun onDialogCancel(layout: View?) {
            }
        }
    }

    /**
     * The same pairing again, shown only for the stampCount 8 case.
     */
    private val restartedDialog: Lazy<CommonDialog> = lazy {
        CommonDialog().newInstance(R.layout.dialog_stamp_restarted)
                .apply { setOnDialogCallBack(restartedCallback.value) }
    }

    private val restartedCallback: Lazy<CommonDialog.CallBack> = lazy {
        object : CommonDialog.CallBack {
            override fun onDialogCreated(layout: View?) {
                layout?.findViewById<View>(R.id.button_positive)
                        ?.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View) {
                                restartedDialog.value.dismiss()
                            }
                        })
            }

            override fun onDialogCancel(layout: View?) {
            }
        }
    }

    /**
     * On failure, logs the message and prints the stack trace. The screen keeps whatever the
     * layout and showRewardText had not yet changed, and the grid gets no adapter.
     */
    private object LoadErrorHandler : Consumer<Throwable> {
        override fun accept(throwable: Throwable) {
            Log.e("jdoe", "failed getMe: " + throwable.localizedMessage)
            throwable.printStackTrace()
        }
    }
}
