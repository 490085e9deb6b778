/*
 * Shows the fetched events in a swipe-to-refresh RecyclerView, with ON events first, then a null
 * separator, then OFF events. onCreate wires the listeners and the RecyclerView, then calls
 * loadEvents. Pull-to-refresh and the retry button of the error view also call loadEvents.
 * showLayout switches between the loading, list and error states, and setLoadingIndicator keeps
 * the loading flag in step with the refresh spinner, so only one request runs at a time.
 */
package kr.jalvavia.flier_customer_android.views.activities

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.view.animation.AnimationUtils
import androidx.recyclerview.widget.LinearLayoutManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_event_list.*
import kr.jalvavia.flier_customer_android.R
import kr.jalvavia.flier_customer_android.adapters.EventListAdapter
import kr.jalvavia.flier_customer_android.api.ApiManager
import kr.jalvavia.flier_customer_android.models.Events
import kr.jalvavia.flier_customer_android.utils.AnalyticsTracker
import kr.jalvavia.flier_customer_android.utils.AppPreferences
import kr.jalvavia.flier_customer_android.utils.EventBus

class EventListActivity : BaseActivity() {
    private enum class Layout {
        LOADING, LIST, CONNECTION_PROBLEM
    }

    /**
     * True from showLayout(LOADING) until the request ends in LIST or CONNECTION_PROBLEM;
     * loadEvents returns early while it is set.
     */
    private var loading: Boolean = false
    /**
     * The adapter holds this same list, so it is cleared and refilled in place rather than
     * replaced.
     */
    private val events: ArrayList<Events?> by lazy { arrayListOf<Events?>() }
    private val adapter: EventListAdapter by lazy { EventListAdapter(this, events) }
    private val layoutManager: LinearLayoutManager by lazy { LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false) }
    private var currentLayout: Layout = Layout.LOADING
    private var connectionProblemView: View? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_event_list)
        AnalyticsTracker.getInstance(this).track("이벤트_화면진입")
        setupListeners()
        setupRecyclerView()
        loadEvents()
    }

    @SuppressLint("CheckResult")
    private fun loadEvents() {
        if (this.loading)
            return
        showLayout(Layout.LOADING)

        // The request runs on the io scheduler, and its result is handled on the main thread,
        // where views may be touched.
        ApiManager.apiService.getEventList()
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Only events whose status is exactly "ON" or "OFF" are kept, and any other
                    // status is dropped; for 2 ON, 1 OFF and 1 other, the list becomes [ON, ON,
                    // null, OFF].
                    val displayableOnEvents: ArrayList<Events> = it.filterTo(arrayListOf()) { it.status == "ON" }
                    val displayableOffEvents: ArrayList<Events> = it.filterTo(arrayListOf()) { it.status == "OFF" }

                    events.clear()
                    events.addAll(displayableOnEvents)
                    // null item marks the boundary between ON and OFF events
                    events.add(null)
                    // The separator is added even when a group is empty, so the list always holds
                    // at least one item.
                    events.addAll(displayableOffEvents)

                    adapter.notifyDataSetChanged()
                    if (recyclerView.visibility != View.VISIBLE)
                        recyclerView.visibility = View.VISIBLE
                    // Replays the fall-down animation set in setupRecyclerView on every successful
                    // load.
                    recyclerView.scheduleLayoutAnimation()
                    if (AppPreferences.hasNewEvent) {
                        AppPreferences.hasNewEvent = false
                    }
                    showLayout(Layout.LIST)
                }, {
                    // Any error leaves the list hidden and shows the retry view.
                    it.printStackTrace()
                    showLayout(Layout.CONNECTION_PROBLEM)
                }
                )
    }

    private fun setupListeners() {
        back_button.setOnClickListener {
            onBackPressed()
        }
        swipeRefreshLayout.setOnRefreshListener {
            loadEvents()
        }
        // The callback registered on EventBus under 1016 closes this activity.
        EventBus.subscribe(1016, this) {
            finish()
        }
    }

    private fun setupRecyclerView() {
        recyclerView.layoutManager = layoutManager
        recyclerView.layoutAnimation = AnimationUtils.loadLayoutAnimation(this, R.anim.layout_fall_down)
        recyclerView.adapter = adapter
    }

    private fun showLayout(layout: Layout) {
        // Each state first hides both the list and the error view, so at most one of them is
        // visible afterward.
        arrayOf(recyclerView, connectionProblemView).forEach {
            if (it != null && it.visibility != View.GONE)
                it.visibility = View.GONE
        }
        when (layout) {
            Layout.LOADING -> {
                setLoadingIndicator(true)
            }
            Layout.CONNECTION_PROBLEM -> {
                var cpv = connectionProblemView
                if (cpv == null) {
                    // The stub is inflated only the first time an error is shown, and the view is
                    // then reused; its retry listener is set once, at inflation.
                    cpv = viewStub_connection_problem.inflate()
                    connectionProblemView = cpv
                    cpv.findViewById<View>(R.id.container_button)?.setOnClickListener {
                        loadEvents()
                    }
                    cpv.visibility = View.VISIBLE
                } else
                    cpv.visibility = View.VISIBLE
                setLoadingIndicator(false)
            }
            Layout.LIST -> {
                recyclerView.visibility = View.VISIBLE
                setLoadingIndicator(false)
            }
        }
        currentLayout = layout
    }

    private fun setLoadingIndicator(active: Boolean) {
        // isRefreshing is written only when it changes, and the value is mirrored into loading so
        // the guard in loadEvents follows the spinner.
        if (swipeRefreshLayout.isRefreshing != active)
            swipeRefreshLayout.isRefreshing = active
        loading = active
    }
}
