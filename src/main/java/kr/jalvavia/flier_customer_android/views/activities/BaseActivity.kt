/*
 * Base activity that other screens extend for shared session, push-token, keyboard, permission,
 * full-screen and toast helpers. Server calls go through ApiManager.apiService on the io scheduler
 * and deliver results on the main thread. logout and getUserInfo bind to the activity lifecycle,
 * so their results stop arriving once it ends; registerToken is not bound. Login state lives in
 * UserSession, AppSessionState, AppPreferences and the Kakao Session, which logout clears and
 * getUserInfo fills. onDestroy unregisters the activity from EventBus, so subclasses may register
 * there.
 */
package kr.jalvavia.flier_customer_android.views.activities

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import com.google.firebase.iid.FirebaseInstanceId
import com.kakao.auth.Session
import com.trello.rxlifecycle3.components.support.RxAppCompatActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kr.jalvavia.flier_customer_android.R
import kr.jalvavia.flier_customer_android.UserSession
import kr.jalvavia.flier_customer_android.api.ApiManager
import kr.jalvavia.flier_customer_android.models.UserInfo
import kr.jalvavia.flier_customer_android.store.AppSessionState
import kr.jalvavia.flier_customer_android.utils.AnalyticsTracker
import kr.jalvavia.flier_customer_android.utils.AppPreferences
import kr.jalvavia.flier_customer_android.utils.AppUtils
import kr.jalvavia.flier_customer_android.utils.EventBus
import kr.jalvavia.flier_customer_android.utils.PermissionHelper
import kr.jalvavia.flier_customer_android.utils.ToastUtils
import org.jetbrains.anko.intentFor
import retrofit2.HttpException

/**
 * The Registered suppression silences the lint warning for an activity class that has no manifest
 * entry.
 */
@SuppressLint("Registered")
open class BaseActivity : RxAppCompatActivity() {
    // 키보드
    private val inputMethodManagerLazy = lazy { this.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager }

