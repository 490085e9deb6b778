/*
 * Drives a settings screen with three switch rows: the lock screen, point notifications and notice
 * notifications. On creation it reads the lock screen state from AppPreferences, then loads both
 * notification agreements from the API and wires their click handlers only once that load succeeds.
 * Turning a row on acts at once. Turning a row off first opens a confirmation dialog whose OK
 * button calls the API or, for the lock screen, schedules an AlarmManager broadcast to
 * AlarmReceiver. AppPreferences is the shared state that keeps the switches, the stored summary
 * text and the agreement flags in step across visits.
 */
package kr.jalvavia.flier_customer_android.views.activities

import android.annotation.SuppressLint
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.ImageButton
import android.widget.Spinner
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kr.jalvavia.flier_customer_android.R
import kr.jalvavia.flier_customer_android.ViewIds
import kr.jalvavia.flier_customer_android.api.ApiManager
import kr.jalvavia.flier_customer_android.receivers.AlarmReceiver
import kr.jalvavia.flier_customer_android.services.LockScreenService
import kr.jalvavia.flier_customer_android.utils.AnalyticsTracker
import kr.jalvavia.flier_customer_android.utils.AppPreferences
import kr.jalvavia.flier_customer_android.views.component.ProgressPreference
import kr.jalvavia.flier_customer_android.views.dialog.CommonDialog

/**
 * The Disposables returned by subscribe are never kept; each request is ended through
 * bindToLifecycle instead.
 */
