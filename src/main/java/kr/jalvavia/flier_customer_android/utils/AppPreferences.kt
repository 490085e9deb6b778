/*
 * Stores the app's settings, badges, counters and consent flags in one private SharedPreferences
 * file named "flier". Each property reads its key on every access, so nothing is cached in this
 * object and the application instance must exist before first use. Writes go through
 * edit().apply(), which updates the shared in-memory map at once and saves to disk in the
 * background. Some string setters ignore empty input, and the "today" flags build their keys from
 * the current date, so they reset each day.
 */
package kr.jalvavia.flier_customer_android.utils

import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils
import kr.jalvavia.flier_customer_android.FlierApplication
import kr.jalvavia.flier_customer_android.models.AppVersionInfo

object AppPreferences {

    /**
     * Fetched from the application on each access; Android hands back the same instance for the
     * same file name within a process, so all properties share one map.
     */
    val applicationPreferences: SharedPreferences
        get() = FlierApplication.instance.getSharedPreferences("flier", Context.MODE_PRIVATE)

    var deviceUuId: String?
        get() = applicationPreferences.getString("device_uuid", "") ?: ""
        set(value) {
            applicationPreferences.edit().putString("device_uuid", value).apply()
        }

    var userName: String
        get() = applicationPreferences.getString("user_name", "") ?: ""
        set(value) {
            // Assigning "" is a no-op that keeps the earlier name, so this property cannot clear a
            // stored name.
            if (TextUtils.isEmpty(value)) {
                return
            }
            applicationPreferences.edit().putString("user_name", value).apply()
        }


    /**
     * Defaults to true, unlike the other "has new" flags, so the event badge shows until something
     * sets it false.
     */
    var hasNewEvent: Boolean
        get() = applicationPreferences.getBoolean("has_new_event", true)
        set(value) {
            // Any exception while editing is printed via AppUtils and swallowed, and the stored
            // flag keeps its previous value.
            try {
                applicationPreferences.edit().putBoolean("has_new_event", value).apply()
            } catch (e: Exception) {
                AppUtils.printStackTrace(e)
            }
        }

    var hasNewQuestionAndAnswerFeedback: Boolean
        get() = applicationPreferences.getBoolean("has_new_qna_feedback", false)
        set(value) {
            try {
                applicationPreferences.edit().putBoolean("has_new_qna_feedback", value).apply()
            } catch (e: Exception) {
                AppUtils.printStackTrace(e)
            }
        }

    var hasNewCoupon: Boolean
        get() = applicationPreferences.getBoolean("has_new_coupon", false)
        set(value) {
            try {
                applicationPreferences.edit().putBoolean("has_new_coupon", value).apply()
            } catch (e: Exception) {
                AppUtils.printStackTrace(e)
            }
        }

    var hasNewNotice: Boolean
        get() = applicationPreferences.getBoolean("has_new_notice", false)
        set(value) {
            try {
                applicationPreferences.edit().putBoolean("has_new_notice", value).apply()
            } catch (e: Exception) {
                AppUtils.printStackTrace(e)
            }
        }

    var isStatusActiveFindVisitEvent: Boolean
        get() = applicationPreferences.getBoolean("find_visit_event", false)
        set(value) {
            applicationPreferences.edit().putBoolean("find_visit_event", value).apply()
        }


    var userEmail: String
        get() = applicationPreferences.getString("user_email", "") ?: ""
        set(value) {
            // Like userName, an empty email is ignored and the previous value stays.
            if (TextUtils.isEmpty(value)) {
                return
            }
            applicationPreferences.edit().putString("user_email", value).apply()
        }

    /**
     * Defaults to true, so the popup counts as due until it is explicitly set false.
     */
    var shouldShowPermissionNoticePopup: Boolean
        get() = applicationPreferences.getBoolean("should_show_permission_notice_popup", true)
        set(value) {
            applicationPreferences.edit().putBoolean("should_show_permission_notice_popup", value).apply()
        }

    var receivedInvitationCode: String
        get() = applicationPreferences.getString("received_invitation_code", "") ?: ""
        set(value) {
            // An empty code never overwrites one already received.
            if (TextUtils.isEmpty(value)) {
                return
            }
            applicationPreferences.edit().putString("received_invitation_code", value).apply()
        }


    var userInsideImageRegisterDate: String
        get() = applicationPreferences.getString("user_inside_register_date", AppUtils.getCurrentDate(0)) ?: AppUtils.getCurrentDate(0)
        set(value) {
            applicationPreferences.edit().putString("user_inside_register_date", value).apply()
        }


    var userInsideImage: String
        get() = applicationPreferences.getString("user_is_inside", "") ?: ""
        set(value) {
            applicationPreferences.edit().putString("user_is_inside", value).apply()
        }

    var userInsideAdId: String
        get() = applicationPreferences.getString("user_is_inside_ad_id", "") ?: ""
        set(value) {
            applicationPreferences.edit().putString("user_is_inside_ad_id", value).apply()
        }

    var lockScreenDismissRemainTime: String
        get() = applicationPreferences.getString("dismiss_remain_time", "") ?: ""
        set(value) {
            applicationPreferences.edit().putString("dismiss_remain_time", value).apply()
        }

