/*
 * Date, time, unit-conversion and device helpers shared as one stateless object. Most date helpers
 * read the clock, format it with SimpleDateFormat and either cut fixed character ranges from the
 * result or parse it back into a Calendar, so their outputs depend on the pattern strings lining
 * up. The weekday helpers feed into each other: getCurrentDate builds a string,
 * getKoreanWeekdayName and getDateDayInEng parse it back, and getCurrentDateTypeIndex maps the
 * Korean name to a Monday-first index. The only persisted state is the advertising ID, cached in
 * AppPreferences by getAdvertisementId.
 */
package kr.jalvavia.flier_customer_android.utils

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.location.LocationManager
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.util.Log
import android.util.TypedValue
import android.view.View

import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat

import okhttp3.ResponseBody as l0

import java.text.DecimalFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.regex.Pattern

import com.igaworks.core.AdvertisingIdClient

import kr.jalvavia.flier_customer_android.FlierApplication

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

import org.json.JSONObject

object AppUtils {

    const val versionCode = 103

    /** 현재시간 구하기 */
    private fun getCurrentTimeSubstring(from: Int, to: Int): String {
        // The pattern fixes character positions: 0–4 year, 5–7 month, 8–10 day, which the
        // getCurrentYear, getCurrentMonth and getCurrentDay callers rely on.
        val mNow = System.currentTimeMillis()
        val mReDate = Date(mNow)
        val formatDate = SimpleDateFormat("yyyy-MM-dd hh:mm:ss aa")
        return formatDate.format(mReDate).substring(from, to)
    }

    /**
     * Whole years between the two dates, minus one if this year's birthday has not come yet; e.g.
     * birth month 5 day 10 with now month 5 day 9 subtracts one. MONTH is zero-based in both, so
     * the comparison stays consistent.
     */
    private fun calculateAgeYears(now: Calendar, birthDate: Calendar): Int {
        val dateFormatYear = birthDate.get(Calendar.YEAR)
        val dateFormatMonth = birthDate.get(Calendar.MONTH)
        val dateFormatDay = birthDate.get(Calendar.DAY_OF_MONTH)

        val nowDateYear = now.get(Calendar.YEAR)
        val nowDateMonth = now.get(Calendar.MONTH)
        val nowDateDay = now.get(Calendar.DAY_OF_MONTH)
        var yearAge = nowDateYear - dateFormatYear

        if (dateFormatMonth > nowDateMonth || dateFormatMonth == nowDateMonth && dateFormatDay > nowDateDay) {
            yearAge--
        }
        return yearAge
    }

    private fun getKoreanWeekdayName(): String {
        val currentDate = getCurrentDate(0)
        // Round-trips the formatted current time through parse so Calendar can report DAY_OF_WEEK,
        // which runs 1 (Sunday) to 7 (Saturday); slot 0 of the array is never selected.
        val date = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(currentDate)
        val calendar = Calendar.getInstance()
        calendar.time = date
        return arrayOf(
            "",
            "일요일",
            "월요일",
            "화요일",
            "수요일",
            "목요일",
            "금요일",
            "토요일"
        )[calendar.get(Calendar.DAY_OF_WEEK)]
    }

    /**
     * Parses a six-digit yyMMdd string; SimpleDateFormat places a two-digit year within 80 years
     * before and 20 after now, so "900101" resolves to 1990. Any parse failure returns -1.
     */
    fun calculateAgeFromBirthDate(now: Calendar = Calendar.getInstance(), birthDateString: String): Int {
        return try {
            val birthDate = SimpleDateFormat("yyMMdd", Locale.getDefault()).parse(birthDateString)
            val calendar = Calendar.getInstance().apply {
                time = birthDate!!
            }
            calculateAgeYears(now, calendar)
        } catch (e: Exception) {
            e.printStackTrace()
            -1
        }
    }

