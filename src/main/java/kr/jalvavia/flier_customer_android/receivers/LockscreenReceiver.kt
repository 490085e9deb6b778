/*
 * On screen-off broadcasts, when the lock screen preference is on and mCallState is idle, opens
 * LockscreenActivity in a new, cleared task using the context of the latest broadcast.
 */
package kr.jalvavia.flier_customer_android.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.telephony.TelephonyManager
import android.util.Log
import kr.jalvavia.flier_customer_android.utils.AppPreferences
import kr.jalvavia.flier_customer_android.views.activities.LockscreenActivity

class LockscreenReceiver : BroadcastReceiver() {
    private var screenContext: Context? = null
    /**
     * Nothing in this class changes it, so it stays idle unless other code writes it; any non-idle
     * value blocks the launch.
     */
    var mCallState = TelephonyManager.CALL_STATE_IDLE

    private fun launchLockscreen() {
        if(mCallState != TelephonyManager.CALL_STATE_IDLE)
            return

        screenContext?.let {

            // Handler() binds to the looper of the calling thread, which is the main thread in
            // onReceive, and posts the activity start 1 ms later, after onReceive has returned.
            Handler().postDelayed({
                val intent = Intent(it, LockscreenActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                it.startActivity(intent)
            }, 1)
        }
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        if(context == null || intent == null)
            return

        screenContext = context
        Log.d("eaeaeaea", "LockscreenReceiver action : ${intent.action}")
        if(intent.action == Intent.ACTION_SCREEN_OFF) {
            if(AppPreferences.isLockScreen)
                launchLockscreen()
        }
    }
}
