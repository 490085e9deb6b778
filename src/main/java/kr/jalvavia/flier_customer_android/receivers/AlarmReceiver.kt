/*
 * On any broadcast it turns the lock screen preference on, clears the stored dismiss remaining
 * time, and then starts LockScreenService.
 */
package kr.jalvavia.flier_customer_android.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import kr.jalvavia.flier_customer_android.services.LockScreenService
import kr.jalvavia.flier_customer_android.utils.AppPreferences

class AlarmReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        AppPreferences.isLockScreen = true
        AppPreferences.lockScreenDismissRemainTime = ""
        // A null context skips only the service start, because the preferences are already written
        // by this point.
        context?.let { LockScreenService.start(it) }
    }
}
