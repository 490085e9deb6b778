/*
 * Shows a scrollable list of notices, taken from a local store when cached entries exist and
 * otherwise fetched from the API, and switches between list, loading and error panels. onCreate
 * sets up the RecyclerView and listeners, then calls loadNotices with the cache allowed. Network
 * results arrive on the main thread, are saved to NoticeStore, and are copied into the shared
 * notices list. showLayout hides every panel, dismisses any open snackbar and reveals one panel;
 * its error panels offer a retry that forces a fresh network load.
 */
package kr.jalvavia.flier_customer_android.views.activities

import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.android.material.snackbar.Snackbar

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.net.UnknownHostException

import kr.jalvavia.flier_customer_android.R
import kr.jalvavia.flier_customer_android.ViewIds
import kr.jalvavia.flier_customer_android.api.ApiManager
import kr.jalvavia.flier_customer_android.models.Notice
import kr.jalvavia.flier_customer_android.store.NoticeStore
import kr.jalvavia.flier_customer_android.utils.AnalyticsTracker
import kr.jalvavia.flier_customer_android.utils.AppPreferences
import kr.jalvavia.flier_customer_android.utils.AppUtils
import kr.jalvavia.flier_customer_android.utils.ToastUtils

class NoticeActivity : BaseActivity() {

    val TAG = NoticeActivity::class.java.simpleName

    /**
     * The adapter holds this exact list instance, so it must be cleared and refilled in place,
     * never reassigned, or the rows would stop reflecting new data.
     */
    private val notices = ArrayList<Notice>()

    /**
     * Built on first access, which happens in setupRecyclerView, and wraps the same notices list.
     */
    private val adapterLazy by lazy {
        NoticeAdapter(notices)
    }

    /**
     * Records the layout most recently requested through showLayout; it starts as LOADING_NETWORK
     * because the first load begins there.
     */
    private var currentLayout: LAYOUT = LAYOUT.LOADING_NETWORK

    /**
     * Kept so the next showLayout call can dismiss an indefinite error snackbar before showing
     * another panel.
     */
    private var currentSnackbar: Snackbar? = null

    private fun setupClickListeners() {
        findViewById<ImageButton>(ViewIds.backButton).setOnClickListener {
            finish()
        }
        // Pull-to-refresh skips the cache and always goes to the network.
        findViewById<SwipeRefreshLayout>(ViewIds.swipeRefreshLayout)?.setOnRefreshListener {
            loadNotices(false)
        }
    }

    private fun setupRecyclerView() {
        findViewById<RecyclerView>(ViewIds.recyclerView)?.apply {
            // Resolves through the adapter getter at the end of the class, which returns
            // adapterLazy.
            adapter = this@NoticeActivity.adapter
            layoutManager =
                LinearLayoutManager(this@NoticeActivity, LinearLayoutManager.VERTICAL, false)
            // This animation plays each time scheduleLayoutAnimation is called after the list
            // contents are replaced.
            layoutAnimation =
                AnimationUtils.loadLayoutAnimation(this@NoticeActivity, R.anim.layout_fall_down)
        }
        findViewById<SwipeRefreshLayout>(ViewIds.swipeRefreshLayout)?.apply {
            setColorSchemeResources(R.color.refresh_default)
        }
    }

