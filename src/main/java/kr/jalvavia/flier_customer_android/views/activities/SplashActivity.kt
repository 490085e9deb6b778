/*
 * The launcher screen. It asks the server for the app version and stores it for the "more" tab;
 * then, with a live session, it stores the user, uploads the push token
 * (BaseActivity.registerToken) and routes through NavigationUtils, and without one it opens the
 * intro. When the server can't be reached or fails, it opens ConnectionProblemActivity with the
 * kind of problem.
 */
package kr.jalvavia.flier_customer_android.views.activities

import android.content.Intent
import android.os.Bundle
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kr.jalvavia.flier_customer_android.UserSession
import kr.jalvavia.flier_customer_android.api.ApiManager
import kr.jalvavia.flier_customer_android.constants.ConnectionProblemType
import kr.jalvavia.flier_customer_android.utils.AppPreferences
import kr.jalvavia.flier_customer_android.utils.NavigationUtils
import retrofit2.HttpException
import java.io.IOException

class SplashActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ApiManager.apiService.getVersionInfo()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                AppPreferences.setLatestVersion(it.versionCode, it.versionName, it.alertLevel)
                checkSession()
            }, { showProblem(it) })
    }

    private fun checkSession() {
        ApiManager.apiService.me()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                UserSession.user = it
                registerToken()
                NavigationUtils.startMainActivity(this)
            }, {
                if (it is HttpException && it.code() == 401) {
                    startActivity(Intent(this, IntroActivity::class.java))
                    finish()
                } else {
                    showProblem(it)
                }
            })
    }

    private fun showProblem(error: Throwable) {
        val type = when (error) {
            is IOException -> ConnectionProblemType.NETWORK_ERROR
            is HttpException -> ConnectionProblemType.SERVER_ERROR
            else -> ConnectionProblemType.UNKNOWN_ERROR
        }
        startActivity(Intent(this, ConnectionProblemActivity::class.java).putExtra("connectionProblemType", type))
        finish()
    }
}
