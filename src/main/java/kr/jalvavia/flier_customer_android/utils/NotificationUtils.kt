/*
 * Posts the app's notifications on the channels it creates at start. Each notification opens the
 * screen that its message is about; the mining timer is one ongoing notification updated in place.
 */
package kr.jalvavia.flier_customer_android.utils

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationChannelGroup
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import kr.jalvavia.flier_customer_android.FlierApplication
import kr.jalvavia.flier_customer_android.views.activities.LockscreenActivity
import kr.jalvavia.flier_customer_android.views.activities.MainActivity
import kr.jalvavia.flier_customer_android.views.activities.MyGoldActivity
import kr.jalvavia.flier_customer_android.views.activities.NoticeActivity
import kr.jalvavia.flier_customer_android.views.activities.QnAListActivity
import kr.jalvavia.flier_customer_android.views.activities.SessionInvalidateActivity
import java.util.concurrent.TimeUnit

object NotificationUtils {
    /**
     * Each id is the key passed to NotificationManager.notify and cancel, and posting again under
     * the same id replaces what is shown. ACCOUNT is shared by the session-expired and sign-up
     * messages, and POINT by the report bonus and the withdrawal. MINING is shared by the
     * available, success, failed, cancel and suspend messages, so only the latest of each group
     * stays visible.
     */
    enum class Notify(val id: Int) {
        LOCK_SCREEN(1), MINING_TIMER(2), MINING(3), ACCOUNT(4), NOTICE(5), QNA(6), POINT(7), DEFAULT(8)
    }

    private const val GROUP = "flier"
    private const val CHANNEL_SERVICE = "service"
    private const val CHANNEL_MINING = "mining"
    private const val CHANNEL_GENERAL = "general"

    /**
     * This is read from FlierApplication.instance on every access, so any call here needs the
     * application object to exist already.
     */
    private val context: Context get() = FlierApplication.instance
    private val manager: NotificationManager
        get() = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    fun initChannelAndGroup() {
        // Notification channels and groups exist only from API 26. Below that, NotificationCompat
        // ignores the channel id that builder passes.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        manager.createNotificationChannelGroup(NotificationChannelGroup(GROUP, "Flier"))
        // The ids are fixed, so calling this again addresses the same three channels in the one
        // group. Android keeps a user-changed importance on an existing channel.
        listOf(
            NotificationChannel(CHANNEL_SERVICE, "잠금화면", NotificationManager.IMPORTANCE_LOW),
            NotificationChannel(CHANNEL_MINING, "채굴", NotificationManager.IMPORTANCE_LOW),
            NotificationChannel(CHANNEL_GENERAL, "알림", NotificationManager.IMPORTANCE_DEFAULT)
        ).forEach {
            it.group = GROUP
            manager.createNotificationChannel(it)
        }
    }

    /**
     * The request code is the channel id's hash, so two notifications on one channel share a
     * PendingIntent only when they open the same screen. In that case FLAG_UPDATE_CURRENT replaces
     * the older one, which changes nothing because these intents carry no extras. A null screen
     * opens the app's launch activity instead of a specific screen.
     */
    private fun builder(channel: String, title: String, text: String, screen: Class<*>?, ctx: Context = context) =
        NotificationCompat.Builder(ctx, channel)
            .setSmallIcon(android.R.drawable.stat_notify_more)
            .setContentTitle(title)
            .setContentText(text)
            .setAutoCancel(true)
            .setContentIntent(PendingIntent.getActivity(ctx, channel.hashCode(),
                if (screen == null) ctx.packageManager.getLaunchIntentForPackage(ctx.packageName)
                else Intent(ctx, screen).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE))

    /**
     * Every one-off message goes on the general channel, including the mining results. Only the
     * timer uses the mining channel.
     */
    private fun notify(notify: Notify, title: String, text: String, screen: Class<*>?) {
        manager.notify(notify.id, builder(CHANNEL_GENERAL, title, text, screen).build())
    }

    /**
     * The notification is built and returned, not posted. Ongoing plus no auto-cancel keeps it
     * from being swiped away or dismissed on tap.
     */
    fun getNotificationLockScreen(ctx: Context): Notification =
        builder(CHANNEL_SERVICE, "Flier", "잠금화면 실행 중", null, ctx).setOngoing(true).setAutoCancel(false).build()

    /**
     * This removes only the notification with that id. For example, cancelling MINING clears
     * whichever mining message was posted last.
     */
    fun cancelNotification(notify: Notify) = manager.cancel(notify.id)

    fun cancelAllNotification() = manager.cancelAll()

    fun notifyMiningAvailable(message: String) = notify(Notify.MINING, "Flier", message, LockscreenActivity::class.java)

    fun notifySessionExpired() = notify(Notify.ACCOUNT, "Flier", "로그인이 만료되었습니다.", SessionInvalidateActivity::class.java)

    fun notifyCreateAccount() = notify(Notify.ACCOUNT, "Flier", "회원가입이 완료되었습니다.", MainActivity::class.java)

    fun notifyNotice() = notify(Notify.NOTICE, "Flier", "새 공지사항이 있습니다.", NoticeActivity::class.java)

    fun notifyQNA() = notify(Notify.QNA, "Flier", "문의하신 내용에 답변이 등록되었습니다.", QnAListActivity::class.java)

    fun notifyBonusPointCauseBlame() = notify(Notify.POINT, "Flier", "신고 보상 골드가 적립되었습니다.", MyGoldActivity::class.java)

    fun notifyWithdrawalComplete(title: String, message: String) = notify(Notify.POINT, title, message, MyGoldActivity::class.java)

    /**
     * A null screen makes the tap open the launcher activity, as for the lock-screen notification.
     */
    fun notifyDefault(title: String, message: String) = notify(Notify.DEFAULT, title, message, null)

    /**
     * Minutes are not wrapped at an hour. For example, 125000 ms gives 2 and 125 % 60 = 5, so
     * "02:05", and 3900000 ms gives "65:00". Re-posting under one id updates the same
     * notification, and setOnlyAlertOnce keeps each update silent.
     */
    fun notifyMiningTimer(millisLeft: Long) {
        val text = String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(millisLeft), TimeUnit.MILLISECONDS.toSeconds(millisLeft) % 60)
        manager.notify(Notify.MINING_TIMER.id, builder(CHANNEL_MINING, "채굴 중", text, MainActivity::class.java)
            .setOngoing(true).setAutoCancel(false).setOnlyAlertOnce(true).build())
    }

    /**
     * For example, shop "A" and point 50 give the text "A 에서 50골드를 채굴했습니다.".
     */
    fun notifyMiningSuccess(shopName: String, point: Int) =
        notify(Notify.MINING, "채굴 성공", "$shopName 에서 ${point}골드를 채굴했습니다.", MyGoldActivity::class.java)

    fun notifyMiningFailed() = notify(Notify.MINING, "채굴 실패", "채굴에 실패했습니다.", MainActivity::class.java)

    fun notifyMiningCancel() = notify(Notify.MINING, "채굴 취소", "채굴이 취소되었습니다.", MainActivity::class.java)

    fun notifyMiningSuspend() = notify(Notify.MINING, "채굴 중단", "채굴이 중단되었습니다.", MainActivity::class.java)
}