    // Shows cached notices when available, otherwise fetches them from the server
    private fun loadNotices(useCache: Boolean = true) {

        // Holds the network path in a lambda so the forced-refresh branch can run it.
        val loadNotices = {
            showLayout(LAYOUT.LOADING_NETWORK)
            ApiManager.apiService.getNoticeList().compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({


                    // Both the last and newest stored lists and the new-notice flag are updated
                    // before the emptiness check, so an empty response still clears the flag.
                    NoticeStore.setLast(it)
                    NoticeStore.setNewest(it)
                    AppPreferences.hasNewNotice = false

                    // On a null or empty response a toast appears, and the list contents are left
                    // as they were.
                    if (it.isNullOrEmpty()) {
                        showToast("공지사항이 없습니다.", 0, ToastUtils.Type.INFO)
                        showLayout(LAYOUT.LIST)
                        return@subscribe
                    }
                    notices.clear()
                    notices.addAll(it)
                    adapter.notifyDataSetChanged()

                    findViewById<RecyclerView>(ViewIds.recyclerView)?.scheduleLayoutAnimation()

                    showLayout(LAYOUT.LIST)

                }, {
                    // An UnknownHostException, where the host name cannot be resolved, maps to the
                    // network error panel; any other failure maps to the generic error panel.
                    showLayout(
                        when (it) {
                            is UnknownHostException -> {
                                LAYOUT.ERROR_NETWORK
                            }
                            else -> {
                                LAYOUT.ERROR_DEFAULT
                            }
                        }
                    )
                })
        }

        if (useCache) {

            // Cached notices from the store decide whether a network call is needed at all.
            val newest = NoticeStore.getNewestAll()

            if (newest.isNullOrEmpty()) {

                loadNotices()

            } else {

                // A cache hit follows the same steps as a network success except for setNewest,
                // since these entries already came from the newest store.
                NoticeStore.setLast(newest)
                AppPreferences.hasNewNotice = false

                notices.clear()
                notices.addAll(newest)
                adapter.notifyDataSetChanged()
                findViewById<RecyclerView>(ViewIds.recyclerView)?.scheduleLayoutAnimation()
                showLayout(LAYOUT.LIST)
            }
        } else {
            loadNotices.invoke()
        }
    }

    enum class LAYOUT {
        LIST,
        LOADING_NETWORK,
        ERROR_NETWORK,
        ERROR_DEFAULT
    }

    /**
     * runOnUiThread runs the block at once when called on the main thread, as the Rx callbacks
     * are, and posts it otherwise.
     */
    private fun showLayout(value: LAYOUT) {
        synchronized(currentLayout) {
            runOnUiThread {

                // All four panels are hidden first. The error panels exist only after their stubs
                // are inflated, so lookups may return null, hence the nullable array and the safe
                // call.
                arrayOf<View?>(
                    findViewById<LinearLayout>(ViewIds.layout_list),
                    findViewById<View>(ViewIds.layout_loading_network),
                    findViewById<View>(R.id.layout_network_error),
                    findViewById<View>(R.id.layout_error_default)
                ).forEach {
                    it?.visibility = View.GONE
                }

                // Dismissing the previous snackbar keeps at most one error message on screen.
                currentSnackbar?.let {
                    if (it.isShownOrQueued) {
                        it.dismiss()
                    }
                }

                when (value) {
                    LAYOUT.LIST -> {

                        // Showing the list also stops the pull-to-refresh spinner.
                        findViewById<SwipeRefreshLayout>(ViewIds.swipeRefreshLayout).isRefreshing =
                            false
                        findViewById<LinearLayout>(ViewIds.layout_list).visibility =
                            View.VISIBLE
                    }
                    LAYOUT.LOADING_NETWORK -> {

                        // The loading state turns the spinner on; the list and error states turn
                        // it off again.
                        findViewById<SwipeRefreshLayout>(ViewIds.swipeRefreshLayout).isRefreshing =
                            true

                        findViewById<View>(ViewIds.layout_loading_network)
                            .visibility = View.VISIBLE

                    }
                    LAYOUT.ERROR_NETWORK -> {

                        findViewById<SwipeRefreshLayout>(ViewIds.swipeRefreshLayout).isRefreshing =
                            false

                        // The error layout is inflated from its stub on first use
                        findViewById<View>(R.id.layout_network_error)?.let {

                            it.visibility = View.VISIBLE

                        } ?: run {

                            // After inflate the stub leaves the hierarchy and cannot be inflated
                            // again, which is why the lookup by R.id.layout_network_error is tried
                            // first on later calls.
                            findViewById<ViewStub>(ViewIds.viewStub_error_network).inflate()
                                .apply {
                                    visibility = View.VISIBLE
                                }

                        }

                        // An indefinite snackbar stays until the user taps retry or showLayout
                        // dismisses it; retry dismisses it and forces a network load.
                        val snackBar = Snackbar.make(
                            findViewById<FrameLayout>(ViewIds.layout_content),
                            "네트워크 연결을 확인해주세요", Snackbar.LENGTH_INDEFINITE
                        ).apply {
                            setAction("재시도") {
                                dismiss()
                                loadNotices(false)
                            }
                        }
                        snackBar.show()

                        currentSnackbar = snackBar
                    }
                    LAYOUT.ERROR_DEFAULT -> {

                        findViewById<SwipeRefreshLayout>(ViewIds.swipeRefreshLayout).isRefreshing =
                            false

                        // Same stub-or-existing pattern as the network error panel, using the
                        // generic error stub.
                        findViewById<View>(R.id.layout_error_default)?.let {

                            it.visibility = View.VISIBLE
                        } ?: run {


                            findViewById<ViewStub>(ViewIds.viewStub_error_default).inflate()
                                .visibility = View.VISIBLE

                        }

                        val snackBar = Snackbar.make(
                            findViewById<FrameLayout>(ViewIds.layout_content),
                            "목록을 가져오는데 실패했습니다",
                            Snackbar.LENGTH_INDEFINITE
                        ).apply {
                            setAction("재시도") {
                                dismiss()
                                loadNotices(false)
                            }
                        }
                        snackBar.show()

                        currentSnackbar = snackBar
                    }
                }
            }
            // Set after the UI block is run or posted, so on a background thread this value can
            // change before the panels do.
            currentLayout = value
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notice)

        // Records an analytics event each time this screen is created.
        AnalyticsTracker.getInstance(this).track("공지_화면진입")

        setupRecyclerView()
        setupClickListeners()
        // Uses the default useCache = true, so cached notices appear without a network request.
        loadNotices()

    }

