/*
 * Shows a list of advertised shops near the device's location, fetched page by page by distance,
 * with a tag filter, an open-only switch and pull-to-refresh. Data arrives in two ways: a one-time
 * EventBus broadcast on channel 1012 that can fill the first page, or fetchShops, which resolves a
 * location through requestLocation and then calls the API. Either way the result goes through
 * addAdvertisements into the shared advertisements list that ShopAdapter renders. fetchShops
 * unregisters the EventBus listener first, so after any direct fetch a later broadcast is ignored.
 * showLayout is the single switch between the shimmer placeholder, the list, and the two error
 * layouts, and every path that ends a load goes through it.
 */
package kr.jalvavia.flier_customer_android.views.fragments.main

import android.annotation.SuppressLint
import android.content.Intent
import android.location.Location
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.TooltipCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.facebook.shimmer.ShimmerFrameLayout
import com.jalvavia.rsi.Realstep
import com.jalvavia.rsi.vo.LocateResultReceiver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlin.collections.joinToString
import kotlin.random.Random
import kr.jalvavia.flier_customer_android.FlierApplication
import kr.jalvavia.flier_customer_android.ViewIds
import kr.jalvavia.flier_customer_android.R
import kr.jalvavia.flier_customer_android.api.ApiManager
import kr.jalvavia.flier_customer_android.models.AdvertisementModel
import kr.jalvavia.flier_customer_android.models.AdvertisementWrapper
import kr.jalvavia.flier_customer_android.models.Tag
import kr.jalvavia.flier_customer_android.utils.AnalyticsTracker
import kr.jalvavia.flier_customer_android.utils.AppUtils
import kr.jalvavia.flier_customer_android.utils.EventBus
import kr.jalvavia.flier_customer_android.utils.LocationProvider
import kr.jalvavia.flier_customer_android.utils.TextViewHelper
import kr.jalvavia.flier_customer_android.utils.ToastUtils
import kr.jalvavia.flier_customer_android.views.activities.ShopDetailActivity
import kr.jalvavia.flier_customer_android.views.dialog.ShopListFilterDialog
import kr.jalvavia.flier_customer_android.screens.BaseFragment

@SuppressLint("CheckResult")
class ShopListFragment : BaseFragment() {

    /**
     * Counts how many times the fragment has become visible. Only the first time (count still 0)
     * triggers the initial category and shop fetches.
     */
    private var changeCount: Int = 0
    /**
     * Kept so that a second tap on the filter icon does not open another dialog while one is still
     * showing.
     */
    private var filterDialog: ShopListFilterDialog? = null

    /**
     * Holds the filter state handed to the dialog: one CheckAllItem first, then one TagItem per
     * tag. buildTagQuery reads the checked flags from it.
     */
    private val tags: ArrayList<ShopListFilterDialog.Adapter.FilterItem> by lazy { ArrayList<ShopListFilterDialog.Adapter.FilterItem>() }
    // A trailing null entry stands for the "load more" row
    private val advertisements: ArrayList<AdvertisementModel?> by lazy { ArrayList<AdvertisementModel?>() }
    /**
     * Renders advertisements directly, reading the fragment's list, so every change to that list
     * must be followed by a notify call on this adapter.
     */
    private val adapter: ShopAdapter by lazy { ShopAdapter() }
    /**
     * Drives the placeholder list shown while loading. It never holds real data.
     */
    private val shimmerAdapter: ShimmerAdapter by lazy { ShimmerAdapter() }
    /**
     * Called when the dialog applies its options. It rebuilds tags from the dialog's result and
     * reloads the first page, so the new query uses the new checked flags and openOnly.
     */
    private val filterListener: ShopListFilterDialog.FilterListener by lazy {
        object : ShopListFilterDialog.FilterListener {
            override fun onApplyFilterOptions(tagsALL: List<Tag>, shouldOpened: Boolean) {
                openOnly = shouldOpened
                tags.clear()
                // The check-all entry is marked checked when every tag is checked or when there
                // are no tags at all.
                tags.add(
                    ShopListFilterDialog.Adapter.FilterItem.CheckAllItem(
                        tagsALL.isEmpty() || tagsALL.all { it.isChecked }
                    )
                )
                for (tag in tagsALL) {
                    tags.add(ShopListFilterDialog.Adapter.FilterItem.TagItem(tag))
                }
                fetchShops()
            }
        }
    }

