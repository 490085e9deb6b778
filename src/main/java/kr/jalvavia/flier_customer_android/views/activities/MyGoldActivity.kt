/*
 * Shows the user's point balance, withdrawable balance and a filtered history list, fetched with
 * an RxJava call to ApiManager.apiService.getMyPoints. onCreate wires the list and listeners, then
 * starts the first load. loadMyPoints feeds showPoints and showLayout; showLayout hides every
 * state view and reveals one of them, inflating a ViewStub the first time its state is needed. The
 * duration and type fields are shared filter state: the filter dialog writes them before
 * reloading, and showPoints reads them to label the filter bar. showDialog takes one history item,
 * picks a detail layout from its type and status codes, and fills that layout once CommonDialog
 * reports its view exists.
 */
package kr.jalvavia.flier_customer_android.views.activities

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewStub
import android.view.animation.AnimationUtils
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.widget.TooltipCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.bottomsheet.BottomSheetDialog
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kr.jalvavia.flier_customer_android.R
import kr.jalvavia.flier_customer_android.ViewIds
import kr.jalvavia.flier_customer_android.adapters.PointHistoryAdapter
import kr.jalvavia.flier_customer_android.api.ApiManager
import kr.jalvavia.flier_customer_android.models.MyPointHistory
import kr.jalvavia.flier_customer_android.models.MyPointResult
import kr.jalvavia.flier_customer_android.utils.AnalyticsTracker
import kr.jalvavia.flier_customer_android.utils.AppUtils
import kr.jalvavia.flier_customer_android.utils.TextViewHelper
import kr.jalvavia.flier_customer_android.views.dialog.CommonDialog

class MyGoldActivity : BaseActivity() {
    /**
     * Used as the log tag when a load fails.
     */
    val TAG: String = MyGoldActivity::class.java.simpleName

    /**
     * Records the last state passed to showLayout; only showLayout writes it.
     */
    private var currentLayout = Layout.LIST

    // 레이아웃 점진적 로딩 (View Stub)
    private var loadingView: View? = null
    /**
     * These stay null until findViewById on their layout ids returns a view, so showLayout treats
     * null as meaning the stub has not been inflated yet.
     */
    private var emptyPointLogView: View? = null
    private var emptyWithdrawalLogView: View? = null
    private var connectionProblemView: View? = null

    /**
     * Holds the last successful getMyPoints result and is overwritten on every success.
     */
    private var myPoint: MyPointResult? = null

    /**
     * Holds the most recent detail dialog, so the next showDialog call can dismiss it if it is
     * still open.
     */
    private var dialog: CommonDialog? = null

    /**
     * The adapter shares this exact list instance. showPoints clears and refills it in place, so
     * it must never be replaced with a new list.
     */
    private val history: ArrayList<MyPointHistory> by lazy { ArrayList<MyPointHistory>() }

    /**
     * Lazy, so the adapter is built on first access in setupRecyclerView.
     */
    private val adapter: PointHistoryAdapter by lazy {
        PointHistoryAdapter(this, history)
    }

    /**
     * Built once and reused every time the filter is opened. Its callback is dialogCallBack.
     */
    private val filterDialog: CommonDialog by lazy {
        val dialogFragment = CommonDialog().newInstance(R.layout.dialog_gold_filter)
        dialogFragment.setOnDialogCallBack(dialogCallBack)
        dialogFragment
    }