@SuppressLint("CheckResult")
class LockScreenAlarmSettingActivity : BaseActivity () {
    /**
     * Resolved on first use, so the system service is only fetched when a dismiss alarm is
     * actually scheduled.
     */
    private val alarmManager by lazy { getSystemService(Context.ALARM_SERVICE) as AlarmManager }
    /**
     * Each confirmation dialog is built on its first show and gets its callback attached in apply,
     * so the OK and cancel buttons are wired when the dialog layout is created.
     */
    private val lockOptionDialog: CommonDialog by lazy { CommonDialog().newInstance(R.layout.dialog_lock_screen_option).apply { setOnDialogCallBack(lockCallBack) } }
    private val pointOptionDialog: CommonDialog by lazy { CommonDialog().newInstance(R.layout.dialog_point_option).apply { setOnDialogCallBack(pointCallBack) } }
    private val noticeOptionDialog: CommonDialog by lazy { CommonDialog().newInstance(R.layout.dialog_notice_option).apply { setOnDialogCallBack(noticeCallBack) } }
    /**
     * Wires the lock screen dialog: the spinner records the chosen option, OK turns the lock
     * screen off according to that option, and cancel only closes the dialog.
     */
    private val lockCallBack by lazy {
        object : CommonDialog.CallBack {
            override fun onDialogCreated(layout: View?) {
                layout?.findViewById<Spinner>(R.id.lockOptionSpinner)?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                        // The spinner position indexes into the same string array that fills the
                        // spinner, so the stored value is the option's label text.
                        selectedDismissOption = resources.getStringArray(R.array.lockScreenDismissOption)[position]
                    }

                    override fun onNothingSelected(parent: AdapterView<*>?) {}
                }

                layout?.findViewById<View>(R.id.lock_ok)?.setOnClickListener(object: View.OnClickListener {
                    override fun onClick(view: View?) {
                        // Matching is on the literal labels, so the entries in
                        // R.array.lockScreenDismissOption must equal these strings. If a label
                        // matches none of them, no alarm is scheduled, but the code below still
                        // switches the lock screen off.
                        when (selectedDismissOption) {
                            "3시간 동안 해제" -> scheduleDismiss(3)
                            "6시간 동안 해제" -> scheduleDismiss(6)
                            "오늘 밤 자정까지 해제" -> scheduleDismissUntilTomorrow()
                            "휴대폰 재시작 전까지 해제" -> {
                                // This option cancels any pending dismiss alarm, stores its label as
                                // the summary and sets the reBootComplete flag in AppPreferences.
                                alarmManager.cancel(dismissAlarmIntent())
                                AppPreferences.lockScreenDismissRemainTime = "휴대폰 재시작 전까지 해제"
                                findViewById<ProgressPreference>(ViewIds.progressPreference_lock_screen).summary = "휴대폰 재시작 전까지 해제"
                                AppPreferences.isReBootComplete = true
                            }
                        }

                        // These steps run for every option after the branch above.
                        AppPreferences.isLockScreen = false
                        AnalyticsTracker.getInstance(this@LockScreenAlarmSettingActivity).track("알림설정_첫화면OFF")
                        // Unchecking does not trigger the checked-change listener's work, because
                        // that listener only acts when the new state is true.
                        findViewById<ProgressPreference>(ViewIds.progressPreference_lock_screen).switch.isChecked = false
                        findViewById<ProgressPreference>(ViewIds.progressPreference_lock_screen).summary = AppPreferences.lockScreenDismissRemainTime
                        lockOptionDialog.dismiss()
                    }
                })

                layout?.findViewById<View>(R.id.lock_cancel)?.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        lockOptionDialog.dismiss()
                    }
                })
            }

            override fun onDialogCancel(layout: View?) {}
        }
    }
    /**
     * OK sends the task-agreement delete through setTaskAgreement(false). The row is locked and
     * shows progress until the request ends. On failure the switch stays on.
     */
    private val pointCallBack by lazy {
        object : CommonDialog.CallBack {
            override fun onDialogCreated(layout: View?) {
                layout?.findViewById<View>(R.id.lock_ok)?.setOnClickListener(object: View.OnClickListener {
                    override fun onClick(view: View?) {
                        val pointNotificationPreference = findViewById<ProgressPreference>(ViewIds.progressPreference_point_notification)
                        pointNotificationPreference.isLoading = true
                        pointNotificationPreference.isLocked = true
                        setTaskAgreement(false, { // success
                            AnalyticsTracker.getInstance(this@LockScreenAlarmSettingActivity).track("알림설정_적립/사용알림OFF")
                            AppPreferences.isAccumulateAgree = false
                            pointNotificationPreference.switch.isChecked = false
                            pointNotificationPreference.isLoading = false
                            pointNotificationPreference.isLocked = false
                        }, { // failed
                            pointNotificationPreference.isLoading = false
                            pointNotificationPreference.isLocked = false
                        })
                        // The dialog closes right away, without waiting for the request; the row's
                        // loading state shows the pending result.
                        pointOptionDialog.dismiss()
                    }
                })

                layout?.findViewById<View>(R.id.lock_cancel)?.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        pointOptionDialog.dismiss()
                    }
                })
            }

            override fun onDialogCancel(layout: View?) {}
        }
    }
    /**
     * Same flow as pointCallBack, but it uses the marketing agreement endpoints and clears
     * benefitsAgree on success.
     */
    private val noticeCallBack by lazy {
        object : CommonDialog.CallBack {
            override fun onDialogCreated(layout: View?) {
                layout?.findViewById<View>(R.id.lock_ok)?.setOnClickListener(object: View.OnClickListener {
                    override fun onClick(view: View?) {
                        val noticeNotificationPreference = findViewById<ProgressPreference>(ViewIds.progressPreference_notice_notification)
                        noticeNotificationPreference.isLoading = true
                        noticeNotificationPreference.isLocked = true
                        setMarketingAgreement(false, { // success
                            AnalyticsTracker.getInstance(this@LockScreenAlarmSettingActivity).track("알림설정_공지및혜택알림OFF")
                            AppPreferences.isBenefitsAgree = false
                            noticeNotificationPreference.switch.isChecked = false
                            noticeNotificationPreference.isLoading = false
                            noticeNotificationPreference.isLocked = false
                        }, { // failed
                            noticeNotificationPreference.isLoading = false
                            noticeNotificationPreference.isLocked = false
                        })
                        noticeOptionDialog.dismiss()
                    }
                })

                layout?.findViewById<View>(R.id.lock_cancel)?.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        noticeOptionDialog.dismiss()
                    }
                })
            }

            override fun onDialogCancel(layout: View?) {}
        }
    }
    /**
     * Used as the log tag for request errors.
     */
    val TAG: String = LockScreenAlarmSettingActivity::class.java.simpleName

    /**
     * Holds the label last chosen in the lock dialog's spinner and is read when OK is pressed. It
     * starts empty, which matches no branch.
     */
    private var selectedDismissOption = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_lockscreen_alarm_setting)

        AnalyticsTracker.getInstance(this).track("알림설정_화면진입")

        loadAgreementStatus()
    }

    override fun onResume() {
        super.onResume()
        // A stored summary such as a scheduled re-enable time is shown again on each return to the
        // screen. An empty string clears the summary.
        if (AppPreferences.lockScreenDismissRemainTime != "") {
            findViewById<ProgressPreference>(ViewIds.progressPreference_lock_screen).summary = AppPreferences.lockScreenDismissRemainTime
        } else {
            findViewById<ProgressPreference>(ViewIds.progressPreference_lock_screen).summary = null
        }

    }

    /**
     * syncLockScreenSwitch runs before the checked-change listener is attached, so restoring the
     * saved state never starts LockScreenService. The lock screen row needs no API and is wired at
     * once. Both notification rows stay locked with a spinner until the status request returns.
     */
    private fun loadAgreementStatus() {
        syncLockScreenSwitch()
        setupBackButton()

        // Only the transition to checked does work here. It marks the lock screen
        // enabled, clears the summary and stored remain time, cancels a pending dismiss alarm and
        // starts LockScreenService.
        findViewById<ProgressPreference>(ViewIds.progressPreference_lock_screen).switch.setOnCheckedChangeListener { _, b ->
            if (b) {
                AppPreferences.isLockScreen = true
                findViewById<ProgressPreference>(ViewIds.progressPreference_lock_screen).summary = null
                AppPreferences.lockScreenDismissRemainTime = ""
                AnalyticsTracker.getInstance(this).track("알림설정_첫화면ON")
                alarmManager.cancel(dismissAlarmIntent())
                LockScreenService.start(applicationContext)
            }
        }
        // A row tap turns the lock screen on directly, which fires the listener above.
        // When the lock screen is already on, the tap opens the dismiss-option dialog
        // instead of unchecking the switch.
        findViewById<ProgressPreference>(ViewIds.progressPreference_lock_screen).setOnClickListener {
            if (!findViewById<ProgressPreference>(ViewIds.progressPreference_lock_screen).switch.isChecked) {
                findViewById<ProgressPreference>(ViewIds.progressPreference_lock_screen).switch.isChecked = true
            } else {
                lockOptionDialog.showSafely(this, "Lock screen disable confirm dialog")
            }
        }

        findViewById<ProgressPreference>(ViewIds.progressPreference_point_notification).apply {
            isLoading = true
            isLocked = true
        }
        findViewById<ProgressPreference>(ViewIds.progressPreference_notice_notification).apply {
            isLoading = true
            isLocked = true
        }
        // The request runs on the IO scheduler and its result is handled on the main thread.
        // bindToLifecycle ends it along with the activity.
        ApiManager.apiService
                .agreementsStatus()
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    findViewById<ProgressPreference>(ViewIds.progressPreference_point_notification).apply {
                        isLoading = false
                        isLocked = false
                    }
                    findViewById<ProgressPreference>(ViewIds.progressPreference_notice_notification).apply {
                        isLoading = false
                        isLocked = false
                    }

                    // A null field from the server counts as not agreed, both for the switch and
                    // for the value cached in AppPreferences.
                    findViewById<ProgressPreference>(ViewIds.progressPreference_point_notification).switch.isChecked = it.C_TASK_NOTIFICATION ?: false
                    findViewById<ProgressPreference>(ViewIds.progressPreference_notice_notification).switch.isChecked = it.C_MARKETING_NOTIFICATION ?: false

                    AppPreferences.isBenefitsAgree = it.C_MARKETING_NOTIFICATION ?: false
                    AppPreferences.isAccumulateAgree = it.C_TASK_NOTIFICATION ?: false

                    // Enabling goes through putTaskAgreement, which updates analytics and
                    // accumulateAgree itself. Disabling goes through the confirmation dialog.
                    findViewById<ProgressPreference>(ViewIds.progressPreference_point_notification).setOnClickListener {
                        if (!findViewById<ProgressPreference>(ViewIds.progressPreference_point_notification).switch.isChecked) {
                            findViewById<ProgressPreference>(ViewIds.progressPreference_point_notification).isLoading = true
                            findViewById<ProgressPreference>(ViewIds.progressPreference_point_notification).isLocked = true
                            putTaskAgreement(onSuccess = {
                                findViewById<ProgressPreference>(ViewIds.progressPreference_point_notification).switch.isChecked = true
                                findViewById<ProgressPreference>(ViewIds.progressPreference_point_notification).isLocked = false
                                findViewById<ProgressPreference>(ViewIds.progressPreference_point_notification).isLoading = false
                            }, onFailed = {
                                findViewById<ProgressPreference>(ViewIds.progressPreference_point_notification).isLocked = false
                                findViewById<ProgressPreference>(ViewIds.progressPreference_point_notification).isLoading = false
                            })
                        } else {
                            pointOptionDialog.showSafely(this@LockScreenAlarmSettingActivity, "Point notification disable confirm dialog")
                        }
                    }

                    findViewById<ProgressPreference>(ViewIds.progressPreference_notice_notification).setOnClickListener {
                        if (!findViewById<ProgressPreference>(ViewIds.progressPreference_notice_notification).switch.isChecked) {
                            findViewById<ProgressPreference>(ViewIds.progressPreference_notice_notification).isLoading = true
                            findViewById<ProgressPreference>(ViewIds.progressPreference_notice_notification).isLocked = true
                            // Enabling the notice row sends the marketing agreement put. The
                            // analytics event and benefitsAgree are set here, inside onSuccess.
                            setMarketingAgreement(true, onSuccess = {
                                AnalyticsTracker.getInstance(this@LockScreenAlarmSettingActivity).track("알림설정_공지/혜택알림ON")
                                AppPreferences.isBenefitsAgree = true
                                findViewById<ProgressPreference>(ViewIds.progressPreference_notice_notification).switch.isChecked = true
                                findViewById<ProgressPreference>(ViewIds.progressPreference_notice_notification).isLocked = false
                                findViewById<ProgressPreference>(ViewIds.progressPreference_notice_notification).isLoading = false
                            }, onFailed = {
                                findViewById<ProgressPreference>(ViewIds.progressPreference_notice_notification).isLocked = false
                                findViewById<ProgressPreference>(ViewIds.progressPreference_notice_notification).isLoading = false
                            })
                        } else {
                            noticeOptionDialog.showSafely(this@LockScreenAlarmSettingActivity, "Notice notification disable confirm dialog")
                        }
                    }
                }, {
                    // When the status request fails, the spinners stop but both notification rows
                    // stay locked. Their click handlers are never attached in this case.
                    Log.e(TAG, it.localizedMessage ?: it.toString())

                    findViewById<ProgressPreference>(ViewIds.progressPreference_point_notification).isLoading = false
                    findViewById<ProgressPreference>(ViewIds.progressPreference_notice_notification).isLoading = false
                    findViewById<ProgressPreference>(ViewIds.progressPreference_point_notification).isLocked = true
                    findViewById<ProgressPreference>(ViewIds.progressPreference_notice_notification).isLocked = true
                })
    }

    private fun setupBackButton() {
        findViewById<ImageButton>(ViewIds.backButton).setOnClickListener {
            onBackPressed()
        }
    }

    /**
     * Copies the saved lock screen flag onto the switch.
     */
    private fun syncLockScreenSwitch() {
        findViewById<ProgressPreference>(ViewIds.progressPreference_lock_screen).switch.isChecked =
                AppPreferences.isLockScreen
    }

    /**
     * Sends the marketing agreement as a put when agreement is true and as a delete when it is
     * false. On error it calls onFailed and then onComplete. A timeout, refused connection or
     * unresolved host also shows the check-connection toast.
     */
    private fun setMarketingAgreement(agreement: Boolean, onSuccess: (() -> Unit)? = null, onFailed: (() -> Unit)? = null, onComplete: (() -> Unit)? = null) {
        (if (agreement) {
            ApiManager.apiService.agreementsMarketingPut()
        } else {
            ApiManager.apiService.agreementsMarketingDelete()
        })
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    onSuccess?.invoke()
                    onComplete?.invoke()
                }, {
                    Log.e(TAG, it.localizedMessage ?: it.toString())

                    onFailed?.invoke()

                    onComplete?.invoke()

                    if (it is SocketTimeoutException || it is ConnectException || it is UnknownHostException) {
                        showToastCheckInternetConnection()
                    }
                })
    }

    /**
     * Always sends the task-agreement put. Unlike setTaskAgreement, it shows no connection toast
     * on error.
     */
    private fun putTaskAgreement(onSuccess: (() -> Unit)? = null, onFailed: (() -> Unit)? = null, onComplete: (() -> Unit)? = null) {
        ApiManager.apiService.agreementsTaskPut()
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // The callbacks run first. The analytics event and accumulateAgree are updated
                    // only after a successful response.
                    onSuccess?.invoke()
                    onComplete?.invoke()

                    AnalyticsTracker.getInstance(this@LockScreenAlarmSettingActivity).track("알림설정_적립/사용알림ON")
                    AppPreferences.isAccumulateAgree = true
                }, {
                    Log.e(TAG, it.localizedMessage ?: it.toString())

                    onFailed?.invoke()

                    onComplete?.invoke()
                })
    }

    /**
     * Same shape as setMarketingAgreement, but it targets the task-agreement put or delete
     * endpoints.
     */
    private fun setTaskAgreement(agreement: Boolean, onSuccess: (() -> Unit)? = null, onFailed: (() -> Unit)? = null, onComplete: (() -> Unit)? = null) {
        (if (agreement) {
            ApiManager.apiService.agreementsTaskPut()
        } else {
            ApiManager.apiService.agreementsTaskDelete()
        })
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    onSuccess?.invoke()
                    onComplete?.invoke()
                }, {
                    Log.e(TAG, it.localizedMessage ?: it.toString())

                    onFailed?.invoke()

                    onComplete?.invoke()

                    if (it is SocketTimeoutException || it is ConnectException || it is UnknownHostException) {
                        showToastCheckInternetConnection()
                    }
                })
    }

    /**
     * Returns the time from now until the next local midnight. For example, at 22:30:00.000
     * tomorrow resolves to 00:00 of the next day, which gives 5,400,000 ms.
     */
    private fun millisUntilTomorrow(): Long {
        val tomorrow = Calendar.getInstance().apply {
            add(Calendar.DATE, 1)
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }
        return tomorrow.timeInMillis - System.currentTimeMillis()
    }

    private fun scheduleDismiss(interval: Int) {
        // Adding hours rolls across midnight. For example, 23:00 plus 3 gives 02:00 the next day.
        val dismissTime = Calendar.getInstance().apply {
            add(Calendar.HOUR, interval)
        }
        // Formats the alarm time with a Korean-locale AM/PM marker and a 12-hour clock. For
        // example, 14:20 plus 3 hours becomes 17:20 and prints as the PM marker followed by 05:20.
        val remainTime = SimpleDateFormat("a hh:mm", Locale.KOREA).format(dismissTime.time)
        findViewById<ProgressPreference>(ViewIds.progressPreference_lock_screen).summary = "오는 ${remainTime}부터 다시 실행"
        AppPreferences.lockScreenDismissRemainTime = "오는 ${remainTime}부터 다시 실행"

        // Both scheduling methods use the same intent target and request code 133, so they share
        // one PendingIntent. A newer alarm therefore replaces an earlier one instead of adding a
        // second.
        alarmManager.set(AlarmManager.RTC_WAKEUP, dismissTime.timeInMillis, dismissAlarmIntent())
    }

    private fun dismissAlarmIntent(): PendingIntent =
            PendingIntent.getBroadcast(this, 133, Intent(this, AlarmReceiver::class.java), PendingIntent.FLAG_IMMUTABLE)

    /**
     * The midnight option stores its own label as the summary rather than a clock time.
     */
    private fun scheduleDismissUntilTomorrow() {
        AppPreferences.lockScreenDismissRemainTime = "오늘 밤 자정까지 해제"
        findViewById<ProgressPreference>(ViewIds.progressPreference_lock_screen).summary = "오늘 밤 자정까지 해제"

        // Adding the remaining milliseconds back to the current time lands on the next midnight,
        // give or take the few milliseconds between the two clock reads.
        val tomorrowTimeMillis = Calendar.getInstance().timeInMillis + millisUntilTomorrow()
        alarmManager.set(AlarmManager.RTC_WAKEUP, tomorrowTimeMillis, dismissAlarmIntent())
    }

    companion object
}
