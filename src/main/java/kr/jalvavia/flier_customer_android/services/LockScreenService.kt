/*
 * Runs a foreground service that keeps a LockscreenReceiver registered for screen-off broadcasts
 * while the lock-screen preference is on, and passes the phone's call state to that receiver.
 * LockScreenCompanion.start launches the service. onStartCommand marks it running, registers the
 * receiver and the telephony listener, subscribes to preference changes and goes foreground. When
 * the preference is turned off, the service calls stopSelf. onDestroy then undoes each
 * registration and clears isRunning, so start can launch the service again.
 */
package kr.jalvavia.flier_customer_android.services

import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.os.IBinder
import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager
import android.util.Log
import kr.jalvavia.flier_customer_android.FlierApplication
import kr.jalvavia.flier_customer_android.receivers.LockscreenReceiver
import kr.jalvavia.flier_customer_android.utils.AppPreferences
import kr.jalvavia.flier_customer_android.utils.NotificationUtils

class LockScreenService : Service(), SharedPreferences.OnSharedPreferenceChangeListener {
    private val lockscreenReceiver: LockscreenReceiver = LockscreenReceiver()
    /**
     * Copies every call-state change reported by TelephonyManager into the receiver's mCallState,
     * so the receiver always holds the latest call state.
     */
    private val phoneStateListener: PhoneStateListener = object : PhoneStateListener() {
        override fun onCallStateChanged(state: Int, incomingNumber: String?) {
            super.onCallStateChanged(state, incomingNumber)
            lockscreenReceiver.mCallState = state
        }
    }
    private val logTag = "eunho"

    /**
     * True registers the call-state listener and the screen-off receiver, and false detaches both.
     * Each step has its own try block, so a failure in one step does not skip the other.
     */
    private fun setReceiverActive(startReceiver: Boolean) {
        if (startReceiver) {
            Log.d(logTag, "start lockscreen receiver")
            try {
                val manager = getSystemService(TELEPHONY_SERVICE) as? TelephonyManager
                if (manager != null) {
                    manager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            try {
                registerReceiver(lockscreenReceiver, IntentFilter().apply {
                    this.addAction(Intent.ACTION_SCREEN_OFF)
                })
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            Log.d(logTag, "stop lockscreen receiver")
            try {
                val manager = getSystemService(TELEPHONY_SERVICE) as? TelephonyManager
                if (manager != null) {
                    manager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            try {
                // unregisterReceiver throws IllegalArgumentException when the receiver is not
                // registered. That exception is caught here.
                unregisterReceiver(lockscreenReceiver)
            } catch (e: IllegalArgumentException) {
                e.printStackTrace()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun onBind(intent: Intent): IBinder? {
        // TODO: Return the communication channel to the service.
        TODO("Return the communication channel to the service.")
    }

    override fun onCreate() {
        super.onCreate()
    }

    override fun onDestroy() {
        // Listeners are detached before super.onDestroy. Resetting isRunning afterwards lets
        // LockScreenCompanion.start launch the service again.
        setReceiverActive(false)
        AppPreferences.applicationPreferences.unregisterOnSharedPreferenceChangeListener(this)
        super.onDestroy()
        isRunning = false
    }

    override fun onSharedPreferenceChanged(
        sharedPreferences: SharedPreferences?,
        key: String?
    ) {
        // Only the "lock_screen" key is acted on. If AppPreferences.isLockScreen now reads false,
        // stopSelf leads on to onDestroy.
        when (key) {
            "lock_screen" -> {
                if (!AppPreferences.isLockScreen) {
                    stopSelf()
                }
            }
        }
    }

    override fun onStartCommand(
        intent: Intent?,
        flags: Int,
        startId: Int
    ): Int {
        // isRunning is set first, so any later start call returns early.
        isRunning = true
        setReceiverActive(true)
        AppPreferences.applicationPreferences.registerOnSharedPreferenceChangeListener(this)
        // On API 26 and above, a service started with startForegroundService must call
        // startForeground soon afterwards, or the system stops it. This call uses notification id
        // 1.
        startForeground(1, NotificationUtils.getNotificationLockScreen(this))
        // START_STICKY asks the system to recreate the service after it is killed. The system then
        // calls onStartCommand again with a null intent.
        return START_STICKY
    }

    companion object LockScreenCompanion {
        /**
         * Set in onStartCommand, cleared in onDestroy and read by start.
         */
        var isRunning: Boolean = false

        /**
         * Does nothing if the service is already running or the lock-screen preference is off. On
         * API 26 and above it uses startForegroundService, because background apps may not start
         * ordinary services there.
         */
        fun start(context: Context = FlierApplication.instance.applicationContext) {
            if (isRunning) return
            if (!AppPreferences.isLockScreen) return
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                context.startForegroundService(Intent(context, LockScreenService::class.java))
            } else {
                context.startService(Intent(context, LockScreenService::class.java))
            }

            Log.d("LockScreenService", "첫화면 서비스가 실행되었습니다.")
        }
    }
}
