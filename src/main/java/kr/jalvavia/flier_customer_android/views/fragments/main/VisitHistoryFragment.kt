/*
 * Shows the signed-in user's visit history as a paged list grouped under date headers, with a
 * shimmer placeholder while loading and separate empty and connection-problem screens. The first
 * fetch starts when the fragment first becomes visible. Later pages load when the list is scrolled
 * to the bottom, and the screen reloads on resume unless an event bus message turns that off.
 * fetchVisitHistory builds the list rows and calls showLayout to pick the one visible screen. It
 * then offers a snackbar for visits that still have no feeling tags. Tapping the snackbar opens
 * FeelingTagActivity, and tags it returns are written back into the matching rows in
 * onActivityResult.
 */
package kr.jalvavia.flier_customer_android.views.fragments.main

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.text.format.DateUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.facebook.shimmer.ShimmerFrameLayout
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.text.SimpleDateFormat
import java.util.Locale
import java.util.concurrent.TimeUnit

import kotlin.random.Random

import kr.jalvavia.flier_customer_android.R
import kr.jalvavia.flier_customer_android.UserSession
import kr.jalvavia.flier_customer_android.adapters.VisitHistoryAdapter
import kr.jalvavia.flier_customer_android.adapters.VisitHistoryAdapter.ListItem
import kr.jalvavia.flier_customer_android.adapters.VisitHistoryAdapter.StickyHeaderDecoration
import kr.jalvavia.flier_customer_android.api.ApiManager
import kr.jalvavia.flier_customer_android.models.FeelingTagRequest
import kr.jalvavia.flier_customer_android.models.VisitHistory
import kr.jalvavia.flier_customer_android.models.VisitHistoryResult
import kr.jalvavia.flier_customer_android.screens.BaseFragment
import kr.jalvavia.flier_customer_android.utils.EventBus
import kr.jalvavia.flier_customer_android.utils.ToastUtils
import kr.jalvavia.flier_customer_android.views.activities.FeelingTagActivity

@SuppressLint("CheckResult")
class VisitHistoryFragment : BaseFragment() {
    /**
     * Counts how many times the fragment has become visible. While it is 0, the next fetch is the
     * first one: it skips the minimum-duration timer, and onResume does not reload.
     */
    private var visibleCount = 0

    /**
     * Decides whether a page's first older-date group gets a "today" header and an empty row in
     * front of it. It is set when a today header is added or a next page is requested, and cleared
     * when a fetch completes or fails.
     */
    private var headerAdded = false
    /**
     * Kept so a new fetch can dismiss a snackbar that is still on screen or queued.
     */
    private var lastSnackBar: Snackbar? = null
    /**
     * Holds the most recent page, whose lastCursor is passed to the next APPEND fetch.
     */
    private var lastResult: VisitHistoryResult? = null
    private var lastFormattedDate: String? = null
    private var isLoading = false
    private var emptyView: View? = null
    private var connectionProblemView: View? = null
    /**
     * Tracks which of the mutually exclusive screens showLayout last displayed. onResume and the
     * snackbar check it.
     */
    private var layout = Layout.INITIAL

    /**
     * The list given to the adapter at construction. The snackbar and onActivityResult read and
     * update rows through this field.
     */
    private val items by lazy { ArrayList<ListItem>() }
    private val adapter by lazy { VisitHistoryAdapter(this, items) }