    /**
     * Keeps the caller's list reference rather than a copy, so changes made by the activity appear
     * once it calls notifyDataSetChanged.
     */
    class NoticeAdapter(dataSet: List<Notice>) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        private val notices = dataSet

        override fun getItemCount() = notices.size

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

            (holder as? NoticeViewHolder)?.let {
                val notice = notices[position]
                val context = it.rootView.context

                // Applies the notice's expanded/collapsed state to the row
                val expandState = {
                    it.layoutExtra?.visibility =
                        if (notice.isExpanded) View.VISIBLE else View.GONE

                    it.imageView_expand_state?.setImageDrawable(
                        AppUtils.getDrawableCompat(
                            context,
                            if (notice.isExpanded) R.drawable.ic_notice_collapse else R.drawable.ic_notice_expand
                        )
                    )

                    it.textView_title?.setTypeface(
                        null, if (notice.isExpanded) Typeface.BOLD
                        else Typeface.NORMAL
                    )
                }

                // Applied on every bind so a recycled row never keeps the previous notice's
                // expanded look; the state lives on the Notice itself, so it survives scrolling.
                expandState.invoke()

                it.textView_title?.text = notice.title
                it.textView_category?.text = notice.tag
                it.textView_date?.text = notice.created_at
                it.textView_extra?.text = notice.text
                // The click toggles the model flag and restyles just this row without notifying
                // the adapter. The listener is replaced on each bind, so a recycled holder toggles
                // its current notice.
                it.layoutHeader?.setOnClickListener {
                    notice.isExpanded = !notice.isExpanded
                    expandState.invoke()
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // attachToRoot is false because RecyclerView attaches row views itself.
            return NoticeViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.row_notice, parent, false)
            )
        }

        class NoticeViewHolder(view: View) :
            RecyclerView.ViewHolder(view) {
            val rootView = view
            /**
             * Each as? cast yields null if the view is missing or of another type, which is why
             * binding uses safe calls throughout.
             */
            val layoutHeader = view.findViewById<View>(R.id.layout_header) as? RelativeLayout
            val layoutExtra = view.findViewById<View>(R.id.layout_extra) as? LinearLayout
            val imageView_expand_state =
                view.findViewById<View>(R.id.imageView_expand_state) as? ImageView

            val textView_title = view.findViewById<View>(R.id.textView_title) as? TextView
            val textView_category = view.findViewById<View>(R.id.textView_category) as? TextView
            val textView_date = view.findViewById<View>(R.id.textView_date) as? TextView
            val textView_extra = view.findViewById<View>(R.id.textView_extra) as? TextView
        }

    }

    /**
     * Delegates to adapterLazy, so the first read creates the adapter over the notices list.
     */
    private val adapter get() = adapterLazy
}