    var checkinRegisterDate: String
        get() = applicationPreferences.getString("check_in_register_date", "2018-11-07 10:00:00") ?: "2018-11-07 10:00:00"
        set(value) {
            applicationPreferences.edit().putString("check_in_register_date", value).apply()
        }

    var packagesRegisterDate: String
        get() = applicationPreferences.getString("package_register_date", "") ?: ""
        set(value) {
            applicationPreferences.edit().putString("package_register_date", value).apply()
        }

    var adId: String
        get() = applicationPreferences.getString("advertisement_id", "") ?: ""
        set(value) {
            // Empty ids are dropped, so a stored advertising id survives a later empty assignment.
            if (TextUtils.isEmpty(value)) {
                return
            }
            applicationPreferences.edit().putString("advertisement_id", value).apply()
        }

    /**
     * Read-only; the key is written only through setLogoutTime, and until then it falls back to
     * the current date string.
     */
    val logoutDiffTime: String
        get() = applicationPreferences.getString("user_logout_time", AppUtils.getCurrentDate(0)) ?: AppUtils.getCurrentDate(0)

    fun setLogoutTime(date: String) {
        applicationPreferences.edit().putString("user_logout_time", date).apply()
    }

    var isClickedTodayEventPopup: Boolean
        get() = applicationPreferences.getBoolean(AppUtils.getCurrentSimpleDate(0), false)
        set(value) {
            applicationPreferences.edit().putBoolean(AppUtils.getCurrentSimpleDate(0), value).apply()
        }

    var isClickedTodayMiningPopup: Boolean
        get() = applicationPreferences.getBoolean(AppUtils.getCurrentSimpleDate(0) + "MiningPopup", false)
        set(value) {
            applicationPreferences.edit().putBoolean(AppUtils.getCurrentSimpleDate(0) + "MiningPopup", value).apply()
        }

    var isClickedTodayStampToast: Boolean
        get() = applicationPreferences.getBoolean(AppUtils.getCurrentSimpleDate(0) + "stamp", false)
        set(value) {
            applicationPreferences.edit().putBoolean(AppUtils.getCurrentSimpleDate(0) + "stamp", value).apply()
        }

    fun increaseAbusingPopupViewCount(): Int {
        // The count starts at 0 when missing, so the first call stores and returns 1; each call
        // returns the count after the increment.
        val value = applicationPreferences.getInt("abusing_popup_shown_count", 0) + 1
        applicationPreferences.edit().putInt("abusing_popup_shown_count", value).apply()
        return value
    }

    fun increaseMiningPopupClickCount(): Int {
        // Shares its key with isShowMiningPopupPopupCount, which reads the count this method
        // raises.
        val value = applicationPreferences.getInt("mining_popup_click_count", 0) + 1
        applicationPreferences.edit().putInt("mining_popup_click_count", value).apply()
        return value
    }

    var isShowMiningPopupPopupCount: Boolean
        get() = applicationPreferences.getInt("mining_popup_click_count", 0) < 14
        // Setting has no effect; the value follows the stored click count.
        set(value) {
        }

    /**
     * Defaults to true, so the lock screen is on until it is explicitly disabled.
     */
    var isLockScreen: Boolean
        get() = applicationPreferences.getBoolean("lock_screen", true)
        set(value) {
            applicationPreferences.edit().putBoolean("lock_screen", value).apply()
        }

    var isReBootComplete: Boolean
        get() = applicationPreferences.getBoolean("reboot_screen_on", false)
        set(value) {
            applicationPreferences.edit().putBoolean("reboot_screen_on", value).apply()
        }
    var isMarketingAgree: Boolean
        get() = applicationPreferences.getBoolean("marketing_agree", false)
        set(value) {
            applicationPreferences.edit().putBoolean("marketing_agree", value).apply()
        }

    var isBenefitsAgree: Boolean
        get() = applicationPreferences.getBoolean("benefits_agree", false)
        set(value) {
            applicationPreferences.edit().putBoolean("benefits_agree", value).apply()
        }
    /**
     * Defaults to true, while the marketing and benefits agreements default to false.
     */
    var isAccumulateAgree: Boolean
        get() = applicationPreferences.getBoolean("accumulate_agree", true)
        set(value) {
            applicationPreferences.edit().putBoolean("accumulate_agree", value).apply()
        }

    val latestVersion: AppVersionInfo
        get() {
            val versionInfo = AppVersionInfo()
            val preferences = applicationPreferences
            versionInfo.versionCode = preferences.getInt("latest_version_code", 0)
            versionInfo.versionName = preferences.getString("latest_version_name", "1.0.0") ?: "1.0.0"
            versionInfo.alertLevel = preferences.getInt("latest_version_alert_level", 0)
            return versionInfo
        }

    fun setLatestVersion(versionCode: Int, versionName: String? = null, alertLevel: Int? = null) {
        // All puts go into one editor and are applied together, so readers see the new code, name
        // and level in a single change.
        val editor = applicationPreferences.edit()
        editor.putInt("latest_version_code", versionCode)
        // Null arguments leave their keys alone; setLatestVersion(5) updates only the code and
        // keeps the stored name and alert level.
        if (versionName != null) {
            editor.putString("latest_version_name", versionName)
        }
        if (alertLevel != null) {
            editor.putInt("latest_version_alert_level", alertLevel)
        }
        editor.apply()
    }
}