    /**
     * Sent to the server as the open-only flag, and also used on the client: while it is set only
     * open shops are kept in the list.
     */
    private var openOnly: Boolean = true
    /**
     * Distance at which the next page starts. Each response's maxDistance overwrites it, and the
     * load-more row passes it to fetchShops as minDistance. Example: a first page that returns
     * maxDistance 700 makes the next request use minDistance 700.
     */
    private var requestMaxDistance: Int = 700
    /**
     * The layout most recently passed to showLayout. setUserVisibleHint skips the initial shop
     * fetch when this is already LIST.
     */
    private var currentLayout: Layout = Layout.INITIAL
    /**
     * These two are null until their ViewStubs have been inflated and the lookup in showLayout has
     * found them.
     */
    private var emptyNearShopView: View? = null
    private var connectionProblemView: View? = null

    /**
     * Loads the tag list for the filter dialog. It replaces tags wholesale, marks every fetched
     * tag as checked, and so starts the filter with everything selected. It is bound to the
     * lifecycle so the callback does not run after the fragment is gone.
     */
    private fun fetchCategories() {
        Log.d("ShopList", "Fetch category list start")
        ApiManager.apiService.getTags()
            .compose(bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { results ->
                    Log.d(
                        "ShopList",
                        "Fetch category list success(count: " + results.size + ")"
                    )
                    // Because tags is cleared before the list is collected from it, the check-all
                    // entry is built from an empty list and starts out checked.
                    tags.clear()
                    val list = arrayListOf<Tag>()
                    list.addAll(
                        tags
                            .filterIsInstance<ShopListFilterDialog.Adapter.FilterItem.TagItem>()
                            .map { it.tag }
                            .toList()
                    )
                    tags.add(
                        ShopListFilterDialog.Adapter.FilterItem.CheckAllItem(
                            list.isEmpty() || list.all { it.isChecked }
                        )
                    )
                    for (tag in results) {
                        tag.isChecked = true
                        tags.add(ShopListFilterDialog.Adapter.FilterItem.TagItem(tag))
                    }
                },
                { throwable ->
                    throwable.printStackTrace()
                    // On failure tags stays as it was, so the dialog keeps the previous entries or
                    // an empty list.
                    Log.d("ShopList", "Fetch category list failed")
                }
            )
    }

