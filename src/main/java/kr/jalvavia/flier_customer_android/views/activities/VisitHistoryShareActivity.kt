/*
 * Explains the friend-invitation reward. On creation it emphasizes key phrases in five guide texts
 * and fetches the invitee count, which fills a five-column grid through InvitedFriendAdapter. The
 * request runs on the IO scheduler and delivers on the main thread, and bindToLifecycle ends it
 * with the activity. The share button publishes event 1016 on EventBus and closes the screen.
 */
package kr.jalvavia.flier_customer_android.views.activities

import android.annotation.SuppressLint
import android.os.Bundle
import androidx.recyclerview.widget.GridLayoutManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_visit_history_share.*
import kr.jalvavia.flier_customer_android.R
import kr.jalvavia.flier_customer_android.adapters.InvitedFriendAdapter
import kr.jalvavia.flier_customer_android.api.ApiManager
import kr.jalvavia.flier_customer_android.utils.EventBus
import kr.jalvavia.flier_customer_android.utils.TextViewHelper

class VisitHistoryShareActivity : BaseActivity() {

    private fun setupInvitationGuides() {

        // The request starts first, but its result is posted to the main thread, so it cannot run
        // before the styling below and onCreate finish.
        loadInviteeCount();

        // Each call gets the view's current layout text plus the phrase to emphasize.
        TextViewHelper.setBoldAndUnderLine(invitation_guide1, invitation_guide1.text.toString(), "방문 기록 페이지")
        TextViewHelper.setBoldAndUnderLine(invitation_guide2, invitation_guide2.text.toString(), "친구가 가입을 완료")
        TextViewHelper.setBoldAndUnderLine(invitation_guide3, invitation_guide3.text.toString(), "한달 최대 5명")
        TextViewHelper.setBoldAndUnderLine(invitation_guide4, invitation_guide4.text.toString(), "매월 1일에 갱신")
        // Unlike the other four guides, guide0 is only bolded, not underlined.
        TextViewHelper.setBoldPartial(invitation_guide0, invitation_guide0.text.toString(), "500골드")
    }

    /**
     * The Disposable from subscribe is discarded, and the lifecycle binding ends the stream
     * instead.
     */
    @SuppressLint("CheckResult")
    private fun loadInviteeCount() {
        ApiManager.apiService
            .getInviteeCount()
            .compose(bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                val gridLayoutManager = GridLayoutManager(this, 5)
                recyclerView_invited.layoutManager = gridLayoutManager
                // The adapter receives only the count, not a list of friends.
                val adapter = InvitedFriendAdapter(this, result.count)
                recyclerView_invited.adapter = adapter
            }, ErrorLogger)
    }

    private object ErrorLogger: io.reactivex.functions.Consumer<Throwable> {
        /**
         * Errors are only printed, so the grid keeps no adapter and stays empty.
         */
        override fun accept(e: Throwable) {
            e.printStackTrace()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_visit_history_share)

        setupInvitationGuides()

        share_button.setOnClickListener {
            // The event is published before finish, while this activity still exists.
            EventBus.publish(1016)
            finish()
        }
    }
}
