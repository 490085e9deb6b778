/*
 * Screen where the user confirms a phone-number change with an SMS code. On creation it shows the
 * number passed in the "phoneNumber" extra, wires the buttons and text watcher, and asks the
 * server to send a code, then starts a countdown from the expiry the server returns. Submitting
 * sends the typed code to the change endpoint; on success it shows a toast, logs an analytics
 * event and closes. Network calls run on the io scheduler, deliver on the main thread and are
 * bound to the lifecycle, and the single countDownTimer is cancelled before each restart and in
 * onDestroy.
 */
package kr.jalvavia.flier_customer_android.views.activities

import android.annotation.SuppressLint
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.view.MotionEvent
import android.view.View

import androidx.core.content.ContextCompat

import com.jakewharton.rxbinding2.widget.RxTextView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.util.Locale
import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_auth_number_input.*

import kr.jalvavia.flier_customer_android.R
import kr.jalvavia.flier_customer_android.api.ApiManager
import kr.jalvavia.flier_customer_android.models.NormalResult
import kr.jalvavia.flier_customer_android.models.UserInfo
import kr.jalvavia.flier_customer_android.utils.AnalyticsTracker
import kr.jalvavia.flier_customer_android.utils.AppUtils

import retrofit2.HttpException

class AuthNumberInputActivity: BaseActivity() {
    val TAG = AuthNumberInputActivity::class.java.simpleName!!

    private var countDownTimer: CountDownTimer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Dark status-bar icons over a transparent bar need API 23; older devices keep the default
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            window.statusBarColor = ContextCompat.getColor(applicationContext, R.color.transparent)
        }

        setContentView(R.layout.activity_auth_number_input)

        setupViews()
    }

    override fun onDestroy() {
        super.onDestroy()

        // Stops pending ticks from updating txt_timer after the activity is gone.
        countDownTimer?.cancel()
    }

    @SuppressLint("CheckResult")
    private fun submitNewPhoneNumber()
    {
        // The value sent is the code typed in et_auth_number; subscribeOn moves the request to io
        // wherever it sits in the chain.
        ApiManager.apiService.changePhoneNumber(et_auth_number.text.toString())
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(object: io.reactivex.functions.Consumer<UserInfo>{
                    override fun accept(t: UserInfo) {

                        showToast(t.phoneNumber + getString(R.string.modify_number), 0)
                        AnalyticsTracker.getInstance(this@AuthNumberInputActivity).track("폰번호변경_변경완료")

                        finish()
                    }

                }, object : io.reactivex.functions.Consumer<Throwable>{
                    override fun accept(t: Throwable) {
                        // Only an HTTP error whose body message is SMS_AUTH_FAILED produces a
                        // toast; every other failure is just logged and the screen stays open.
                        if(t is HttpException)
                        {
                            val responseBody = t.response()!!.errorBody()

                            val errMsg = AppUtils.getErrorMessage(responseBody!!)!!

                            when(errMsg) {
                                "SMS_AUTH_FAILED" -> showToast(resources.getString(R.string.auth_code_fail), 0)
                            }
                        }

                        Log.d("auth", "failure auth code : ${t.localizedMessage}")
                    }

                })
    }

    private fun setupViews()
    {
        // requestAuthCode reads auth_phone_number, so the field must be filled before it runs.
        fillPhoneNumberField()
        bindListeners()
        requestAuthCode()
    }

    @SuppressLint("CheckResult")
    private fun bindListeners()
    {
        scrollView.setOnTouchListener(object: View.OnTouchListener{
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {

                // Any press on the scroll view closes the screen and consumes the event; other
                // actions return false and pass through.
                when(event!!.action)
                {
                    MotionEvent.ACTION_DOWN ->
                    {
                        finish()
                        return true
                    }
                }

                return false
            }

        })

        auth_number_retry.setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View) {
                et_auth_number.setText("")
                requestAuthCode()
            }

        })

        auth_code_input_ok.setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View) {

                submitNewPhoneNumber()
            }
        })

        RxTextView.afterTextChangeEvents(et_auth_number).compose(bindToLifecycle()).subscribe({
            // Runs on every edit and shows the toast each time the text becomes exactly four
            // characters long.
            if(it.editable()!!.length==4)
            {
                showToast(getString(R.string.auth_number_4), 0)
            }
        })
    }

    @SuppressLint("CheckResult")
    private fun requestAuthCode()
    {
        val phone = auth_phone_number.text.toString()

        // A successful reply's expire_time starts the countdown; a failure shows a toast and
        // starts no timer.
        ApiManager.apiService.userAuth(phone, "info")
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(object: Consumer<NormalResult>{
                    override fun accept(t: NormalResult) {
                        Log.d("auth", "success auth code")

                        startCountdown(t.expire_time)
                    }
                }, object : Consumer<Throwable>{
                    override fun accept(t: Throwable) {
                        Log.d("auth", "failure auth code : ${t.localizedMessage}")
                        showToast(getString(R.string.can_not_get_auth_number), 0)
                    }
                })
    }

    private fun fillPhoneNumberField()
    {
        auth_phone_number.text = intent.getStringExtra("phoneNumber")
    }

    private fun startCountdown(expire_time: Int)
    {
        // expire_time is in minutes: 3 becomes 180 s and 180000 ms, shown as 03:00 before the
        // first tick.
        val expireTime = expire_time * 60

        val millisecond: Long = expireTime * 1000L

        txt_timer.visibility = View.VISIBLE
        txt_timer.text = toMinutes(millisecond)

        // On a retry the old timer is cancelled so two timers never write to txt_timer at once.
        countDownTimer?.cancel()

        countDownTimer = object : CountDownTimer(millisecond, 1000){
            override fun onFinish() {
                txt_timer.visibility = View.GONE
            }

            override fun onTick(millisUntilFinished: Long) {
                val remainTime = toMinutes(millisUntilFinished)

                Log.d("time", "remain time : $remainTime")

                // Ticks wrap the time in parentheses, unlike the initial text set above.
                txt_timer.text = String.format(Locale.getDefault(), "(%s)", remainTime)
            }

        }

        countDownTimer?.start()
    }

    fun toMinutes(millis: Long): String
    {
        // Seconds are total seconds minus the whole minutes in seconds: 185000 ms gives 3 minutes
        // and 185 - 180 = 5, formatted as 03:05.
        return String.format("%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(millis),
                TimeUnit.MILLISECONDS.toSeconds(millis) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)))
    }
}
