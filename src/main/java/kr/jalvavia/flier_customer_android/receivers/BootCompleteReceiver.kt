/*
 * After boot completes, starts LockScreenService only when the lock screen preference is off and
 * isReBootComplete is set. It then flips both flags and clears the dismiss remaining time, so
 * later boots do nothing until one of the flags is reset.
 */
package kr.jalvavia.flier_customer_android.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import kr.jalvavia.flier_customer_android.services.LockScreenService
import kr.jalvavia.flier_customer_android.utils.AppPreferences

class BootCompleteReceiver: BroadcastReceiver() {

    private fun startLockScreenService(context: Context) {
        if (!AppPreferences.isLockScreen) {

            if (!AppPreferences.isReBootComplete) {
                return
            }

            Intent(context, LockScreenService::class.java).also {
                // From Android O onward a receiver may not start a background service, so the
                // foreground variant is used there; the service must then call startForeground
                // promptly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.startForegroundService(it)
                } else {
                    context.startService(it)
                }
                AppPreferences.isLockScreen = true
                AppPreferences.isReBootComplete = false
                AppPreferences.lockScreenDismissRemainTime = ""
            }
        }
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        if(context != null)
            if(intent?.action == Intent.ACTION_BOOT_COMPLETED) {
                startLockScreenService(context)
            }
    }
}