    /**
     * A minDistance of 0 means a fresh first page. A larger value fetches the next band of
     * distance for the load-more row. The tags default is computed at call time from the current
     * filter, so callers that pass null send no tag filter.
     */
    private fun fetchShops(minDistance: Int = 0, tags: String? = buildTagQuery()) {
        // Once the fragment fetches for itself, it stops listening for the broadcast first page,
        // so a late broadcast cannot overwrite a fresher result.
        EventBus.unregister(this)
        Log.d("ShopList", "[DATA FLOW] Subscribe Unregister callback")

        // Only a first-page load shows the refresh spinner and shimmer. A page load keeps the list
        // visible, and the load-more row shows its own progress bar.
        if (minDistance == 0) {
            setRefreshing(true)
            showLayout(Layout.LOADING_NETWORK)
        }

        requestLocation({ location ->
            Log.d(
                "getLocation:onSuccess()",
                "ShopListFragment : Latitude: " + location.latitude + ", Longitude: " + location.longitude
            )
            // The request runs on the io scheduler, and the result is delivered on the main
            // thread, where the list and views are changed.
            ApiManager.apiService.getNearByAdvertisementMainShopList(
                location.latitude,
                location.longitude,
                minDistance,
                tags,
                openOnly
            )
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { advWrapper ->
                        addAdvertisements(minDistance, advWrapper)
                        // addAdvertisements must run before showLayout(LIST), so the list already
                        // holds the new rows when it becomes visible.
                        showLayout(Layout.LIST)
                    },
                    { throwable ->
                        throwable.printStackTrace()
                        // A failure on any page, including a load-more request, clears the whole
                        // list and shows the connection-problem layout.
                        showLayout(Layout.ERROR_NETWORK)
                        advertisements.clear()
                        adapter.notifyDataSetChanged()
                    }
                )
        }) {
            // This is the failure branch of requestLocation. It runs when neither a last known
            // location nor a fresh fix could be obtained.
            AnalyticsTracker.getInstance(FlierApplication.instance)
                .track("내주변추천_위치정보없음")
            showLayout(Layout.ERROR_NO_NEAR_SHOP)
            advertisements.clear()
            adapter.notifyDataSetChanged()

            ToastUtils.showToast(
                getContextResolved(),
                "위치 정보를 가져올 수 없습니다.",
                Toast.LENGTH_LONG,
                ToastUtils.Type.WARNING
            )
        }
    }

    /**
     * Uses the last known location when one exists. Otherwise it asks Realstep for a new fix.
     * onFailed is called when that fix fails or comes back null, and both callbacks are optional.
     */
    private fun requestLocation(onSuccess: ((location: Location) -> Unit)?, onFailed: (() -> Unit)?) {
        LocationProvider.getInstance().getLastLocation(getContextResolved()) { lastLocation ->
            if (lastLocation == null) {
                Realstep.requestLocate(
                    getContextResolved(),
                    object : LocateResultReceiver() {
                        override fun onSuccess(location: Location?) {
                            // The base receiver's onSuccess is still called before the result is
                            // passed on.
                            super.onSuccess(location)
                            if (location != null) {
                                onSuccess?.invoke(location)
                            } else {
                                onFailed?.invoke()
                            }
                        }

                        override fun onFailure() {
                            super.onFailure()
                            onFailed?.invoke()
                        }
                    }
                )
            } else {
                onSuccess?.invoke(lastLocation)
            }
        }
    }

    /**
     * Builds the comma-separated id list sent to the API from the checked TagItems. Example:
     * checked tags with ids 3 and 7 give "3,7". It returns null when tags is empty or no tag is
     * checked, and then the request carries no tag filter.
     */
    private fun buildTagQuery(): String? {
        var tagsStr: String? = null
        if (tags.size > 0) {
            val list = tags
                .filterIsInstance<ShopListFilterDialog.Adapter.FilterItem.TagItem>()
                .filter { it.tag.isChecked }
                .map { it.tag.id }
                .toList()
            // An empty selection sends null, not an empty string, so the server is not asked to
            // filter by nothing.
            if (list.isNotEmpty() && (list.size != tags.size)) {
                tagsStr = list.joinToString(",")
            }
        }
        return tagsStr
    }

    /**
     * Must run after setupViews, because both listeners look up views through requireView.
     */
    private fun setupListeners() {
        // A new dialog is built from the current tags and openOnly only when none is showing, so
        // repeated taps do not stack dialogs.
        requireView().findViewById<View>(ViewIds.imageView_filter).setOnClickListener { view ->
            if (filterDialog == null || filterDialog?.isShowing != true) {
                filterDialog = ShopListFilterDialog(
                    getContextResolved(),
                    tags,
                    filterListener,
                    openOnly
                )
                filterDialog?.show()

                // The analytics event is sent only when a dialog is actually opened.
                AnalyticsTracker.getInstance(view.context).track("내주변추천_업종필터")
            }
        }
        requireView().findViewById<View>(ViewIds.swipeRefreshLayout)
            .let { it as SwipeRefreshLayout }
            .setOnRefreshListener {
                // A pull-to-refresh reloads the first page with the current tag filter.
                fetchShops()
            }
    }

    /**
     * Starts in INITIAL so the shimmer placeholder is visible before any data arrives. It then
     * attaches the real and placeholder adapters to their RecyclerViews.
     */
    private fun setupViews() {
        showLayout(Layout.INITIAL)
        TooltipCompat.setTooltipText(
            requireView().findViewById<View>(ViewIds.imageView_filter) as ImageView,
            "업종필터"
        )
        requireView().findViewById<View>(ViewIds.recyclerView).let { it as RecyclerView }
            .apply {
                adapter = this@ShopListFragment.adapter
                layoutManager = LinearLayoutManager(getContextResolved(), LinearLayoutManager.VERTICAL, false)
            }
        requireView().findViewById<View>(ViewIds.recyclerView_shimmer).let { it as RecyclerView }
            .apply {
                layoutManager = LinearLayoutManager(getContextResolved(), LinearLayoutManager.VERTICAL, false)
                adapter = this@ShopListFragment.shimmerAdapter
            }
    }


    /**
     * Hides every state view, stops any running shimmer, then shows only the view for the
     * requested state and records it in currentLayout. All state changes go through here so that
     * two layouts are never visible at once. It is called from Rx callbacks and EventBus callbacks
     * as well as from setup.
     */
    fun showLayout(value: Layout) {
        try {
            // Each cache is filled only once its layout exists, which means after its stub has
            // been inflated. Until then the lookup keeps returning null and is repeated on every
            // call.
            if (this.emptyNearShopView == null) {
                this.emptyNearShopView = this.view?.findViewById(R.id.layoutEmptyNearShop)
            }
            if (this.connectionProblemView == null) {
                this.connectionProblemView = this.view?.findViewById(R.id.layout_connection_problem)
            }
        } catch (e: NullPointerException) {
            e.printStackTrace()
        }

        arrayOf(
            this.view?.findViewById<RecyclerView>(ViewIds.recyclerView),
            this.emptyNearShopView,
            this.connectionProblemView,
            this.view?.findViewById<ShimmerFrameLayout>(ViewIds.layout_shimmer)
        ).forEach {
            // Hiding all four first lets each branch below show just one view without tracking
            // what was visible before.
            it?.visibility = View.GONE
        }
        view?.findViewById<ShimmerFrameLayout>(ViewIds.layout_shimmer)
            .takeIf { it != null && it.isShimmerStarted }
            ?.stopShimmer()

        when (value) {
            Layout.LIST -> {
                requireView().findViewById<RecyclerView>(ViewIds.recyclerView).visibility = View.VISIBLE
                setRefreshing(false)
            }
            // Both loading states scroll the placeholder list back to its top and rebind it, so
            // each load starts with freshly randomized placeholder rows.
            Layout.INITIAL,
            Layout.LOADING_NETWORK -> {
                try {
                    view?.findViewById<RecyclerView>(ViewIds.recyclerView_shimmer)?.apply {
                        scrollToPosition(0)
                        adapter?.notifyDataSetChanged()
                    }
                    requireView().findViewById<ShimmerFrameLayout>(ViewIds.layout_shimmer).apply {
                        startShimmer()
                        visibility = View.VISIBLE
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            // The first time this state is needed its ViewStub is inflated and made visible. After
            // the cache above holds the inflated view, only its visibility is toggled.
            Layout.ERROR_NO_NEAR_SHOP -> {
                if (emptyNearShopView == null) {
                    requireView().findViewById<ViewStub>(ViewIds.viewStubEmptyNearShop)
                        .inflate()
                        .apply { visibility = View.VISIBLE }
                } else {
                    emptyNearShopView?.visibility = View.VISIBLE
                }
                setRefreshing(false)
            }
            Layout.ERROR_NETWORK -> {
                // The retry button is wired only when the stub is first inflated. It reloads the
                // first page with the current filter.
                if (connectionProblemView == null) {
                    requireView().findViewById<ViewStub>(ViewIds.viewStub_connection_problem)
                        .inflate()
                        .apply {
                            findViewById<View>(R.id.container_button)?.setOnClickListener {
                                fetchShops()
                            }
                            visibility = View.VISIBLE
                        }
                } else {
                    connectionProblemView?.visibility = View.VISIBLE
                }
                setRefreshing(false)
            }
        }
        currentLayout = value
    }

    /**
     * Writes the spinner state only when it differs from the current one. Exceptions are
     * swallowed, for example when requireView throws because the view is gone.
     */
    private fun setRefreshing(value: Boolean) {
        try {
            requireView().findViewById<SwipeRefreshLayout>(ViewIds.swipeRefreshLayout).apply {
                if (isRefreshing != value) {
                    isRefreshing = value
                }
            }
        } catch (e: Exception) {

        }
    }

    /**
     * Listens on EventBus channel 1012 for a first page of advertisements delivered from
     * elsewhere. The payload is cast to AdvertisementWrapper. An empty result shows the
     * no-nearby-shop layout, and a non-empty one fills the list as a fresh first page.
     */
    private fun subscribeAdvertisements() {
        EventBus.subscribe(
            1012,
            this
        ) { result ->
            Log.d("jdoe", "[DATA FLOW] Subscribe callback")
            Log.d("jdoe", "[DATA FLOW] Subscribe Unregister callback")
            // A payload of any other type on this channel would throw here.
            val advWrapper = result as AdvertisementWrapper
            val advList = advWrapper.advList
            Log.d(
                "jdoe",
                "[DATA FLOW] Subscribe result count: " + advList.size
            )
            if (advList.isEmpty()) {
                Log.w("jdoe", "[DATA FLOW] Subscribe result empty")
                AnalyticsTracker.getInstance(FlierApplication.instance)
                    .track("내주변추천_장소없음")
                showLayout(Layout.ERROR_NO_NEAR_SHOP)
            } else {
                addAdvertisements(0, advWrapper)
                showLayout(Layout.LIST)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_main_shop_list, container, false)
            ?: super.onCreateView(inflater, container, savedInstanceState)
    }

    /**
     * The EventBus registration is removed together with the view, so callbacks never reach a
     * destroyed view. It is registered again in onViewCreated.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.unregister(this)
    }

    /**
     * Order matters: views and listeners must exist before the subscription, because a broadcast
     * may call showLayout and addAdvertisements right away.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
        setupListeners()
        subscribeAdvertisements()
    }

    /**
     * This runs before categories and shops are ever fetched. The first time the fragment becomes
     * visible, changeCount is 0, so it loads categories and loads shops unless a broadcast already
     * filled the list. Later visibility changes only increase the counter.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            if (this.changeCount <= 0) {
                this.fetchCategories()
                if (currentLayout != Layout.LIST) {
                    fetchShops()
                }
            }
            this.changeCount++
        }
    }

    /**
     * Merges a response into advertisements. A minDistance above 0 appends a page: at the end it
     * shows a toast and drops the load-more row, otherwise it appends the filtered ads and a new
     * trailing null. A minDistance of 0 replaces the list. Each branch keeps the rule that the
     * list ends with one null load-more row while more pages may follow.
     */
    fun addAdvertisements(minDistance: Int, advWrapper: AdvertisementWrapper) {
        // Removes the trailing null row and notifies its old position. Example: with 5 entries,
        // the null at index 4 is removed and index 4 is reported.
        val removeLoadMore = {
            if (advertisements.last() == null) {
                val index = advertisements.size
                advertisements.remove(advertisements.last())
                adapter.notifyItemRemoved(index - 1)
            }
        }
        if (minDistance > 0) {
            if (advWrapper.isEnd) {
                ToastUtils.showToast(
                    getContextResolved(),
                    "더 이상 추천 장소가 없습니다",
                    Toast.LENGTH_SHORT
                )
                removeLoadMore()
            } else {
                // The next page starts where this response ended.
                requestMaxDistance = advWrapper.maxDistance
                removeLoadMore()
                // Only the newly added range is reported, so rows already on screen are not
                // rebound. Example: 4 rows remain after removing the load-more row, 3 ads plus a
                // new null are added, and the range is start 4, count 4.
                val start = advertisements.size
                advertisements.addAll(advWrapper.advList.filter { it.isOpen || !openOnly })
                advertisements.add(null)
                adapter.notifyItemRangeInserted(start, advertisements.size - start)
            }
        } else {
            // A first page whose maxDistance is not the initial 700 makes the
            // textView_default_shop_empty message visible; any other first page hides it.
            requireView().findViewById<TextView>(ViewIds.textView_default_shop_empty).visibility =
                if (advWrapper.minDistance == 0 && advWrapper.maxDistance != 700) View.VISIBLE else View.GONE

            requestMaxDistance = advWrapper.maxDistance
            advertisements.clear()
            advertisements.addAll(advWrapper.advList.filter { it.isOpen || !openOnly })
            advertisements.add(null)
            adapter.notifyDataSetChanged()
            // A full replace replays the RecyclerView's layout animation for the new rows.
            requireView().findViewById<RecyclerView>(ViewIds.recyclerView).scheduleLayoutAnimation()
        }
    }

    /**
     * Placeholder adapter shown under the shimmer. It reports Int.MAX_VALUE items so the
     * placeholder list never runs out, whatever the screen height.
     */
    private class ShimmerAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun getItemCount(): Int {
            return Int.MAX_VALUE
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (holder is ShimmerViewHolder) {
                // Random text of random length gives each placeholder row a different width of
                // bars: a name of 5 to 20 chars from the code range 'A' to 'z' (which also
                // includes the few ASCII symbols between 'Z' and 'a'), 3 to 5 digits for gold, 5
                // to 15 chars for keywords and 4 to 9 for the category.
                holder.textViewName.text = CharArray(Random.nextInt(5, 21)) {
                    (Random.nextInt('A'.toInt(), 'z'.toInt() + 1)).toChar()
                }.joinToString(separator = "")
                holder.textViewGold.text = CharArray(Random.nextInt(3, 6)) {
                    (Random.nextInt('0'.toInt(), '9'.toInt() + 1)).toChar()
                }.joinToString(separator = "")
                holder.textViewKeywords.text = CharArray(Random.nextInt(5, 16)) {
                    (Random.nextInt('A'.toInt(), 'z'.toInt() + 1)).toChar()
                }.joinToString(separator = "")
                holder.textViewCategory.text = CharArray(Random.nextInt(4, 10)) {
                    (Random.nextInt('A'.toInt(), 'z'.toInt() + 1)).toChar()
                }.joinToString(separator = "")
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.row_shop_shimmer, parent, false)
            return ShimmerViewHolder(view)
        }

        class ShimmerViewHolder(view: View) : RecyclerView.ViewHolder(view) {

            val textViewName: TextView by lazy { view.findViewById(R.id.textView_name) }
            val textViewGold: TextView by lazy { view.findViewById(R.id.textView_gold) }
            val textViewKeywords: TextView by lazy { view.findViewById(R.id.textView_keywords) }
            val textViewCategory: TextView by lazy { view.findViewById(R.id.textView_category) }

        }

    }

    /**
     * Renders the advertisements list. A null entry becomes the load-more row and any other entry
     * becomes a shop row. As an inner class it reads and changes the fragment's state directly,
     * including triggering fetchShops.
     */
    private inner class ShopAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        private val itemViewType: Int = 1
        /**
         * The two view-type ids only need to differ. getItemViewType returns nothing else, so the
         * EmptyViewHolder branch in onCreateViewHolder is not reached.
         */
        private val loadMoreViewType: Int = -1

        override fun getItemCount(): Int {
            return advertisements.size
        }

        override fun getItemViewType(position: Int): Int {
            return if (advertisements[position] == null) loadMoreViewType else itemViewType
        }

        /**
         * Rebinds every field on each bind, because RecyclerView reuses holders across rows. Any
         * visibility or text set in one branch is also reset in the other.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            holder
                .takeIf { it is ShopViewHolder }
                ?.let { it as ShopViewHolder }
                ?.let { shopViewHolder ->
                    shopViewHolder.indicatorAbove.visibility = View.GONE
                    shopViewHolder.indicatorBelow.visibility = View.VISIBLE
                    advertisements[position]
                        ?.let { advertisementModel ->
                            shopViewHolder.rootView.tag = advertisementModel.id
                            // The keyword bar and text are shown only when the list has at least
                            // one keyword.
                            if (advertisementModel.keywords == null || advertisementModel.keywords!!.isEmpty()) {
                                shopViewHolder.keywordBar.visibility = View.GONE
                                shopViewHolder.tvKeywords.visibility = View.GONE
                            } else {
                                shopViewHolder.keywordBar.visibility = View.VISIBLE
                                shopViewHolder.tvKeywords.visibility = View.VISIBLE
                                // Each keyword is prefixed with " · ", then the first two chars
                                // are dropped. Example: keywords a and b build " · a · b", which
                                // becomes " a · b".
                                StringBuilder()
                                    .also {
                                        for (i in advertisementModel.keywords!!.indices) {
                                            it.append(" · " + advertisementModel.keywords!![i])
                                        }
                                    }
                                    .let {
                                        it.substring(2, it.toString().length)
                                    }
                                    .also {
                                        shopViewHolder.tvKeywords.text = it
                                    }
                            }
                            shopViewHolder.textViewName.text = advertisementModel.shopName
                            shopViewHolder.textViewCategory.text = advertisementModel.category
                            shopViewHolder.textViewGold.text = AppUtils.cntFormat.format(advertisementModel.point)
                            // The gold icon is chosen here by point (gold at 1000 or more,
                            // otherwise silver). Only the hot-gold branch below replaces it.
                            shopViewHolder.imageViewGold.setImageResource(
                                if (advertisementModel.point >= 1000) R.drawable.ic_gold_24dp else R.drawable.ic_gold_silver_24dp
                            )
                            // A closed shop gets a badge at the end of its name, and an open shop
                            // gets none, which also clears any badge left by a reused holder.
                            shopViewHolder.textViewName.setCompoundDrawablesWithIntrinsicBounds(
                                null,
                                null,
                                advertisementModel.isOpen.let {
                                    if (it) null else AppUtils.getDrawableCompat(
                                        getContextResolved(),
                                        R.drawable.ic_shop_close_badge
                                    )
                                },
                                null
                            )
                            // Only a name that is cut off by ellipsis gets a long-press tooltip
                            // with the full name. A reused holder keeps any tooltip set for an
                            // earlier row.
                            if (shopViewHolder.textViewName.let { TextViewHelper.isEllipsize(it) }) {
                                shopViewHolder.layoutContent.isLongClickable = true

                                TooltipCompat.setTooltipText(
                                    shopViewHolder.layoutContent,
                                    advertisementModel.shopName
                                )
                            }
                            // When gold can be mined right now, the hot-gold icon replaces the
                            // gold icon and remainTimeMessage is shown as-is in the countdown
                            // text, with the three-part time group hidden.
                            if (advertisementModel.isMiningAvailableNow) {
                                shopViewHolder.imageViewGold.setImageDrawable(
                                    AppUtils.getDrawableCompat(
                                        getContextResolved(),
                                        R.drawable.ic_gold_hot_gold
                                    )
                                )
                                shopViewHolder.imageViewGold.visibility = View.VISIBLE
                                shopViewHolder.textViewGold.visibility = View.VISIBLE
                                shopViewHolder.groupHotGoldTime.visibility = View.GONE
                                shopViewHolder.textViewTimeRemainingUntilHotGoldEventEnd.text =
                                            advertisementModel.remainTimeMessage
                                shopViewHolder.textViewTimeRemainingUntilHotGoldEventEnd.visibility = View.VISIBLE
                            } else {
                                // At 50 points or fewer, the gold icon and amount are made
                                // invisible rather than gone, so the row keeps its layout.
                                if (advertisementModel.point <= 50) {
                                    shopViewHolder.imageViewGold.visibility = View.INVISIBLE
                                    shopViewHolder.textViewGold.visibility = View.INVISIBLE
                                } else {
                                    shopViewHolder.textViewGold.visibility = View.VISIBLE
                                    shopViewHolder.imageViewGold.visibility = View.VISIBLE
                                }
                                // Outside the hot-gold window remainTimeMessage is read as
                                // "amount|label|time". Example: "1500|x|y" shows "1,500", "x" and
                                // "y". With fewer than 3 parts the group is hidden.
                                val remainTimeMessage = advertisementModel.remainTimeMessage.split('|')
                                if (remainTimeMessage.count() >= 3) {
                                    shopViewHolder.textViewHotGoldTimeGold.text = try {
                                        // If the amount is not an integer, the raw first part is
                                        // shown instead of the formatted number.
                                        String.format("%,d", remainTimeMessage[0].toInt())
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                        remainTimeMessage[0]
                                    }
                                    shopViewHolder.textViewHotGoldTimeLabel.text = remainTimeMessage[1]
                                    shopViewHolder.textViewHotGoldTime.text = remainTimeMessage[2]
                                    shopViewHolder.groupHotGoldTime.visibility = View.VISIBLE
                                } else {

                                    shopViewHolder.groupHotGoldTime.visibility = View.GONE
                                }
                                shopViewHolder.textViewTimeRemainingUntilHotGoldEventEnd.visibility = View.GONE
                            }
                        }
                }
                ?: holder.takeIf { it is LoadMoreViewHolder }?.let { it as LoadMoreViewHolder }?.also { loadMoreViewHolder ->
                    AnalyticsTracker.getInstance(FlierApplication.instance)
                        .track("내주변추천_목록더보기")
                    // Resets the row to its idle state (text visible, spinner hidden) because the
                    // holder may come back from an earlier load.
                    loadMoreViewHolder.textViewLoadMore.visibility = View.VISIBLE
                    loadMoreViewHolder.progressBar.apply {
                        isIndeterminate = false
                        visibility = View.GONE
                    }
                    // A tap swaps the text for a spinner and requests the next page from
                    // requestMaxDistance. addAdvertisements later removes this row and adds a new
                    // one if more pages remain.
                    loadMoreViewHolder.textViewLoadMore.setOnClickListener {
                        loadMoreViewHolder.textViewLoadMore.visibility = View.GONE
                        loadMoreViewHolder.progressBar.apply {
                            isIndeterminate = true
                            visibility = View.VISIBLE
                        }
                        fetchShops(requestMaxDistance)
                    }
                }
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): RecyclerView.ViewHolder {
            // The types match the two values getItemViewType returns: 1 inflates a shop row and -1
            // a load-more row.
            when (viewType) {
                itemViewType -> {
                    val view = LayoutInflater.from(parent.context)
                        .inflate(R.layout.row_shop, parent, false)
                    return ShopViewHolder(view)
                }
                loadMoreViewType -> {
                    val view = LayoutInflater.from(parent.context)
                        .inflate(R.layout.row_shop_load_more, parent, false)
                    return LoadMoreViewHolder(view)
                }
                else -> {
                    val view = View(parent.context)
                    return EmptyViewHolder(view)
                }
            }
        }

        // View Holders
        private inner class ShopViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView),
            View.OnClickListener {
            /**
             * The non-null assertions make the holder fail as soon as it is built if row_shop
             * lacks any of these ids. The hot-gold views below are looked up lazily, on first use.
             */
            val layoutContent: View = rootView.findViewById<View>(R.id.layout_content)!!
            val textViewName: TextView = rootView.findViewById<TextView>(R.id.textView_name)!!
            val textViewCategory: TextView = rootView.findViewById<TextView>(R.id.textView_category)!!
            val textViewGold: TextView = rootView.findViewById<TextView>(R.id.textView_gold)!!
            val tvKeywords: TextView = rootView.findViewById<TextView>(R.id.tv_keywords)!!
            val imageViewGold: ImageView = rootView.findViewById<ImageView>(R.id.imageView_gold)!!
            val groupRemainMiningCountLow: View = rootView.findViewById<View>(R.id.group_remain_mining_count_low)!!
            val keywordBar: View = rootView.findViewById<View>(R.id.keyword_bar)!!
            val indicatorAbove: View = rootView.findViewById<View>(R.id.indicator_above)!!
            val indicatorBelow: View = rootView.findViewById<View>(R.id.indicator_below)!!
            val groupHotGoldTime by lazy { rootView.findViewById<View>(R.id.group_hot_gold_time) }
            val textViewHotGoldTimeGold by lazy { rootView.findViewById<TextView>(R.id.textView_hot_gold_time_gold) }
            val textViewHotGoldTimeLabel by lazy { rootView.findViewById<TextView>(R.id.textView_hot_gold_time_label) }
            val textViewHotGoldTime by lazy { rootView.findViewById<TextView>(R.id.textView_hot_gold_time) }
            val textViewTimeRemainingUntilHotGoldEventEnd
                    by lazy { rootView.findViewById<TextView>(R.id.textView_time_remaining_until_hot_gold_event_end) }

            /**
             * Only the content area opens the detail screen, not the whole row.
             */
            init {
                layoutContent.setOnClickListener(this)
            }

            /**
             * The current adapter position selects the advertisement. A null entry (the load-more
             * row) does nothing. It starts ShopDetailActivity with the ad's id under
             * advertisementId and with FLAG_ACTIVITY_CLEAR_TOP.
             */
            override fun onClick(v: View?) {
                advertisements.getOrNull(this@ShopViewHolder.adapterPosition)
                    ?.let {
                        val intent = Intent(getApplicationContext(), ShopDetailActivity::class.java)
                        intent.putExtra("advertisementId", it.id)
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        startActivity(intent)
                    }
            }
        }

        private inner class LoadMoreViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val textViewLoadMore: TextView by lazy { view.findViewById<TextView>(R.id.textView_more_distance) }
            val progressBar: ProgressBar by lazy { view.findViewById<ProgressBar>(R.id.progressBar) }
        }

        private inner class EmptyViewHolder(view: View) : RecyclerView.ViewHolder(view)
    }

    /**
     * The states showLayout can display: INITIAL and LOADING_NETWORK both show the shimmer, LIST
     * shows the shops, and the two ERROR states show their stub layouts.
     */
    enum class Layout {
        INITIAL,
        LIST,
        LOADING_NETWORK,
        ERROR_NO_NEAR_SHOP,
        ERROR_NETWORK
    }

    companion object

}
