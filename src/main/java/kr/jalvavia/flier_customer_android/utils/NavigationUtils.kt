/*
 * Sends the current UserSession user to the main screen, to the extra-info sign-up screen or to
 * the quiz, and can finish the calling activity afterwards.
 */
package kr.jalvavia.flier_customer_android.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import kr.jalvavia.flier_customer_android.UserSession
import kr.jalvavia.flier_customer_android.views.activities.MainActivity
import kr.jalvavia.flier_customer_android.views.activities.QuizActivity
import kr.jalvavia.flier_customer_android.views.activities.SignUpLastActivity

object NavigationUtils {
    fun startMainActivity(context: Context, finishAfter: Boolean = true) {
        // A missing user counts as having no trial point and a blank sex, so it goes to
        // SignUpLastActivity.
        if (UserSession.user?.hasTrialPoint == true) {
            // 체험포인트 받은 유저라면 메인으로 이동
            val intent = Intent(context, MainActivity::class.java)
            // Clearing the task makes MainActivity the new root, so pressing back does not return
            // to earlier screens.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        } else {
            if (UserSession.user?.sex.isNullOrBlank()) {
                context.startActivity(Intent(context, SignUpLastActivity::class.java))
                // 성별이 비어있으면 추가정보 입력으로 이동
            } else {
                context.startActivity(Intent(context, QuizActivity::class.java))
            }
        }
        // A non-Activity context cannot be finished, so finishAfter has no effect for it.
        if (finishAfter && context is Activity) {
            context.finish()
        }
    }
}