    /**
     * Runs each time the filter layout is created. It binds the confirm button, then checks the
     * radio buttons that match the current duration and type, so the dialog always opens showing
     * the active filter.
     */
    private val dialogCallBack: CommonDialog.CallBack by lazy {
        object : CommonDialog.CallBack {
            override fun onDialogCreated(layout: View?) {
                layout?.let { view ->
                    val one = view.findViewById<RadioButton>(R.id.one_months)
                    val three = view.findViewById<RadioButton>(R.id.three_months)
                    val all = view.findViewById<RadioButton>(R.id.all_months)
                    val category_all = view.findViewById<RadioButton>(R.id.category_all)
                    val acquisition = view.findViewById<RadioButton>(R.id.acquisition)
                    val withdraw = view.findViewById<RadioButton>(R.id.withdraw)

                    // Confirm copies the checked buttons into the fields, dismisses the dialog,
                    // then reloads.
                    view.findViewById<View>(R.id.gold_filter_confrim_btn)?.setOnClickListener {
                        // If no duration button is checked, the value falls back to Duration.ALL.
                        duration =
                            if (one.isChecked) Duration.ONE_MONTH
                            else if (three.isChecked) Duration.THREE_MONTH
                            else if (all.isChecked) Duration.ALL else Duration.ALL

                        // The same fallback applies here: if no category is checked, the value
                        // becomes Type.ALL.
                        type =
                            if (category_all.isChecked) Type.ALL
                            else if (acquisition.isChecked) Type.POINT
                            else if (withdraw.isChecked) Type.WITHDRAWAL
                            else Type.ALL

                        filterDialog.dismiss()

                        // Calling without arguments uses the fields assigned just above as
                        // defaults, so those assignments must run first.
                        loadMyPoints()
                    }

                    // This runs on every creation of the layout, so reopening the filter after a
                    // confirm shows the newly chosen buttons.
                    when (duration) {
                        Duration.ONE_MONTH -> one.isChecked = true
                        Duration.THREE_MONTH -> three.isChecked = true
                        Duration.ALL -> all.isChecked = true
                    }
                    when (type) {
                        Type.ALL -> category_all.isChecked = true
                        Type.POINT -> acquisition.isChecked = true
                        Type.WITHDRAWAL -> withdraw.isChecked = true
                    }
                }
            }

            override fun onDialogCancel(layout: View?) {

            }
        }
    }

    /**
     * Default filter state is one month and all categories. It supplies loadMyPoints' default
     * arguments and the labels in showPoints.
     */
    private var duration = Duration.ONE_MONTH
    private var type = Type.ALL