    // 로그아웃
    @SuppressLint("CheckResult")
    fun logout(returnToIntro: Boolean = false) {
        // Runs after the server accepts the logout or answers 401. The try/catch only guards local
        // cleanup, so navigation to IntroActivity below always happens even if a cleanup step
        // throws.
        fun onLogout() {
            try {
                UserSession.invalidate()
                AppPreferences.isClickedTodayEventPopup = false
                AppPreferences.isMarketingAgree = false
                showToast(getString(R.string.success_logout), Toast.LENGTH_SHORT)
                AppPreferences.setLogoutTime(AppUtils.getCurrentDate(0))
                AppPreferences.applicationPreferences.edit().remove("user_name").apply()
                // Kakao callbacks are cleared before the session is closed.
                Session.getCurrentSession().clearCallbacks()
                Session.getCurrentSession().close()
            } catch (e: Exception) {
                e.printStackTrace()
            }


            // CLEAR_TASK together with NEW_TASK wipes the whole back stack, so Back cannot return
            // to logged-in screens.
            val intent = intentFor<IntroActivity>()
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
            finish()
        }
        // bindToLifecycle ends this request when the activity's lifecycle ends, so neither handler
        // below may run if the screen goes away first.
        ApiManager.apiService.logout().compose(bindToLifecycle()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({
            AnalyticsTracker.getInstance(this).track("로그아웃 완료(정상)")
            onLogout()
        }, {
            // A 401 means the server session has already expired, so local cleanup goes ahead
            // exactly as on success.
            if (it is HttpException && it.code() == 401) {
                AnalyticsTracker.getInstance(this).track("로그아웃 완료(세션만료)")
                onLogout()
            } else {
                AnalyticsTracker.getInstance(this).track("로그아웃 실패")
                showToast("로그아웃 실패", Toast.LENGTH_SHORT, ToastUtils.Type.ERROR)
                // On any other error, the local session and preferences stay as they are. With
                // returnToIntro true, the user is still sent to the intro screen with a cleared
                // task, but remains logged in locally.
                if (returnToIntro) {
                    val intent = intentFor<IntroActivity>()
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    startActivity(intent)
                    supportFinishAfterTransition()
                }
                it.printStackTrace()
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // super.onDestroy runs first, then the activity leaves EventBus so it no longer receives
        // events.
        EventBus.unregister(this)
    }

    // 푸시 토큰 업데이트
    fun registerToken() {
        try {
            // The token can be null before Firebase has issued one. In that case nothing is sent,
            // and a later call must retry.
            val token = FirebaseInstanceId.getInstance().token
            if (token != null) {
                Log.w("devuser", "token received")
                // This call is not bound to the lifecycle, but its handlers only write to the log.
                ApiManager.apiService.updateToken(token).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({
                    // Only a code of exactly "SUCCESS" counts as registered. Any other code is
                    // logged as a failure.
                    when (it.code) {
                        "SUCCESS" -> {
                            Log.d("devuser", "success token register")
                        }
                        else -> {
                            Log.e("devuser", "failed token register")
                        }
                    }
                }, {
                    Log.e("devuser", "failed token register : " + it.localizedMessage)
                    it.printStackTrace()
                })
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // getStatusBarHeight
    fun getStatusBarHeight(): Int {
        val result = 0
        // getIdentifier returns 0 when the dimension does not exist, and the method then returns 0
        // pixels.
        var resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
        if (resourceId > 0) {
            return resources.getDimensionPixelSize(resourceId)
        }
        return result
    }

    // 유저 인포
    @SuppressLint("CheckResult")
    fun getUserInfo(onSuccess: ((UserInfo) -> Unit)? = null,
                    onFailed: ((Throwable) -> Unit)? = null,
                    onComplete: (() -> Unit)? = null) {
        // On success, the user is stored in both UserSession and AppSessionState before any
        // callback runs. onComplete always fires last, after onSuccess or after onFailed.
        ApiManager.apiService.me().compose(bindToLifecycle()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({
            UserSession.user = it
            AppSessionState.getInstance().userInfo = it
            onSuccess?.invoke(it)
            onComplete?.invoke()
        }, {
            onFailed?.invoke(it)
            onComplete?.invoke()
            it.printStackTrace()
        })
    }

    // 키보드
    fun hideSoftKeyboard() {
        // With no focused view, a new View is used to get a token argument. That View is not
        // attached to a window, so its token is null.
        getInputMethodManager()?.hideSoftInputFromWindow((currentFocus ?: View(this)).windowToken, 0)
    }

    fun getInputMethodManager(): InputMethodManager? {
        // The first call fetches the system service and later calls reuse it. The safe cast yields
        // null if the service has an unexpected type.
        return inputMethodManagerLazy.value
    }

    fun getDrawableCompat(resId: Int): Drawable? {
        return AppUtils.getDrawableCompat(this, resId)
    }

    fun checkPermissions(
        permissions: List<String>,
        onGranted: ((List<String>) -> Unit)? = null,
        onDenied: ((List<String>) -> Unit)? = null,
        onComplete: (() -> Unit)? = null
    ) {
        PermissionHelper.checkPermissions(this, permissions, onGranted, onDenied, onComplete)
    }

    fun hideSystemUI() {
        val decorView = window.decorView
        // Hide the status and navigation bars (sticky immersive mode).
        val uiOptions = (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_FULLSCREEN)
        // Sticky immersive mode lets bars reappear briefly on an edge swipe and then hide again.
        // The layout flags keep content laid out as if the bars were absent.
        decorView.systemUiVisibility = uiOptions
    }

    /**
     * The Toast is returned so callers can cancel it early.
     */
    fun showToast(message: String, duration: Int = Toast.LENGTH_SHORT, type: ToastUtils.Type = ToastUtils.Type.INFO): Toast {
        return ToastUtils.showToast(this, message, duration, type)
    }

    /**
     * Uses the WARNING style, and the message defaults to the string resource when none is given.
     */
    fun showToastCheckInternetConnection(message: String = getString(R.string.check_internet_connection)): Toast {
        return showToast(message, type = ToastUtils.Type.WARNING)
    }

    fun showToastUnknownErrorOccurred(message: String = getString(R.string.unknown_error_occurred)): Toast {
        return showToast(message, type = ToastUtils.Type.WARNING)
    }

    companion object {}
}
