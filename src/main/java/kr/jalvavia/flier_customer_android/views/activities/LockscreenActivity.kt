/*
 * Supplies RxJava consumers for the lockscreen: one that ignores values, one that prints stack
 * traces, and one that turns a failure into a screen state. ErrorHandler sorts the throwable by
 * type. Network failures and unexpected errors show a snackbar whose retry action calls the
 * activity's fetchLocationAndAds. An UNAUTHORIZED HTTP error switches the activity into intro
 * mode. Every branch then hides the recommendation panel and main button and logs the message.
 */
package kr.jalvavia.flier_customer_android.views.activities

import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageButton
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.snackbar.Snackbar
import io.reactivex.functions.Consumer
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import kr.jalvavia.flier_customer_android.R
import kr.jalvavia.flier_customer_android.ViewIds
import kr.jalvavia.flier_customer_android.utils.AppUtils
import kr.jalvavia.flier_customer_android.views.component.LockView
import kr.jalvavia.flier_customer_android.views.component.VerticalViewPager
import retrofit2.HttpException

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

        Log.e(activity.tag, t.localizedMessage)
    }
}