    private val scrollListener by lazy {
        object : RecyclerView.OnScrollListener() {
            /**
             * 현재 스크롤 위치가 리스트의 끝이면 다음 페이지 visit history를 가져온다.
             */
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // A page is requested only when the last adapter position is visible. This fires
                // on every scroll event at the bottom, and the isLoading guard in
                // fetchVisitHistory drops the repeats.
                val isBottom = (recyclerView.layoutManager as? LinearLayoutManager)
                    ?.findLastVisibleItemPosition() == adapter.itemCount - 1

                if (isBottom) {
                    headerAdded = true
                    fetchVisitHistory(VisitHistoryFragment.FetchMode.APPEND, lastResult?.lastCursor)
                }
            }
        }
    }

    private enum class Layout {
        INITIAL, LIST, EMPTY, LOADING_NETWORK, CONNECTION_PROBLEM
    }

    private enum class FetchMode {
        SET, APPEND
    }

    private fun fetchVisitHistory(
        mode: FetchMode = FetchMode.SET,
        cursor: String? = null,
    ) {
        // isLoading is cleared only in the error and completion callbacks, so any fetch asked for
        // while one is in flight is ignored, not queued.
        if (isLoading) return
        isLoading = true

        if (mode == FetchMode.SET) {
            showLayout(Layout.LOADING_NETWORK)
        }

        if (lastSnackBar?.isShownOrQueued == true) {
            lastSnackBar?.dismiss()
        }

        // The scroll is posted so it runs after the progress state has been applied. The last
        // adapter position is then the new end of the list.
        if (mode == FetchMode.APPEND) {
            adapter.setProgress(true)
            requireView().findViewById<RecyclerView>(R.id.recyclerView).post {
                requireView().findViewById<RecyclerView>(R.id.recyclerView)
                    .smoothScrollToPosition(adapter.itemCount - 1)
            }
        }

        // Both minimum durations come from remote config. When a key is not set, getLong returns 0
        // and the timer fires almost at once.
        val minimumExecutionMillis = when (mode) {
            FetchMode.SET -> FirebaseRemoteConfig.getInstance()
                .getLong("visit_history_minimum_execution_millis_when_set")
            FetchMode.APPEND -> FirebaseRemoteConfig.getInstance()
                .getLong("visit_history_minimum_execution_millis_when_append")
        }

        val fetching = Flowable.timer(
            minimumExecutionMillis,
            TimeUnit.MILLISECONDS
        )

        val currentTimeMillis = System.currentTimeMillis()

        // zip emits only once both the API result and the timer have emitted, so a fetch takes at
        // least minimumExecutionMillis. For example, with a 200 ms request and an 800 ms minimum,
        // the result arrives after about 800 ms. The very first fetch, while visibleCount is 0,
        // goes straight to the API.
        val historyFlowable: Flowable<VisitHistoryResult> = if (visibleCount > 0) {
            Flowable.zip(
                ApiManager.apiService.getVisitHistory(cursor),
                fetching
            ) { historyBuilder, _ -> historyBuilder }
        } else {
            ApiManager.apiService.getVisitHistory(cursor)
        }

        historyFlowable
            .compose(bindToLifecycle())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(
                { result ->
                    val executionTime = System.currentTimeMillis() - currentTimeMillis
                    Log.d("VisitHistory", "Execution time: $executionTime")
                    lastResult = result

                    // createdAt must match the input pattern. Rows are grouped by the output
                    // string, so two visits on the same day share one header even if their times
                    // differ.
                    val inputFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
                    val outputFormat = SimpleDateFormat("MM. dd. yyyy", Locale.getDefault())

                    if (mode == FetchMode.SET) lastFormattedDate = null
                    // This local list shadows the field of the same name. It holds only this
                    // page's rows, which are then set or appended to the adapter.
                    val items = ArrayList<ListItem>(result.history.size)

                    requireView().findViewById<ShimmerFrameLayout>(R.id.layout_shimmer)
                        .stopShimmer()

                    // Worked example with headerAdded false and visits from today, today and an
                    // earlier day: the rows are TodayHeader, Visit, Visit, DateHeader, Visit. If
                    // the page has no visit from today, the rows are TodayHeader, EmptyHistory,
                    // DateHeader, Visit, so a today section always comes first. lastFormattedDate
                    // carries over from the previous page, so a day split across pages gets one header.
                    for (history in result.history) {
                        val date = inputFormat.parse(history.createdAt)
                        val formattedDate = outputFormat.format(date)

                        if (formattedDate != lastFormattedDate) {
                            if (DateUtils.isToday(date.time)) {
                                items.add(ListItem.TodayHeaderItem())
                                headerAdded = true
                            } else {
                                if (!headerAdded) {
                                    items.add(ListItem.TodayHeaderItem())
                                    items.add(ListItem.EmptyHistoryItem())
                                    headerAdded = true
                                }
                                items.add(ListItem.DateHeaderItem(history.createdAt))
                            }
                        }

                        items.add(ListItem.VisitHistoryItem(history))
                        lastFormattedDate = formattedDate
                    }

                    // An APPEND with an empty page adds nothing and keeps the list showing. Only
                    // an empty SET switches to the empty screen.
                    when (mode) {
                        FetchMode.APPEND -> {
                            adapter.addAll(items)
                            if (layout != Layout.LIST) {
                                showLayout(Layout.LIST)
                            }
                        }
                        FetchMode.SET -> {
                            if (items.isEmpty()) {
                                showLayout(Layout.EMPTY)
                            } else {
                                adapter.setAll(items)
                                if (layout != Layout.LIST) {
                                    showLayout(Layout.LIST)
                                }
                                requireView().findViewById<RecyclerView>(R.id.recyclerView)
                                    .scheduleLayoutAnimation()

                                // This runs only after a SET that produced rows.
                                // showMissingFeelingSnackbar itself also requires the fragment to
                                // be visible and the layout to be LIST.
                                showMissingFeelingSnackbar()
                            }
                        }
                    }

                    // The listener is removed before it is added, so repeated pages never register
                    // it twice. The removal in the last-page case stops further APPEND requests.
                    if (result.hasNextpage) {
                        requireView().findViewById<RecyclerView>(R.id.recyclerView)
                            .apply {
                                removeOnScrollListener(scrollListener)
                                addOnScrollListener(scrollListener)
                            }
                    } else {
                        // 더 이상 다음 페이지가 없으므로 스크롤링 업데이트 중지
                        requireView().findViewById<RecyclerView>(R.id.recyclerView)
                            .apply {
                                removeOnScrollListener(scrollListener)
                            }
                    }
                },
                {
                    it.printStackTrace()
                    // The error handler resets the header flag and the loading guard itself,
                    // because onComplete does not run after an error.
                    headerAdded = false

                    showLayout(Layout.CONNECTION_PROBLEM)
                    requireView().findViewById<ShimmerFrameLayout>(R.id.layout_shimmer)
                        .stopShimmer()

                    isLoading = false
                },
                {
                    requireView().findViewById<ShimmerFrameLayout>(R.id.layout_shimmer)
                        .stopShimmer()
                    headerAdded = false
                    isLoading = false

                    // The progress state is cleared only for APPEND, since only APPEND set it.
                    if (mode == FetchMode.APPEND) {
                        adapter.setProgress(false)
                    }
                }
            )
    }

    private fun setupInvitationButton() {
        requireView().findViewById<ImageView>(R.id.invitation_event_page).setOnClickListener {
            activity?.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("exampleapp://invitation")))
        }
    }

    private fun setupRecyclerViews() {
        // The list starts with the shimmer placeholder showing until the first fetch replaces it.
        showLayout(Layout.INITIAL)

        requireView().findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(
                getContextResolved(),
                LinearLayoutManager.VERTICAL,
                false
            )
            // StickyHeaderDecoration is added once here. Adding it again on a later call would
            // stack a second decoration.
            addItemDecoration(StickyHeaderDecoration())
            adapter = this@VisitHistoryFragment.adapter
        }

        requireView().findViewById<RecyclerView>(R.id.recyclerView_shimmer).apply {
            layoutManager = LinearLayoutManager(
                getContextResolved(),
                LinearLayoutManager.VERTICAL,
                false
            )
            adapter = ShimmerAdapter()
        }
    }

    /**
     * Every screen is hidden first and then exactly one is shown, so callers never need to hide
     * the previous state.
     */
    private fun showLayout(value: Layout) {
        layout = value

        // This id lookup is the only place that assigns emptyView. The EMPTY branch inflates the
        // stub without storing the view, and this lookup is what finds it on later calls.
        if (emptyView == null) {
            emptyView = view?.findViewById(R.id.layout_empty_visit_history)
        }

        // 모든 뷰의 가시성을 초기화 (한 개만 보여야 함.)
        listOf<View?>(
            emptyView, connectionProblemView,
            requireView().findViewById(R.id.recyclerView),
            requireView().findViewById<ShimmerFrameLayout>(R.id.layout_shimmer),
        ).forEach {
            it?.visibility = View.GONE
        }

        // Shimmer 상태 리셋
        val shimmerLayout = requireView().findViewById<ShimmerFrameLayout>(R.id.layout_shimmer)
        // The shimmer is stopped on every switch. Only the INITIAL and LOADING_NETWORK branches
        // start it again, so the animation never keeps running behind the list or an error screen.
        if (shimmerLayout.isShimmerStarted) {
            shimmerLayout.stopShimmer()
        }

        when (value) {
            Layout.INITIAL, Layout.LOADING_NETWORK -> {
                val shimmerRecyclerView =
                    requireView().findViewById<RecyclerView>(R.id.recyclerView_shimmer)

                shimmerRecyclerView.apply {
                    // The placeholder list is rewound and rebound, so it shows fresh random names
                    // from the top each time loading starts.
                    scrollToPosition(0)
                    adapter?.notifyDataSetChanged()
                }

                shimmerLayout.apply {
                    startShimmer()
                    visibility = View.VISIBLE
                }
            }
            Layout.EMPTY -> {
                // The user's name is rebound each time the empty screen is shown. It falls back to
                // a fixed label when no user or name is available.
                val bindUserName = { view: View ->
                    view.findViewById<TextView>(R.id.textView_name)?.let {
                        it.text = UserSession.user?.name ?: "회원"
                    }
                    Unit
                }

                if (emptyView == null) {
                    val stub =
                        requireView().findViewById<ViewStub>(R.id.viewStub_empty_visit_history)
                    val inflatedView = stub.inflate()

                    bindUserName(inflatedView)
                    inflatedView.visibility = View.VISIBLE
                } else {
                    emptyView?.let { bindUserName(it) }
                    emptyView?.visibility = View.VISIBLE
                }
            }

            Layout.LIST -> {
                requireView().findViewById<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
            }

            Layout.CONNECTION_PROBLEM -> {
                // A ViewStub can be inflated only once, so the inflated view is cached. Later
                // calls only make it visible again, and the retry click listener is attached just
                // once.
                if (connectionProblemView == null) {
                    val stub =
                        requireView().findViewById<ViewStub>(R.id.viewStub_connection_problem)
                    connectionProblemView = stub.inflate()

                    connectionProblemView
                        ?.findViewById<View>(R.id.container_button)
                        ?.setOnClickListener {
                            // The retry runs a SET fetch with no cursor, reloading from the first
                            // page.
                            fetchVisitHistory()
                        }

                    connectionProblemView?.visibility = View.VISIBLE
                } else {
                    connectionProblemView?.visibility = View.VISIBLE
                }
            }
        }
    }

    private fun showMissingFeelingSnackbar() {
        // SnackBar를 보여주기 위한 조건들을 체크
        if (!isVisible || layout != Layout.LIST) {
            return
        }

        val visitHistory = items
            .filterIsInstance<ListItem.VisitHistoryItem>()
            .map { it.history }

        // The count is fixed now and shown in the custom view. The click handler recomputes the
        // pending visits, because tags may have been filled in while the snackbar was up.
        val pendingCount = Companion.countPending(visitHistory)
        if (pendingCount <= 0) return

        // The delay comes from remote config. The runnable shows nothing if the view no longer
        // exists when it runs.
        Handler().postDelayed({
            val rootView = view ?: return@postDelayed
            val snackbar = Snackbar.make(
                rootView.findViewById(R.id.recyclerView),
                "",
                Snackbar.LENGTH_LONG
            )

            with(snackbar.view as Snackbar.SnackbarLayout) {
                // The default message is hidden and the custom layout is inserted at index 0 with
                // zero padding, so it fills the snackbar.
                findViewById<TextView>(R.id.snackbar_text).visibility = View.INVISIBLE

                val customView = LayoutInflater.from(getContextResolved()).inflate(
                    R.layout.snackbar_without_feeling_tag_green,
                    null
                )

                val textView = customView.findViewById<TextView>(R.id.textView_value)
                textView.text = pendingCount.toString()

                setPadding(0, 0, 0, 0)
                addView(customView, 0)

                setOnClickListener {
                    snackbar.dismiss()

                    val refreshed = items
                        .filterIsInstance<ListItem.VisitHistoryItem>()
                        .map { it.history }
                    val pending = Companion.filterPending(refreshed)
                    if (pending.isEmpty()) return@setOnClickListener

                    requestShopFeelingTags(visitHistory = pending)
                }
            }

            snackbar.show()
            lastSnackBar = snackbar
        }, FirebaseRemoteConfig.getInstance().getLong("missing_feeling_snackbar_delay"))
    }

    /**
     * visitHistory 데이터를 기반으로 shop 들의 feeling tag 정보를 받아 Feeling Tag 화면으로 전환
     */
    private fun requestShopFeelingTags(
        visitHistory: List<VisitHistory>,
        onStarted: (() -> Unit)? = null,
        onFallback: (() -> Unit)? = null,
    ): Int {
        val filteredHistory = Companion.filterPending(visitHistory)
        // A shop's tags are requested once even if it appears in several visits. Each visit still
        // gets its own request in the loop below.
        val shopIds = filteredHistory.map { it.shopId }.distinct()

        ApiManager.apiService
            .getShopsFeelingTags(shopIds)
            .compose(bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { shopFeelingTagsResult ->
                    val requests = ArrayList<FeelingTagRequest>()

                    // The loop goes over the visitHistory argument, not filteredHistory. Any visit
                    // whose shop has no entry in the response is skipped.
                    for (history in visitHistory) {
                        val result = shopFeelingTagsResult.firstOrNull { result ->
                            result.shopId == history.shopId
                        } ?: continue

                        FeelingTagRequest(
                            "방문한 느낌은 어떠셨나요?",
                            history.name,
                            result.tags,
                            history.pointGrantId
                        ).apply {
                            layoutMode = FeelingTagRequest.LayoutMode.VISIT_HISTORY
                            visitDate = history.createdAt
                            shopId = history.shopId
                        }.also {
                            requests.add(it)
                        }
                    }

                    // onFallback runs when no request could be built or the call fails. onStarted
                    // runs only after the activity has been launched.
                    if (requests.isEmpty()) {
                        onFallback?.invoke()
                        return@subscribe
                    }

                    Intent(getContextResolved(), FeelingTagActivity::class.java).apply {
                        putExtra("requests", requests)
                        putExtra("type", "onlyTag")
                    }.also { intent ->
                        activity?.startActivityForResult(intent, REQUEST_FEELING_TAG) ?: run {
                            startActivity(intent)
                        }
                        activity?.overridePendingTransition(
                            android.R.anim.fade_in,
                            android.R.anim.fade_out
                        )
                    }

                    onStarted?.invoke()
                },
                { throwable ->
                    throwable.printStackTrace()
                    onFallback?.invoke()
                }
            )

        return shopIds.size
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only an OK result with a list extra is handled. Anything else returns without changing
        // rows.
        if (requestCode == REQUEST_FEELING_TAG && resultCode == Activity.RESULT_OK) {
            val feelingTagRequests = data?.getSerializableExtra("requests")
                .let{ it as? List<*>}
                ?.filterIsInstance<FeelingTagRequest>()
                ?: return

            // Each returned request with granted tags is matched to a visit row by pointGrantId.
            // That row's feelingTags is replaced with the non-null tag names. The row's index in
            // items is collected and used for notifyItemChanged. Requests with no grantedTags, or
            // with no matching row, are dropped.
            feelingTagRequests.mapNotNull { request ->
                request.grantedTags?.let { grantedTags ->
                    items.filterIsInstance<ListItem.VisitHistoryItem>()
                        .find { it.history.pointGrantId == request.grantId }
                        ?.let { visitHistoryItem ->
                            items
                                .indexOf(visitHistoryItem)
                                .also { index ->

                                    visitHistoryItem.history.feelingTags =
                                        grantedTags
                                            .map{ it.name }
                                            .filterNotNull()
                                            .toMutableList()
                                    items[index] = visitHistoryItem
                                }
                        }
                }
            }
                .forEach { adapter.notifyItemChanged(it) }

        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The flag becomes true only when the payload is exactly true. Any other value disables
        // the next resume refresh.
        EventBus.subscribe(1015, this) { shouldRefresh ->
            this@VisitHistoryFragment.shouldFetchOnResume = shouldRefresh == true
        }
        return inflater.inflate(R.layout.fragment_visit_history, container, false)
    }

    override fun onDestroyView() {
        // Unregistering here pairs with the subscription in onCreateView. Each new view gets
        // exactly one live subscription.
        EventBus.unregister(this)
        super.onDestroyView()
    }

    /**
     * Starts true, so a resume reloads by default. An event-bus message can switch it off.
     */
    private var shouldFetchOnResume: Boolean = true

    override fun onResume() {
        super.onResume()

        // 포그라운드로 돌아왔을 때, 데이터을 가져와야 할지 말아야 할지 체크.
        if(layout != Layout.INITIAL && layout != Layout.LOADING_NETWORK) {
            if(visibleCount > 0 && shouldFetchOnResume) {
                fetchVisitHistory()
            }
        }

        /**
         * 데이터 가져오기를 막았으면 이 값을 다시 초기화 해서 다음에 다시 갱신되도록
         */
        shouldFetchOnResume = true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupRecyclerViews()
        setupInvitationButton()

        if (userVisibleHint && visibleCount <= 0) {
            fetchVisitHistory()
            visibleCount++
        }
    }

    /**
     * View가 visible 상태일 때만 데이터를 가져온다.
     */
    @Suppress("DEPRECATION")
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)

        if (isVisibleToUser && view != null) {
            // Only the first time the fragment becomes visible starts a fetch, which runs without
            // the timer. visibleCount is incremented afterwards, so every fetch after that uses
            // the minimum-duration timer.
            if (visibleCount <= 0) {
                fetchVisitHistory()
            }
            showMissingFeelingSnackbar()

            visibleCount++
        }
    }

    private class ShimmerAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        private class ShimmerViewHolder(
            view: View
        ) : RecyclerView.ViewHolder(view) {
            val textViewName: TextView by lazy { view.findViewById(R.id.textView_name) }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            ShimmerViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.row_visit_history_item_shimmer, parent, false)
            )

        /**
         * Reports the largest possible count, so the placeholder list never runs out of rows
         * however tall the screen is.
         */
        override fun getItemCount() = Int.MAX_VALUE

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            when (holder) {
                is ShimmerViewHolder -> {
                    // Each placeholder row gets a random name of 5 to 20 characters. The
                    // characters come from codes 65 up to but not including 123, so the shimmer
                    // rows vary in width.
                    val length = Random.nextInt(5, 21)

                    holder.textViewName.text = CharArray(length) {
                        Random.nextInt(65, 123).toChar()
                    }
                        .joinToString("")
                }
            }
        }
    }

    companion object {
        const val REQUEST_FEELING_TAG = 9230

        /**
         * A visit counts as pending only if it has no feeling tags, its shop is not deleted and it
         * has a non-blank shopId. The last rule keeps blank ids out of the tag request.
         */
        private fun filterPending(visitHistory: List<VisitHistory>): List<VisitHistory> {
            return visitHistory
                .filter { it.feelingTags.isEmpty() }
                .filter { !it.isShopDeleted }
                .filter { it.shopId.isNotBlank() }
        }

        /**
         * The snackbar count uses the same rules as the visits that are later sent for tagging.
         */
        private fun countPending(visitHistory: List<VisitHistory>): Int {
            return filterPending(visitHistory).size
        }
    }
}
