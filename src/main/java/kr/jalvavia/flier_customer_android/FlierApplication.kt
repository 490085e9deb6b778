/*
 * Sets up app-wide libraries and services when the process starts, and keeps a rough flag for
 * whether the UI is in the background. onCreate first publishes the instance for static access. It
 * then initializes the local database, the third-party SDKs, the notification channels, the crash
 * handler, step tracking and the lock screen service. isBackground is set when onTrimMemory
 * reports the UI hidden, and it is cleared when any activity resumes or the screen turns off.
 */
package kr.jalvavia.flier_customer_android

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.util.Log
import androidx.multidex.MultiDex
import androidx.multidex.MultiDexApplication
import com.facebook.FacebookSdk
import com.igaworks.IgawCommon
import com.kakao.auth.KakaoSDK
import com.jalvavia.rsi.Realstep
import io.realm.Realm
import io.realm.RealmConfiguration
import kr.jalvavia.flier_customer_android.adapters.KakaoSdkAdapter
import kr.jalvavia.flier_customer_android.services.LockScreenService
import kr.jalvavia.flier_customer_android.utils.AppUtils
import kr.jalvavia.flier_customer_android.utils.NotificationUtils

class FlierApplication: MultiDexApplication() {
    companion object {
        /**
         * Assigned only in onCreate, so reading it earlier throws
         * UninitializedPropertyAccessException.
         */
        lateinit var instance: FlierApplication
                private set
    }

    var isBackground     = false
    private var screenOffReceiver: BroadcastReceiver? = null

    private fun initRealm() {
        Realm.init(this)
        // The local database is deleted rather than migrated when the schema changes, so stored
        // records do not survive an incompatible model change.
        val config = RealmConfiguration.Builder()
            .deleteRealmIfMigrationNeeded()
            .rxFactory(io.realm.rx.RealmObservableFactory(false))
            .build()
        Realm.setDefaultConfiguration(config)
    }

    private fun startLockScreenService() {
        LockScreenService.start(applicationContext)
    }

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        // Runs before onCreate so that classes in secondary dex files can be loaded by all of the
        // initialization code that follows.
        MultiDex.install(this)
    }

    override fun onCreate() {
        super.onCreate()
        
        // This is set before any other setup so that code reading FlierApplication.instance, such
        // as the cookie store in ApiManager, finds it.
        instance = this

        IgawCommon.autoSessionTracking(this)

        this.initRealm()
        KakaoSDK.init(KakaoSdkAdapter())

        // Notification channels exist only from API 26 onward, so older devices skip this.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationUtils.initChannelAndGroup()
        }
        
        FacebookSdk.sdkInitialize(applicationContext)

        doNothing()

        try {
            // After this, uncaught exceptions are printed and then passed on to the handler that
            // was the default before UncaughtExceptionLogger.
            UncaughtExceptionLogger.previous = Thread.getDefaultUncaughtExceptionHandler()
            Thread.setDefaultUncaughtExceptionHandler(UncaughtExceptionLogger)
        } catch (e: SecurityException) {
            AppUtils.printStackTrace(e)
        }

        Realstep.init(this)
        Realstep.setLoopTime(60000) // 1분마다 업데이트

        // 락 화면 서비스 시작
        startLockScreenService()
        
        // 스크린 OFF 이벤트를 받는 Broadcast Receiver 생성
        val screenOffFilter = IntentFilter(Intent.ACTION_SCREEN_OFF)
        // A screen-off broadcast clears isBackground in the same way that an activity resume does.
        screenOffReceiver = object: BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                if (isBackground)
                    isBackground = false
            }
        }
        registerReceiver(screenOffReceiver, screenOffFilter)

        // 앱이 백그라운드 상태인지 판별하기 위한 콜백 등록
        registerActivityLifecycleCallbacks(lifecycleCallbacks)
    }

    override fun onTerminate() {
        super.onTerminate()
        Log.d("devuser", "application onTerminate()")
        unregisterActivityLifecycleCallbacks(lifecycleCallbacks)
    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        
        // Only this trim level sets the flag, and it arrives when all of the app's UI has been
        // hidden.
        if (level == TRIM_MEMORY_UI_HIDDEN) {
            isBackground = true
        }
    }

    // 그냥 아무 동작도 하지 않음.
    private fun doNothing() {}

    /**
     * 일반 에러 로그 출력기
     */
    private object UncaughtExceptionLogger : Thread.UncaughtExceptionHandler {
        var previous: Thread.UncaughtExceptionHandler? = null

        override fun uncaughtException(t: Thread, e: Throwable) {
            e.printStackTrace()
            previous?.uncaughtException(t, e)
        }
    }

    private inner class LifecycleTracker : ActivityLifecycleCallbacks {
        override fun onActivityPaused(activity: Activity) {
            
        }

        /**
         * Any activity coming back to the foreground clears the flag that onTrimMemory set.
         */
        override fun onActivityResumed(activity: Activity) {
            if (isBackground)
                isBackground = false
        }

        override fun onActivityStarted(activity: Activity) {}

        override fun onActivityDestroyed(activity: Activity) {}

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle?) {}

        override fun onActivityStopped(activity: Activity) {}

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    }

    /**
     * The tracker is kept in a field so that onTerminate unregisters the same object that onCreate
     * registered.
     */
    private val lifecycleCallbacks =LifecycleTracker()
}