    /**
     * setContentView must come before setupRecyclerView and setupListeners, which look up views.
     * The load comes last so that showLayout can find its views.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        AnalyticsTracker.getInstance(this)
            .track("내지갑_화면진입")

        setContentView(R.layout.activity_my_gold)

        setupRecyclerView()
        setupListeners()

        loadMyPoints()
    }

    /**
     * The defaults read the filter fields at call time, so every call in this file fetches with
     * the active filter. When silent is true, showLayout is never called: points and list still
     * update, but the visible state view stays as it is.
     */
    private fun loadMyPoints(
        duration: Duration = this.duration,
        type: Type = this.type,
        silent: Boolean = false
    ) {

        // A non-silent load first switches to the loading state, which also starts the refresh
        // spinner.
        if (!silent) {
            showLayout(Layout.LOADING_NETWORK)
        }

        // The enum values are the strings sent to the API; for example, THREE_MONTH with
        // WITHDRAWAL sends "3" and "withdrawal". bindToLifecycle ties the subscription to the
        // activity lifecycle. Work runs on io, and results come back on the main thread for view
        // updates.
        ApiManager.apiService.getMyPoints(duration.value, type.value)
            .compose(bindToLifecycle<MyPointResult>())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                myPoint = it
                // Points are shown before the layout is chosen, so the header amounts update even
                // when the history is empty.
                showPoints(it)

                if (!silent) {
                    showLayout(
                        if (it.history.isNullOrEmpty()) {
                            when (type) {
                                Type.POINT, Type.ALL -> Layout.EMPTY_POINT_LOG
                                Type.WITHDRAWAL -> Layout.EMPTY_WITHDRAWAL_LOG
                            }
                        } else {
                            Layout.LIST
                        }
                    )
                }
            }, {
                // The error is logged. A silent load leaves the screen unchanged.
                Log.e(TAG, it.localizedMessage.toString())
                if (!silent) {
                    showLayout(Layout.ERROR_NETWORK)
                }
            })
    }

    private fun setupListeners() {

        // Back closes the activity.
        findViewById<ImageButton>(ViewIds.backButton).setOnClickListener {
            finish()
        }

        findViewById<SwipeRefreshLayout>(ViewIds.swipeRefreshLayout)
            .setOnRefreshListener {

                // Pull to refresh runs a non-silent load, which shows the loading state until the
                // result chooses another one.
                loadMyPoints()
            }

        findViewById<androidx.appcompat.widget.AppCompatImageView>(ViewIds.gold_guide).setOnClickListener {
            // A new bottom sheet is built on every tap, and its confirm button dismisses it.
            val bottomSheetDialog = BottomSheetDialog(this)
            bottomSheetDialog.setContentView(R.layout.dialog_my_wallet_guide)
            // The cast throws if the id is missing from the sheet's layout, because findViewById
            // would return null.
            val confirm_my_gold_guide =
                bottomSheetDialog.findViewById<TextView>(ViewIds.comfirm_my_gold_guide) as TextView
            confirm_my_gold_guide.setOnClickListener {
                bottomSheetDialog.dismiss()
            }

            val guide_title =
                bottomSheetDialog.findViewById<TextView>(ViewIds.gold_guide_first_title) as TextView
            val guide_sub_title =
                bottomSheetDialog.findViewById<TextView>(ViewIds.gold_guide_first_title) as TextView
            // setBoldPartial receives the title view, text read from the sheet, and the phrase to
            // make bold.
            TextViewHelper.setBoldPartial(guide_title, guide_sub_title.text.toString(), "승인 대기 중")
            bottomSheetDialog.show()
        }

    }

    /**
     * Besides setting up the list, this attaches the tooltip to the filter bar.
     */
    private fun setupRecyclerView() {
        // Filter Tooltip
        TooltipCompat.setTooltipText(findViewById<LinearLayout>(ViewIds.gold_option_filter), "기간·분류 필터")

        // With ?. nothing here is configured if the RecyclerView is absent.
        findViewById<RecyclerView>(ViewIds.recyclerView)?.run {
            adapter = this@MyGoldActivity.adapter
            layoutManager =
                LinearLayoutManager(this@MyGoldActivity, LinearLayoutManager.VERTICAL, false)
            // showPoints replays this animation with scheduleLayoutAnimation after each refill.
            layoutAnimation =
                AnimationUtils.loadLayoutAnimation(context, R.anim.layout_fall_down)
        }
    }

    /**
     * Leaves exactly one state view visible.
     */
    private fun showLayout(value: Layout) {

        // Each lookup by layout id succeeds only once the matching stub has been inflated with
        // that id. Until then the field stays null, and the branch below inflates the stub.
        if (loadingView == null)
            loadingView = findViewById<View?>(R.id.layout_loading_network)
        if (emptyPointLogView == null)
            emptyPointLogView = findViewById<View?>(R.id.layout_empty_point_log)
        if (emptyWithdrawalLogView == null)
            emptyWithdrawalLogView = findViewById<View?>(R.id.layout_empty_withdrawal_log)
        if (connectionProblemView == null)
            connectionProblemView = findViewById<View?>(R.id.layout_connection_problem)

        // Hide Layouts
        arrayOf(
            findViewById<RecyclerView>(ViewIds.recyclerView),
            loadingView,
            emptyPointLogView,
            emptyWithdrawalLogView,
            connectionProblemView
        ).forEach {
            // Views that are still null pass through ?. and are skipped. The check avoids writing
            // a visibility that is already GONE.
            if (it?.visibility != View.GONE)
                it?.visibility = View.GONE
        }

        // swipeRefreshLayout and the app bar are not in the hidden set. Every branch except
        // ERROR_NETWORK sets them visible; the error branch hides them so the error view stands
        // alone.
        when (value) {
            Layout.LIST -> {
                findViewById<SwipeRefreshLayout>(ViewIds.swipeRefreshLayout).visibility =
                    View.VISIBLE
                findViewById<RecyclerView>(ViewIds.recyclerView).visibility = View.VISIBLE
                findViewById<AppBarLayout>(ViewIds.appBarLayout).visibility = View.VISIBLE

                // Stops any spinner started by the loading state.
                setRefreshing(false)
            }
            Layout.LOADING_NETWORK -> {
                // The loading state uses both the spinner and the loading stub.
                setRefreshing(true)
                findViewById<SwipeRefreshLayout>(ViewIds.swipeRefreshLayout).visibility =
                    View.VISIBLE
                findViewById<AppBarLayout>(ViewIds.appBarLayout).visibility = View.VISIBLE

                // inflate() replaces the ViewStub with its layout, and a stub can be inflated only
                // once. Later visits depend on the lookup at the top having filled the field, so
                // that the else branch runs.
                if (loadingView == null) {
                    // Inflate view stub.
                    val stubView = findViewById<ViewStub>(ViewIds.viewStub_loading_network).inflate()
                    stubView.visibility = View.VISIBLE
                } else {
                    loadingView?.visibility = View.VISIBLE
                }
            }
            Layout.EMPTY_POINT_LOG -> {
                findViewById<SwipeRefreshLayout>(ViewIds.swipeRefreshLayout).visibility =
                    View.VISIBLE
                findViewById<AppBarLayout>(ViewIds.appBarLayout).visibility = View.VISIBLE

                if (emptyPointLogView == null) {
                    // Inflate view stub.
                    val stubView = findViewById<ViewStub>(ViewIds.viewStub_empty_point_log).inflate()
                    stubView?.apply {
                        // The recommend-shop link in the empty state closes the activity.
                        findViewById<TextView>(R.id.textView_show_recommend_shop)?.setOnClickListener {
                            finish()
                        }
                        visibility = View.VISIBLE
                    }
                } else {
                    emptyPointLogView?.visibility = View.VISIBLE
                }

                setRefreshing(false)
            }
            Layout.EMPTY_WITHDRAWAL_LOG -> {
                findViewById<SwipeRefreshLayout>(ViewIds.swipeRefreshLayout).visibility =
                    View.VISIBLE
                findViewById<AppBarLayout>(ViewIds.appBarLayout).visibility = View.VISIBLE

                if (emptyWithdrawalLogView == null) {
                    // Inflate view stub.
                    val stubView = findViewById<ViewStub>(ViewIds.viewStub_empty_withdrawal_log).inflate()
                    stubView?.apply {
                        visibility = View.VISIBLE
                    }
                } else {
                    emptyWithdrawalLogView?.visibility = View.VISIBLE
                }
                setRefreshing(false)
            }
            Layout.ERROR_NETWORK -> {
                // In the error state, the refresh container and app bar are hidden.
                findViewById<SwipeRefreshLayout>(ViewIds.swipeRefreshLayout).visibility =
                    View.GONE
                findViewById<AppBarLayout>(ViewIds.appBarLayout).visibility = View.GONE


                if (connectionProblemView == null) {
                    // Inflate view stub.
                    val stubView = findViewById<ViewStub>(ViewIds.viewStub_connection_problem).inflate()
                    stubView?.apply {
                        // Retry runs a non-silent load, which passes through the loading state
                        // again.
                        findViewById<View>(R.id.container_button)?.setOnClickListener {
                            loadMyPoints()
                        }
                    }
                    stubView?.visibility = View.VISIBLE
                } else {
                    connectionProblemView?.visibility = View.VISIBLE
                }

                setRefreshing(false)
            }
        }

        // Updated only after the views have been switched.
        currentLayout = value
    }

    @SuppressLint("InflateParams")
    private fun showPoints(myPoint: MyPointResult) {

        // Both amounts are formatted with AppUtils.cntFormat.
        findViewById<TextView>(ViewIds.textView_header_point).run {
            text = AppUtils.cntFormat.format(myPoint.point)
        }

        findViewById<TextView>(ViewIds.textView_withdrawable_gold).run {
            text = AppUtils.cntFormat.format(myPoint.withdrawable_point)
        }

        // A null history leaves the previous items in place; an empty list clears them.
        myPoint.history?.let {
            history.clear()
            history.addAll(it)
            // A full notify is needed because the list was changed in place rather than replaced.
            adapter.notifyDataSetChanged()

            findViewById<RecyclerView>(ViewIds.recyclerView)?.scheduleLayoutAnimation()
        }

        // This listener is bound only after a successful load. Before the first success, tapping
        // the filter bar does nothing.
        findViewById<LinearLayout>(ViewIds.gold_option_filter).setOnClickListener {
            AnalyticsTracker.getInstance(this).track("내지갑_필터팝업")
            // The filter is shown through the shared lazy dialog, under its tag.
            filterDialog.showSafely(this, "My gold Filter dialog")
        }

        // Labels come from the fields, not from loadMyPoints' parameters. They match for every
        // call here, because no caller passes arguments.
        when (duration) {
            Duration.ONE_MONTH -> {
                findViewById<TextView>(ViewIds.select_term).text = "1개월"
            }
            Duration.THREE_MONTH -> {
                findViewById<TextView>(ViewIds.select_term).text = "3개월"
            }
            Duration.ALL -> {
                findViewById<TextView>(ViewIds.select_term).text = "전체"
            }
        }

        when (type) {
            Type.ALL -> {
                findViewById<TextView>(ViewIds.select_type).text = "전체 "
            }
            Type.POINT -> {
                findViewById<TextView>(ViewIds.select_type).text = "획득 "
            }
            Type.WITHDRAWAL -> {
                findViewById<TextView>(ViewIds.select_type).text = "출금 "
            }
        }
    }

    /**
     * The SwipeRefreshLayout state is written only when it changes.
     */
    private fun setRefreshing(value: Boolean) {
        if (findViewById<SwipeRefreshLayout>(ViewIds.swipeRefreshLayout).isRefreshing != value) {
            findViewById<SwipeRefreshLayout>(ViewIds.swipeRefreshLayout).isRefreshing = value
        }
    }

    /**
     * Any type and status combination not listed returns without a dialog. For example, type "W"
     * with status "WC" gives dialog_fail_withdraw_request and the cancellation event; type "G"
     * gives nothing; a blank type with status "D" and isInspected true gives nothing.
     */
    fun showDialog(pointHistory: MyPointHistory) {
        // Every branch that continues sets the layout; every other path returns before it is used.
        var layout = R.layout.dialog_withdraw_request
        val historyType = pointHistory.type
        when {
            // Withdrawal statuses: WR and WD share the request layout, while WC and WP share the
            // failure layout and differ only in the tracked event.
            historyType == "W" -> {
                when (pointHistory.status) {
                    "WR" -> { // 출금신청
                        layout = R.layout.dialog_withdraw_request
                        AnalyticsTracker.getInstance(this)
                            .track("내지갑_출금신청상세")
                    }
                    "WC" -> { // 출금실패_취소
                        layout = R.layout.dialog_fail_withdraw_request
                        AnalyticsTracker.getInstance(this)
                            .track("내지갑_출금실패상세_취소")
                    }
                    "WP" -> { // 출금실패_보류
                        layout = R.layout.dialog_fail_withdraw_request
                        AnalyticsTracker.getInstance(this)
                            .track("내지갑_출금실패상세_보류")
                    }
                    "WD" -> { // 출금 완료
                        layout = R.layout.dialog_withdraw_request
                        AnalyticsTracker.getInstance(this)
                            .track("내지갑_출금완료상세")
                    }
                    else -> return
                }
            }

            historyType == "G" -> return

            // A null or blank type is the only path to dialog_mining_cancel, which both "A" and
            // "D" use.
            historyType.isNullOrBlank() -> {
                when (pointHistory.status) {
                    "A" -> { // 취소
                        layout = R.layout.dialog_mining_cancel
                        AnalyticsTracker.getInstance(this)
                            .track("내지갑_획득취소상세")
                    }
                    "D" -> { // 승인대기중
                        // An inspected "D" item opens nothing and sends no event.
                        if (pointHistory.isInspected) return
                        AnalyticsTracker.getInstance(this)
                            .track("내지갑_승인대기중팝업노출")
                        layout = R.layout.dialog_mining_cancel
                    }
                    else -> return
                }
            }

            else -> return
        }

        // Closes a still-open previous detail dialog, so at most one is shown at a time.
        if (dialog?.isShow == true) {
            dialog?.dismiss()
        }

        // A new CommonDialog is built for every item, using the chosen layout.
        val dialogFragment = CommonDialog().newInstance(layout)
        // Views are filled inside onDialogCreated, because they exist only once the fragment has
        // built its layout.
        dialogFragment.setOnDialogCallBack(object : CommonDialog.CallBack {
            override fun onDialogCreated(layout: View?) {
                if (layout != null) {
                    // The close button uses ?., so a layout without it is tolerated. The other
                    // lookups here have no ?., so they fail if the chosen layout lacks those ids.
                    layout.findViewById<View>(R.id.goldDetailClose)?.setOnClickListener {
                        dialogFragment.dismiss()
                    }
                    // A "D" item reaching this point is always uninspected, so it takes the else
                    // branch. An uninspected "A" item also lands there and shows the pending form.
                    if (pointHistory.isInspected) {
                        when (pointHistory.status) {
                            "A" -> {
                                layout.findViewById<TextView>(R.id.withdraw_date).text =
                                    pointHistory.updated_at
                                layout.findViewById<TextView>(R.id.created_at).text =
                                    pointHistory.created_at
                                layout.findViewById<TextView>(R.id.name).text = pointHistory.name
                                val reward_list_name = pointHistory.name
                                // Names in this fixed set relabel the two subtitles; any other
                                // name keeps the layout's own labels.
                                if (reward_list_name == "첫 채굴 보너스" || reward_list_name == "깜짝 이벤트" || reward_list_name == "정기 이벤트" || reward_list_name == "스탬프 보너스" || reward_list_name == "스탬프 완성" || reward_list_name == "감사 이벤트" || reward_list_name == "깜짝 보너스" || reward_list_name == "추석 보너스" || reward_list_name == "한가위 보너스") {
                                    layout.findViewById<TextView>(R.id.sub_title).text = "이벤트명"
                                    layout.findViewById<TextView>(R.id.sub_title2).text = "적립일"
                                }
                                layout.findViewById<TextView>(R.id.cancel_reason).text =
                                    pointHistory.errorMessage
                                layout.findViewById<TextView>(R.id.cancel_reason_detail).text =
                                    pointHistory.errorDescription
                            }
                            "WR" -> {
                                // WR and WD use the same layout and differ only in title and guide
                                // visibility.
                                layout.findViewById<TextView>(R.id.goldPopTitle).text = "출금 신청"
                                layout.findViewById<TextView>(R.id.withdraw_date).text =
                                    pointHistory.created_at
                                layout.findViewById<TextView>(R.id.wr_point).text =
                                    pointHistory.point.toString()
                                layout.findViewById<TextView>(R.id.bank_name_and_account).text =
                                    "${pointHistory.bank}\n${pointHistory.bank_account}"
                                layout.findViewById<LinearLayout>(R.id.ll_wr_guide).visibility =
                                    View.VISIBLE
                            }
                            "WC" -> {
                                // WC and WP fill the same three fields of the failure layout and
                                // keep its own title.
                                layout.findViewById<TextView>(R.id.withdraw_date).text =
                                    pointHistory.created_at
                                layout.findViewById<TextView>(R.id.wr_point).text =
                                    pointHistory.point.toString()
                                layout.findViewById<TextView>(R.id.bank_name_and_account).text =
                                    "${pointHistory.bank}\n${pointHistory.bank_account}"
                            }
                            "WP" -> {
                                layout.findViewById<TextView>(R.id.withdraw_date).text =
                                    pointHistory.created_at
                                layout.findViewById<TextView>(R.id.wr_point).text =
                                    pointHistory.point.toString()
                                layout.findViewById<TextView>(R.id.bank_name_and_account).text =
                                    "${pointHistory.bank}\n${pointHistory.bank_account}"
                            }
                            "WD" -> {
                                layout.findViewById<TextView>(R.id.goldPopTitle).text = "출금 완료"
                                layout.findViewById<TextView>(R.id.withdraw_date).text =
                                    pointHistory.created_at
                                layout.findViewById<TextView>(R.id.wr_point).text =
                                    pointHistory.point.toString()
                                layout.findViewById<TextView>(R.id.bank_name_and_account).text =
                                    "${pointHistory.bank}\n${pointHistory.bank_account}"

                                layout.findViewById<LinearLayout>(R.id.ll_wr_guide).visibility =
                                    View.GONE
                            }

                        }
                    } else {
                        // The pending form hides the date but keeps its space (INVISIBLE), and
                        // removes the reason label entirely (GONE).
                        layout.findViewById<TextView>(R.id.withdraw_date).visibility = View.INVISIBLE
                        layout.findViewById<TextView>(R.id.cancel_reason_key).visibility = View.GONE

                        layout.findViewById<TextView>(R.id.goldPopTitle).text = "승인 대기 중"
                        layout.findViewById<TextView>(R.id.created_at).text = pointHistory.created_at
                        layout.findViewById<TextView>(R.id.name).text = pointHistory.name
                        layout.findViewById<TextView>(R.id.cancel_reason).text =
                            pointHistory.errorMessage
                        // The reason text is recolored with a fixed color for the pending form.
                        layout.findViewById<TextView>(R.id.cancel_reason).setTextColor(Color.parseColor("#57BD84"))
                        layout.findViewById<TextView>(R.id.cancel_reason_detail).text =
                            pointHistory.errorDescription
                        layout.findViewById<androidx.appcompat.widget.AppCompatImageView>(R.id.imageView_cancel).visibility =
                            View.GONE

                    }
                    // Only layouts containing the retry row react. It closes the dialog and opens
                    // WithdrawalsRequestActivity.
                    layout.findViewById<LinearLayout>(R.id.ll_withdraw_retry)?.setOnClickListener {
                        dialogFragment.dismiss()
                        val intent = Intent(
                            this@MyGoldActivity,
                            WithdrawalsRequestActivity::class.java
                        )
                        startActivity(intent)
                    }
                }
            }

            override fun onDialogCancel(layout: View?) {

            }
        })

        // showSafely is given the activity and a tag.
        dialogFragment.showSafely(this, "My gold dialog")

        // Stored only after showing, so the next showDialog call can dismiss this dialog.
        dialog = dialogFragment
    }

    /**
     * These are the states showLayout can show. Only one state view is visible at a time.
     */
    enum class Layout {
        LIST, LOADING_NETWORK, EMPTY_POINT_LOG, EMPTY_WITHDRAWAL_LOG, ERROR_NETWORK
    }

    /**
     * Each value is the string sent to the API as the duration argument.
     */
    enum class Duration(val value: String) {
        ONE_MONTH("1"), THREE_MONTH("3"), ALL("all")
    }

    /**
     * POINT sends "point" and matches the acquisition radio button in the filter.
     */
    enum class Type(val value: String) {
        POINT("point"), WITHDRAWAL("withdrawal"), ALL("all")
    }
}