    /**
     * Multiplies dp by the display density and truncates; 10dp at density 2.75 gives 27.5,
     * returned as 27.
     */
    fun convertDpToPx(dp: Int): Int {
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            dp.toFloat(),
            FlierApplication.instance.applicationContext.resources.displayMetrics
        ).toInt()
    }

    fun convertStrDateToMillseconds(strDate: String): Long {
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        // Starts as the current time, so an unparseable string yields now's milliseconds instead
        // of throwing.
        var date = Date()

        try {
            date = simpleDateFormat.parse(strDate)
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return date.time
    }

    fun createDrawableFromView(view: View): Bitmap {
        // Measures with no size limits, then lays the view out at that measured size so draw fills
        // the whole bitmap; a view measuring zero in either dimension makes createBitmap throw.
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        val bitmap = Bitmap.createBitmap(
            view.measuredWidth,
            view.measuredHeight,
            Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bitmap)
        view.layout(0, 0, view.measuredWidth, view.measuredHeight)
        view.draw(canvas)
        return bitmap
    }

    fun getAdvertisementId(context: Context, callback: (String) -> Unit){
        // A non-empty cached ID is returned synchronously; otherwise the lookup runs off the main
        // thread and the callback fires later on the UI thread.
        val storeAdId = AppPreferences.adId

        if(TextUtils.isEmpty(storeAdId).not()){
            callback.invoke(storeAdId)
            return
        }


        doAsync {
            // A failed lookup still answers, with an empty id, so callers waiting on it go on.
            val adId = try {
                AdvertisingIdClient.getAdvertisingIdInfo(context) {}.id
            } catch (e: Exception) {
                Log.e("", "getAdvertisementId Exception : ${e.localizedMessage}")
                ""
            }
            uiThread {
                // Caches before invoking the callback so later calls take the synchronous
                // path.
                AppPreferences.adId = adId
                callback.invoke(adId)
            }
        }
    }

    fun getBitmapFromVectorDrawable(context: Context, resId: Int): Bitmap? {
        var drawable = ContextCompat.getDrawable(context, resId) ?: return null

        // Null when the resource cannot be resolved.
        if (drawable == null) {
            return null
        }

        if (Build.VERSION.SDK_INT < 21) {
            drawable = DrawableCompat.wrap(drawable).mutate()
        }

        // The bitmap uses the drawable's intrinsic size and the bounds are set to the canvas size
        // so the drawable fills it exactly.
        val bitmap = Bitmap.createBitmap(
            drawable.intrinsicWidth,
            drawable.intrinsicHeight,
            Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bitmap)
        drawable.setBounds(0, 0, canvas.width, canvas.height)
        drawable.draw(canvas)

        return bitmap
    }

    fun getCurrentDate(previousDay: Int): String {
        val now = System.currentTimeMillis()
        val date = Date(now)
        val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.KOREA)
        val cal = Calendar.getInstance()
        cal.time = date
        // Adding to DAY_OF_WEEK shifts whole days; previousDay 1 gives yesterday at the same clock
        // time, a negative value moves forward. The hour is on the 24-hour clock.
        cal.add(Calendar.DAY_OF_WEEK, -previousDay)

        return dateFormat.format(cal.time)
    }

    fun getCurrentDateInKorean(): String {
        val now = System.currentTimeMillis()
        val date = Date(now)
        val dateFormat = SimpleDateFormat("yyyy년 MM월 dd일", Locale.KOREA)
        val cal = Calendar.getInstance()
        cal.time = date
        cal.add(Calendar.DAY_OF_WEEK, 0)

        return dateFormat.format(cal.time)
    }

    fun getCurrentDateType(): String {
        val now = System.currentTimeMillis()
        val date = Date(now)
        val dateFormat = SimpleDateFormat("yyyy-MM-dd hh:mm:ss aa", Locale.US)
        // With Locale.US, "yyyy-MM-dd " plus "hh:mm:ss " is 20 characters, so index 20–22 is the
        // "AM" or "PM" marker.
        return dateFormat.format(date).substring(20, 22)
    }

    /** index 0 월요일 ~ index 6 일요일 */
    fun getCurrentDateTypeIndex(): Int {
        // Monday maps to 0 and Sunday to 6; an unmatched name also yields 0.
        return when (getKoreanWeekdayName()) {
            "일요일" -> 6
            "월요일" -> 0
            "화요일" -> 1
            "수요일" -> 2
            "목요일" -> 3
            "금요일" -> 4
            "토요일" -> 5
            else -> 0
        }
    }

    fun getCurrentDay(): String {
        return getCurrentTimeSubstring(8, 10)
    }

    fun getCurrentFutureTime(futureHour: Int): String {
        val now = Calendar.getInstance(Locale.getDefault())
        val time = now.get(Calendar.HOUR_OF_DAY)
        val minute = now.get(Calendar.MINUTE)

        // Adds hours and wraps past midnight; at 15:07 with futureHour 2, tableTime 17 gives "오후 5:07",
        // noon gives "오후 12" and midnight "오전 12".
        val tableTime = ((time + futureHour) % 24 + 24) % 24
        var currentTime = (if (tableTime >= 12) "오후 " else "오전 ") + (if (tableTime % 12 == 0) 12 else tableTime % 12)
        currentTime += ":" + if (minute < 10) "0$minute" else "$minute"

        return currentTime
    }

    fun getCurrentMonth(): String {
        return getCurrentTimeSubstring(5, 7)
    }

    @SuppressLint("SimpleDateFormat")
    fun getCurrentSimpleDate(previousDay: Int): String {
        val now = System.currentTimeMillis()
        val date = Date(now)
        val dateFormat = SimpleDateFormat("yyyy-MM-dd")
        val cal = Calendar.getInstance()
        cal.time = date
        cal.add(Calendar.DAY_OF_WEEK, -previousDay)

        return dateFormat.format(cal.time)
    }

    fun getCurrentTime(): String {
        val now = Calendar.getInstance(Locale.getDefault())
        val time = now.get(Calendar.HOUR_OF_DAY)
        val minute = now.get(Calendar.MINUTE)

        // Converts to a 12-hour clock without a marker: 13:05 becomes "1:05", 0:05 "12:05", 12
        // stays unchanged. Minutes below 10 get a leading zero.
        val currentTime = (if (time > 12) time - 12 else if (time == 0) 12 else time).toString() + ":" + if (minute < 10) "0$minute" else minute.toString()

        return currentTime
    }

    fun getCurrentYear(): String {
        return getCurrentTimeSubstring(0, 4)
    }

    fun getDateDayInEng(): String {
        val currentDate = getCurrentDate(0)
        val date = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(currentDate)
        val calendar = Calendar.getInstance()
        calendar.time = date
        return arrayOf(
            "",
            "Sun",
            "Mon",
            "Tue",
            "Wed",
            "Thu",
            "Fri",
            "Sat"
        )[calendar.get(Calendar.DAY_OF_WEEK)]
    }

    fun getDiffMinutes(previousTime: String): Long {
        val now = System.currentTimeMillis()
        val date = Date(now)
        val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.KOREA)
        val reqDate = dateFormat.parse(previousTime)
        val datetime = reqDate.time
        // The current time is formatted and reparsed with the same pattern so both instants carry
        // the same precision before subtraction.
        val currentDate = dateFormat.parse(dateFormat.format(date))
        val currentDatetime = currentDate.time

        // Integer division truncates toward zero: 150 seconds gives 2 minutes; a previousTime in
        // the future gives a negative result.
        val dateGap = (currentDatetime - datetime) / 1000 / 60

        return dateGap
    }

    fun getDrawableCompat(context: Context, resId: Int): Drawable? {
        var drawable: Drawable? = null

        return try {
            // The ContextCompat lookup runs only when the first call yields null; any exception
            // returns null.
            drawable = androidx.appcompat.content.res.AppCompatResources.getDrawable(context, resId)
            drawable ?: ContextCompat.getDrawable(context, resId)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }

    }

    fun getErrorMessage(responseBody: l0): String? {
        var msg: String? = null

        try {
            // Returns the JSON "code" field; on any failure the exception message is returned
            // instead, which may itself be null.
            val responseObj = JSONObject(responseBody.string())
            msg = responseObj.getString("code")
        } catch (e: Exception) {
            msg = e.message
        }

        return msg
    }

    fun getFloat(value: Float, minValue: Float, maxValue: Float): Float {
        // Clamps into the range; if minValue exceeds maxValue the result is always maxValue.
        return value.coerceAtLeast(minValue).coerceAtMost(maxValue)
    }

    fun getInstalledAppPackages(context: Context): List<String> {
        val installedApps = ArrayList<String>()

        val intent = Intent(Intent.ACTION_MAIN, null)
        intent.addCategory(Intent.CATEGORY_LAUNCHER)
        // One entry per launcher activity, formatted "package,versionCode", so a package with
        // several launcher activities appears more than once.
        for (info in context.packageManager.queryIntentActivities(intent, PackageManager.GET_META_DATA)) {
            // longVersionCode exists only from API 28; older devices read the int versionCode.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                installedApps.add(
                    info.activityInfo.packageName + ","
                            + context.packageManager.getPackageInfo(
                        info.activityInfo.packageName,
                        0
                    ).versionCode
                )
            } else {
                installedApps.add(
                    info.activityInfo.packageName + ","
                            + context.packageManager.getPackageInfo(
                        info.activityInfo.packageName,
                        0
                    ).longVersionCode
                )
            }
        }
        return installedApps
    }

    fun getIntentGooglePlayAppDetail(): Intent {
        val marketIntent = Intent(Intent.ACTION_VIEW)

        // The web URL is used only if parsing the market URI throws.
        marketIntent.data = try {
            Uri.parse("market://details?id=kr.jalvavia.flier_customer_android")
        } catch (e: Exception) {
            Uri.parse("https://play.google.com/store/apps/details?id=kr.jalvavia.flier_customer_android")
        }

        return marketIntent
    }

    fun getMetaData(): String {

        val context = FlierApplication.instance.applicationContext
        val ai = context.packageManager.getApplicationInfo(
            context.packageName,
            PackageManager.GET_META_DATA
        )

        // Reads a manifest meta-data entry, defaulting to an empty string when the key is absent.
        return ai.metaData.getString("com.jalvavia.rsi.key", "")

    }

    fun getModelName(): String {
        return Build.MODEL
    }

    fun getOsVersion(): String {
        return Build.VERSION.RELEASE
    }

    fun getSubStringDate(str: String?, from: Int, to: Int): String {
        // Throws on a null string or an out-of-range index.
        return str!!.substring(from, to)
    }

    /**
     * Turns the English labels produced by getDateDayInEng into Korean names; any other input
     * returns an empty string.
     */
    fun getSwitchingLanguageDateType(dateType: String): String {
        return when (dateType) {
            "Mon" -> "월요일"
            "Tue" -> "화요일"
            "Wed" -> "수요일"
            "Thu" -> "목요일"
            "Fri" -> "금요일"
            "Sat" -> "토요일"
            "Sun" -> "일요일"
            else -> ""
        }
    }

    fun isAfterDate(inputDate: String): Boolean {
        val formatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.KOREA)

        //Input Date
        val date = formatter.parse(inputDate)
        //Reference Date
        val refDate = formatter.parse("2019-07-22 00:00:00")

        // Strictly after a fixed reference moment: an equal time returns false, and an unparseable
        // input throws ParseException.
        return date.after(refDate)
    }

    fun isGps(context: Context): Boolean {
        val lm = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Checks only the GPS provider, not network-based location.
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
    }

    /**
     * 날짜 비교하기
     */
    fun isSameDate(str1: String, str2: String): Boolean {
        val dateFormat = SimpleDateFormat("yyyy-MM-dd")
        var date1: Date? = null
        var date2: Date? = null

        try {
            date1 = dateFormat.parse(str1)
            date2 = dateFormat.parse(str2)

        } catch (e: ParseException) {
            e.printStackTrace()
        }

        // Both dates are parsed at day precision; a parse failure is logged, then the null date
        // makes this comparison throw.
        val compare = date1!!.compareTo(date2)

        return compare <= 0 && compare >= 0
    }

    /**
     * 생년월일 형식이 맞는지 정규식 체크
     */
    fun isValidBirthDate(birthDate: String): Boolean {
        // Checks only for exactly six digits, not a real calendar date, so "991340" passes.
        return Pattern.matches("(\\d{6})", birthDate)
    }

    /** Always returns false; nothing is printed. */
    @JvmStatic
    fun printStackTrace(e: Exception): Boolean {
        return false
    }

    /**
     * Created on first use; formats with thousands grouping, e.g. 1234567 becomes "1,234,567".
     */
    val cntFormat: DecimalFormat by lazy { DecimalFormat("#,###,###") }

}
