/*
 * Sends fire-and-forget network requests and handles their results in small callback objects. The
 * alive check and the check-in go through the shared ApiManager service on RxJava 2. The holiday
 * lookup builds its own Retrofit client on RxJava 1 and reports through a JalvaviaHolidayListener.
 * A successful check-in writes its id and date into AppPreferences. Subscriptions are discarded
 * (hence the suppressed CheckResult), so none of these calls can be cancelled.
 */
package kr.jalvavia.flier_customer_android.utils

import android.annotation.SuppressLint
import android.os.Build
import android.util.Log

import com.google.gson.FieldNamingPolicy
import com.google.gson.GsonBuilder

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import kr.jalvavia.flier_customer_android.api.ApiManager
import kr.jalvavia.flier_customer_android.api.ApiService
import kr.jalvavia.flier_customer_android.models.HolidayResult
import kr.jalvavia.flier_customer_android.models.RegisterModel
import kr.jalvavia.flier_customer_android.views.component.JalvaviaHolidayListener

import retrofit2.Retrofit
import retrofit2.adapter.rxjava.HttpException
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

import rx.Subscriber

@SuppressLint("CheckResult")
object ServerApi {

    /**
     * Log tag shared by every callback in this object.
     */
    private val TAG = "TransactionManager"

    fun aliveCheck(message: String) {
        ApiManager.apiService.getAliveCheck(message)
                .subscribeOn(Schedulers.io())
                .subscribe(AliveCheckAction(message), ErrorLogAction)
    }

    fun isJalvaviaHoliday(listener: JalvaviaHolidayListener) {

        // A fresh Retrofit client is built on every call. Its Gson maps snake_case JSON keys onto
        // camelCase fields, for example is_available to isAvailable.
        val retrofit: Retrofit = Retrofit.Builder()
                .baseUrl("https://holiday-api.example/")
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create()))
                .build()

        val apiService: ApiService = retrofit.create(ApiService::class.java)

        // There is no observeOn, so the listener is called on the new background thread, not on
        // the main thread.
        apiService.isJalvaviaHoliday()
                .subscribeOn(rx.schedulers.Schedulers.newThread())
                .subscribe(HolidaySubscriber(listener))

    }

    @SuppressLint("HardwareIds")
    fun registerCheckIn(adId: String) {

        val apiService = ApiManager.apiService

        // The ApiKey header value comes from AppUtils.getMetaData.
        val header = mapOf("ApiKey" to AppUtils.getMetaData())

        // The device serial is what gets sent as the smsCenter argument, hence the HardwareIds
        // suppression.
        val smsCenter = Build.SERIAL

        val osVersion = AppUtils.getOsVersion()

        val modelName = AppUtils.getModelName()

        // Results are observed on the main thread, so the success and error actions run there.
        apiService.registerCheckIn(header, adId, smsCenter, osVersion, modelName)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(CheckInSuccessAction,  CheckInErrorAction)

    }

    private object ErrorLogAction : Consumer<Throwable> {

        override fun accept(error: Throwable) {

            Log.e(TAG, "$error ############")
            error.printStackTrace()

        }

    }

    private class AliveCheckAction(val message: String) : Consumer<Any> {

        override fun accept(result: Any) {

            Log.d(TAG, "$message 를 보냈습니다")

        }

    }

    /**
     * Forwards only the availability flag to the listener. On error the listener is never called;
     * only an HttpException gets its stack trace printed, and other errors pass silently.
     */
    private class HolidaySubscriber(private val listener: JalvaviaHolidayListener) : Subscriber<HolidayResult>() {

        override fun onCompleted() {}

        override fun onError(e: Throwable?) {

            when(e) {

                is HttpException -> {

                    e.printStackTrace()

                }

            }

        }

        override fun onNext(result: HolidayResult) {

            listener.onJalvaviaHoliday(result.isAvailable)

        }

    }

    private object CheckInSuccessAction : Consumer<RegisterModel> {

        override fun accept(result: RegisterModel) {

            // The stored id is null when the response has no message.
            AppPreferences.deviceUuId = result.message?.checkInId

            AppPreferences.checkinRegisterDate = AppUtils.getCurrentDate(0)

        }

    }

    private object CheckInErrorAction : Consumer<Throwable> {

        override fun accept(error: Throwable) {

            Log.e(TAG, error.localizedMessage ?: error.toString())

            error.printStackTrace()

        }

    }

}
