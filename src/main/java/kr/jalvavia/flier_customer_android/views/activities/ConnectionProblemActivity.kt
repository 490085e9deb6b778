/*
 * Shows an error screen for the problem type passed in the intent, choosing the title, message and
 * button text per type. For system and network errors, the button probes the server with a
 * version-info request and, if it answers, restarts the app at the splash screen. For unknown
 * errors, the button gets no click action. A loading flag with a visible overlay ignores repeat
 * taps while the probe is in flight.
 */
package kr.jalvavia.flier_customer_android.views.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_connection_problem.*
import kr.jalvavia.flier_customer_android.R
import kr.jalvavia.flier_customer_android.api.ApiManager
import kr.jalvavia.flier_customer_android.constants.ConnectionProblemType

class ConnectionProblemActivity : AppCompatActivity() {

    /**
     * A missing extra, or one of another type, falls back to UNKNOWN_ERROR.
     */
    private val problemType by lazy { intent.getSerializableExtra("connectionProblemType") as? ConnectionProblemType ?: ConnectionProblemType.UNKNOWN_ERROR }
    private val problemText : String? by lazy { intent.getStringExtra("problem") }
    /**
     * Set only through setLoading, so it always matches the overlay's visibility.
     */
    private var loading = false
    private var probeDisposable: Disposable? = null

    private fun bindTexts() {
        // Each when is an expression with no else, so a new ConnectionProblemType value needs a
        // branch here, in the next two and in setupButton.
        val title = when (problemType) {
            ConnectionProblemType.SERVER_ERROR -> "일시적인 오류가 발생했습니다"
            ConnectionProblemType.NETWORK_ERROR -> "네트워크가 원활하지 않습니다."
            ConnectionProblemType.UNKNOWN_ERROR -> "오류가 발생했습니다"
        }

        val message = when(problemType) {
            ConnectionProblemType.SERVER_ERROR -> "이용에 불편을 드려 죄송합니다\n잠시 후 다시 시도해주세요"
            ConnectionProblemType.NETWORK_ERROR -> "네트워크 연결을 확인 후\n다시 시도해주세요."
            ConnectionProblemType.UNKNOWN_ERROR -> "알 수 없는 오류가 발생했습니다."
        }

        val buttonTitle = when(problemType) {
            ConnectionProblemType.SERVER_ERROR -> "확인"
            ConnectionProblemType.NETWORK_ERROR -> "재시도"
            ConnectionProblemType.UNKNOWN_ERROR -> "오류발생"
        }

        textView_title.text = title
        textView_message.text = message
        textView_button.text = buttonTitle
    }

    private fun setupButton() {
        // Retry checks that the server answers, then restarts from the splash screen
        container_button.setOnClickListener(when (problemType) {
            ConnectionProblemType.SERVER_ERROR, ConnectionProblemType.NETWORK_ERROR -> View.OnClickListener {
                // Taps are ignored while a probe is running.
                if (loading) return@OnClickListener
                setLoading(true)
                probeDisposable = ApiManager.apiService.getVersionInfo()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({
                            goToSplash()
                        }, {
                            // On failure the overlay is cleared, so the user stays here and can
                            // retry.
                            setLoading(false)
                        })
            }
            ConnectionProblemType.UNKNOWN_ERROR -> null
        })
    }

    private fun setLoading(value: Boolean) {
        group_loading.visibility = if (value) View.VISIBLE else View.GONE
        loading = value
    }

    private fun goToSplash() {
        val intent = Intent(this, SplashActivity::class.java)
        // If SplashActivity is already in the task, CLEAR_TOP removes the activities above it, and
        // this one finishes itself as well.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_connection_problem)
        setupButton()
        bindTexts()
    }

    override fun onDestroy() {
        probeDisposable?.dispose()
        super.onDestroy()
    }
}
