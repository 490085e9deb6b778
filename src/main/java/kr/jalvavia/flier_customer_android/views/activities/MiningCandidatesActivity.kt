/*
 * Shows the places the user can pick to start mining, based on a Wi-Fi scan near the device.
 * startLoading shows a shimmer placeholder, fetches the abusing status into abusingResult, starts
 * a Wi-Fi scan (onCreate subscribes once to the event bus). When that event fires, the stored WifiData rows,
 * the device UUID and, if known, the last location are posted to getAvailableMiningList. The
 * answer is shown no sooner than five seconds after the request, either as the candidates list or
 * as the non-candidates screen. Row taps set candidates[i].isChecked and selectedPosition. The
 * next button's handler reads those fields and abusingResult to choose a dialog or to open
 * MiningCaptureActivity. Both result layouts come from ViewStubs that are inflated on first use
 * and then kept in fields.
 */
package kr.jalvavia.flier_customer_android.views.activities

import android.Manifest
import android.annotation.SuppressLint
import android.app.ProgressDialog
import android.content.Intent
import android.content.IntentSender
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.Paint
import android.location.Location
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Parcelable
import android.text.Html
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.common.api.ResultCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResult
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.realm.Realm

import kr.jalvavia.flier_customer_android.FlierApplication
import kr.jalvavia.flier_customer_android.R
import kr.jalvavia.flier_customer_android.ViewIds
import kr.jalvavia.flier_customer_android.api.ApiManager
import kr.jalvavia.flier_customer_android.models.AbusingResult
import kr.jalvavia.flier_customer_android.models.StayingModel
import kr.jalvavia.flier_customer_android.models.WifiData
import kr.jalvavia.flier_customer_android.store.MiningStore
import kr.jalvavia.flier_customer_android.utils.AnalyticsTracker
import kr.jalvavia.flier_customer_android.utils.AppPreferences
import kr.jalvavia.flier_customer_android.utils.EventBus
import kr.jalvavia.flier_customer_android.utils.LocationProvider
import kr.jalvavia.flier_customer_android.utils.WifiScanManager
import kr.jalvavia.flier_customer_android.views.dialog.CommonDialog
import kr.jalvavia.flier_customer_android.views.dialog.NoticeDialog

import retrofit2.HttpException

/**
 * Acts as its own GoogleApiClient listener: a connection leads to the permission check and then to
 * startLocationUpdates, and a failed connection also calls startLocationUpdates.
 */
class MiningCandidatesActivity : BaseActivity(), GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * The three screen states that showLayout switches between; only one of them is visible at a
     * time.
     */
    private enum class Layout { LOADING_SHIMMER, CANDIDATES, NON_CANDIDATES }

    /**
     * startLocationUpdates does nothing while this is null or not connected.
     */
    private var googleApiClient: GoogleApiClient? = null

    /**
     * Written only by startLocationUpdates; the request body takes its coordinates from
     * LocationProvider, not from this field.
     */
    private var myLocation: Location? = null

    /**
     * Stays null until checkAbusing2 gets a response. The next-button handler and the guide dialog
     * read isBlocked and isMultiAccount from it.
     */
    private var abusingResult: AbusingResult? = null

    /**
     * Root views of the inflated ViewStubs; null until their state is first shown. showLayout
     * hides both before it shows one.
     */
    private var candidatesLayout: View? = null
    private var nonCandidatesLayout: View? = null

    /**
     * Assigned only when the candidates stub is inflated, so other code checks isInitialized
     * before it reads this.
     */
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    /**
     * Holds the last "not minable" dialog, so a repeated tap dismisses the old one before it
     * builds a new one.
     */
    private var blockedDialog: CommonDialog? = null
    private val noticeDialog: NoticeDialog by lazy {
        NoticeDialog(this)
    }

    private val shimmerLayout: ShimmerFrameLayout by lazy {
        findViewById(ViewIds.layout_shimmer)
    }

    /**
     * Shown for MAX_MINING_COUNT_REACH_ERROR. It can't be cancelled; its close button is the only
     * way out, and that also finishes the activity.
     */
    private val countReachDialog: CommonDialog by lazy {
        CommonDialog().newInstance(R.layout.dialog_count_reach_error, true).apply {
            isCancelable = false
            setOnDialogCallBack(countReachCallBack)
        }
    }

    /**
     * The click listener reads countReachDialog only when clicked, so building countReachDialog
     * (which asks for this callback) doesn't recurse between the two lazy values.
     */
    private val countReachCallBack: CommonDialog.CallBack by lazy {
        object : CommonDialog.CallBack {
            override fun onDialogCreated(view: View?) {
                view?.findViewById<View>(R.id.mining_count_error_close)
                    ?.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(clickedView: View?) {
                            countReachDialog.dismiss()
                            this@MiningCandidatesActivity.finish()
                        }
                    })
            }

            /**
             * Nothing to do on cancel, since countReachDialog is not cancelable.
             */
            override fun onDialogCancel(dialogView: View?) {
                // do nothing
            }
        }
    }

    /**
     * A spinner that can't be cancelled and is created on first use; toggleProgressDialog shows
     * and hides it.
     */
    private val progressDialog: ProgressDialog by lazy {
        ProgressDialog(this).apply {
            setCancelable(false)
            isIndeterminate = true
            setTitle("잠시만 기다려주세요")
            setMessage("로딩중...")
        }
    }

    /**
     * Shown for ALREADY_IN_MINING. Its button only dismisses the dialog, so the user stays on this
     * screen.
     */
    private val alreadyMiningDialog : CommonDialog by lazy {
        CommonDialog().newInstance(R.layout.dialog_already_in_mining, true).apply {
            isCancelable = false
            setOnDialogCallBack(alreadyMiningCallBack)
        }
    }

    private val alreadyMiningCallBack : CommonDialog.CallBack by lazy {
        object : CommonDialog.CallBack {
            override fun onDialogCreated(view: View?) {
                view?.findViewById<View>(R.id.layout_positive_button_wrapper)
                    ?.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(clickedView: View?) {
                            alreadyMiningDialog.dismiss()
                        }
                    })
            }

            override fun onDialogCancel(view: View?) {
            }
        }
    }

    /**
     * The content view must be set before startLoading, because every step of startLoading looks
     * views up by id.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mining_candidates)
        subscribeWifiDataEvent()
        startLoading()
    }

    /**
     * Calls hideSystemUI again each time the window gets focus back, for example after a dialog
     * closes.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        hideSystemUI()
    }

    /**
     * Back goes through supportFinishAfterTransition, like the on-screen back button, so it also
     * reaches the finish() override below.
     */
    override fun onBackPressed() {
        supportFinishAfterTransition()
    }

    /**
     * Goes straight to startLocationUpdates when fine location is already granted; otherwise it
     * asks for it with request code 2.
     */
    private fun requestLocationPermission() {
        val fineLocation = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
        val permissions = arrayListOf<String>()
        if (fineLocation != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.ACCESS_FINE_LOCATION)
            if (permissions.isNotEmpty()) {
                ActivityCompat.requestPermissions(this, permissions.toTypedArray(), 2)
            }
        } else {
            startLocationUpdates()
        }
    }

    /**
     * The abusing check and the Wi-Fi scan run in parallel. The flow then continues only through
     * the handler that subscribeWifiDataEvent registers. This is also run again from the
     * non-candidates refresh button.
     */
    private fun startLoading() {
        showLayout(Layout.LOADING_SHIMMER)
        checkAbusing2()
        setupBottomGuide()
        setupBackButton()
        startWifiScan()

        shimmerLayout.apply {
            startShimmer()
            visibility = View.VISIBLE
        }
    }

    private fun setupBackButton() {
        findViewById<AppCompatImageButton>(ViewIds.image_button_back)
            .setOnClickListener { supportFinishAfterTransition() }
    }

    /**
     * A TextView needs the selected state for marquee scrolling to run, so this turns it on once
     * at start.
     */
    private fun setupBottomGuide() {
        findViewById<TextView>(ViewIds.candidates_bottom_guide).isSelected = true
    }

    /**
     * Only swaps the background drawable; the button stays clickable, and its click handler
     * rejects an empty selection itself with a toast.
     */
    private fun setNextButtonEnabled(value: Boolean) {
        findViewById<Button>(ViewIds.mining_next_btn)
            .setBackgroundResource(
                if (value) R.drawable.rectangle_big_round_enable_bg
                else R.drawable.rectangle_big_round_disable_bg
            )
    }

    /**
     * subscribeOn moves the request to the io scheduler and observeOn brings the result back to
     * the main thread. On failure the error is only logged and abusingResult keeps its old value.
     */
    @SuppressLint("CheckResult")
    private fun checkAbusing2() {
        ApiManager.apiService.checkAbusing()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({
                abusingResult = it
            }, {
                Log.e("TransactionManager", "getMe Exception : ${it.localizedMessage}")
                it.printStackTrace()
            })
    }

    /**
     * Replaced as a whole by showCandidates. The isChecked flags on its items hold the selection
     * that binding and updateNextButtonState read.
     */
    private var candidates: MutableList<StayingModel> = ArrayList()
    /**
     * -1 means no row is selected. Otherwise it is an index into candidates, and it is sent as the
     * "miningPosition" extra.
     */
    internal var selectedPosition = -1

    /**
     * A single-choice list: at most one item has isChecked set, and that item's index is kept in
     * selectedPosition. Its properties are read when it is built. In showCandidates the new
     * LinearLayoutManager is attached before the adapter is created, so these fields see that
     * manager.
     */
    inner class CandidatesAdapter : RecyclerView.Adapter<CandidatesAdapter.CandidateViewHolder>() {

        var hasSelection : Boolean = false
        val recyclerView = findViewById<RecyclerView>(ViewIds.mining_candidates_recycler_view)
        val layoutManager = recyclerView.layoutManager
        /**
         * Taken when the adapter is built and again just before a selection change re-binds the
         * old row, so restoring it keeps the list at its current scroll state.
         */
        private var savedScrollState: Parcelable? = layoutManager?.onSaveInstanceState()

        override fun getItemCount(): Int = candidates.size

        /**
         * The row's look comes from isChecked, so recycled or re-bound rows always match the
         * model. An unchecked row has white text and a hidden icon; a checked row has yellow text
         * and a visible icon.
         */
        @SuppressLint("SetTextI18n")
        override fun onBindViewHolder(holder: CandidateViewHolder, position: Int) {
            holder.miningShop!!.text = candidates[position].shop_name

            if (!candidates[position].isChecked) {
                holder.selectedIcon!!.visibility = View.INVISIBLE
                holder.miningShop.setTextColor(Color.parseColor(("#FFFFFF")))

            } else {
                holder.selectedIcon!!.visibility = View.VISIBLE
                holder.miningShop.setTextColor(Color.parseColor("#FED829"))
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CandidateViewHolder {
            val context = parent.context
            val inflater = LayoutInflater.from(context)
            val candidatesListView =
                inflater.inflate(R.layout.candidates_recycler_items, parent, false)
            return CandidateViewHolder(candidatesListView)
        }

        /**
         * The lookups are nullable casts, but init and onClick use !!. The item layout must
         * therefore contain ll_container, mining_shop and selected_icon.
         */
        inner class CandidateViewHolder(view: View) : RecyclerView.ViewHolder(view),
            View.OnClickListener {
            val llContainer: LinearLayout? = view.findViewById<View>(R.id.ll_container) as? LinearLayout
            val miningShop: TextView? = view.findViewById<View>(R.id.mining_shop) as? TextView
            val selectedIcon: ImageView? = view.findViewById<View>(R.id.selected_icon) as? ImageView

            init {
                llContainer!!.setOnClickListener(this)
            }

            /**
             * Tapping the selected row clears it. Tapping another row moves the selection.
             * Example: row 0 is selected and row 3 is tapped, so candidates[0].isChecked becomes
             * false and row 0 re-binds as white, row 3 is painted yellow directly, and
             * selectedPosition becomes 3.
             */
            override fun onClick(view: View?) {

                if (adapterPosition != RecyclerView.NO_POSITION && adapterPosition == selectedPosition) {
                    selectedIcon!!.visibility = View.INVISIBLE
                    miningShop!!.setTextColor(Color.parseColor("#FFFFFF"))
                    hasSelection = false
                    candidates[adapterPosition].isChecked = false
                    selectedPosition = -1

                } else {
                    if (hasSelection) {
                        savedScrollState = recyclerView.layoutManager?.onSaveInstanceState()
                        // notifyItemChanged only schedules a re-bind. That re-bind runs later and
                        // sees the isChecked=false set two lines below, so the order here doesn't
                        // matter.
                        recyclerView.adapter?.notifyItemChanged(selectedPosition)
                        recyclerView.layoutManager?.onRestoreInstanceState(savedScrollState)
                        candidates[selectedPosition].isChecked = false
                    }
                    // The tapped row is painted here, without a notify call; its model flag is set
                    // to match so a later bind keeps it yellow.
                    selectedIcon!!.visibility = View.VISIBLE
                    miningShop!!.setTextColor(Color.parseColor("#FED829"))
                    hasSelection = true
                    candidates[adapterPosition].isChecked = true
                    selectedPosition = adapterPosition
                }

                // The next button gets its listener only here, so it has no click action from this
                // class until a row has been tapped. It is set again on every tap.
                updateNextButtonState()
                findViewById<Button>(ViewIds.mining_next_btn).setOnClickListener {

                    // Taps are ignored while pull-to-refresh is running.
                    if (::swipeRefreshLayout.isInitialized && swipeRefreshLayout.isRefreshing) {
                        return@setOnClickListener
                    }

                    // Both the model flags and the adapter's hasSelection must report a selection
                    // before going on.
                    val noSelection = !candidates.any { it.isChecked }
                    if (noSelection.not() && hasSelection) {
                        // Blocked users stop here. The "abusing" and "multi_account" reasons each
                        // open their own dialog; any other reason opens nothing but still stops
                        // the flow.
                        if (abusingResult?.isBlocked == true) {
                            if (abusingResult?.blockReason == "abusing") {
                                showAbusingDialog()
                            } else if (abusingResult?.blockReason == "multi_account") {
                                showMultiAccountDialog()
                            }
                            return@setOnClickListener
                        }

                        // A place the server marks as not minable opens a dialog whose title is
                        // the server's HTML message for that place, and mining does not start.
                        if (!candidates[selectedPosition].isMinable) {
                            blockedDialog?.dismiss()

                            blockedDialog = CommonDialog().newInstance(
                                R.layout.dialog_mining_blocked,
                                true
                            ).also { dialog ->
                                dialog.isCancelable = true
                                dialog.setOnDialogCallBack(object : CommonDialog.CallBack {
                                    override fun onDialogCreated(view: View?) {
                                        view?.let { v ->
                                            v.findViewById<TextView?>(R.id.textView_title)
                                                ?.let { tv ->
                                                    val htmlContent =
                                                        candidates[selectedPosition].notMinableMessage
                                                    // The two-argument fromHtml with
                                                    // FROM_HTML_MODE_COMPACT exists from API 24 (N);
                                                    // older devices use the one-argument form.
                                                    tv.text = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                                        Html.fromHtml(htmlContent, Html.FROM_HTML_MODE_COMPACT)
                                                    } else {
                                                        Html.fromHtml(htmlContent)
                                                    }
                                                }
                                        }

                                        view?.findViewById<View?>(R.id.button_ok)?.setOnClickListener {
                                            dialog.dismiss()
                                        }
                                    }

                                    override fun onDialogCancel(view: View?) {
                                    }
                                })

                                dialog.showSafely(
                                    this@MiningCandidatesActivity,
                                    "Mining blocked"
                                )
                            }

                            return@setOnClickListener
                        }

                        // 다중계정 가이드 팝업 활성화 시
                        if (abusingResult?.isMultiAccount == true) {
                            showGuideDialog(MULTI_ACCOUNT_GUIDE_POPUP_URL, true)
                            return@setOnClickListener
                        }

                        // 오늘 채굴 팝업 클릭 여부 체크
                        if (!AppPreferences.isClickedTodayMiningPopup && AppPreferences.isShowMiningPopupPopupCount) {
                            showGuideDialog(MISSION_GUIDE_POPUP_URL, true)
                        } else {
                            // An empty guideUrl skips any guide and opens capture directly.
                            // CLEAR_TOP together with SINGLE_TOP reuses a MiningCaptureActivity
                            // already on the stack instead of stacking a new one.
                            if (candidates[selectedPosition].guideUrl == "") {
                                startActivity(Intent(this@MiningCandidatesActivity, MiningCaptureActivity::class.java).apply {
                                    flags =
                                        Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                                    putExtra("miningType", "MINING")
                                    putExtra(
                                        "miningPosition",
                                        selectedPosition
                                    )
                                })
                                supportFinishAfterTransition()

                            } else {
                                showGuideDialog(candidates[selectedPosition].guideUrl, false)
                            }
                        }

                    } else {
                        // Reached when nothing is checked.
                        showToast("방문한 장소를 선택해 주세요.")
                    }
                }
            }
        }
    }

    /**
     * Works from the isChecked flags, not from selectedPosition, so it agrees with what
     * onBindViewHolder draws.
     */
    private fun updateNextButtonState() {
        val hasSelection = candidates.any { it.isChecked }
        setNextButtonEnabled(hasSelection)
    }

    /**
     * The callback is attached on every call, just before the dialog is shown. Both its OK button
     * and cancelling finish the activity.
     */
    internal fun showAbusingDialog() {

        serviceStopDialog.setOnDialogCallBack(serviceStopCallBack)
        serviceStopDialog.showSafely(this)
        AnalyticsTracker.getInstance(this).track("메인지도_3회어뷰징팝업")
    }

    /**
     * A new dialog each time. Confirming or cancelling finishes the activity; the guide button
     * shows or hides the caution block and swaps the arrow drawable to match.
     */
    internal fun showMultiAccountDialog() {
        val dialog = CommonDialog().newInstance(R.layout.dialog_mining_multi_account).also { multiAccountDialog ->
            multiAccountDialog.setOnDialogCallBack(object : CommonDialog.CallBack {
                override fun onDialogCreated(view: View?) {
                    view?.let { dialogView ->
                        val multiAccountStopGuideOpenButton = dialogView.findViewById<TextView>(R.id.multi_account_stop_guide_open_btn)
                        val llCautionContainer = dialogView.findViewById<LinearLayout>(R.id.ll_caution)
                        dialogView.findViewById<FrameLayout>(R.id.confirm_button).setOnClickListener {
                            multiAccountDialog.dismiss()
                            finish()
                        }

                        multiAccountStopGuideOpenButton.setOnClickListener {
                            if (llCautionContainer.visibility == View.VISIBLE) {
                                llCautionContainer.visibility = View.GONE
                                multiAccountStopGuideOpenButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_up_navy, 0)
                            } else {
                                llCautionContainer.visibility = View.VISIBLE
                                multiAccountStopGuideOpenButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_down_navy, 0)
                            }
                        }
                    }
                }

                override fun onDialogCancel(view: View?) {
                    multiAccountDialog.dismiss()
                    finish()
                }
            })
        }
        dialog.showSafely(this, "")
    }

    /**
     * Used by showAbusingDialog, which attaches serviceStopCallBack before showing it.
     */
    private val serviceStopDialog : CommonDialog by lazy {
        CommonDialog().newInstance(R.layout.dialog_service_stop)
    }

    /**
     * Both paths out of the dialog, cancel and the OK button, dismiss it and close this screen.
     */
    private val serviceStopCallBack : CommonDialog.CallBack by lazy {
        object : CommonDialog.CallBack {
            override fun onDialogCancel(view: View?) {
                serviceStopDialog.dismiss()
                this@MiningCandidatesActivity.finish()
            }

            override fun onDialogCreated(view: View?) {
                view?.findViewById<FrameLayout>(R.id.abusing_ok_button)
                    ?.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(clickedView: View?) {
                            serviceStopDialog.dismiss()
                            this@MiningCandidatesActivity.finish()
                        }
                    })
            }
        }
    }

    /**
     * Remote guide images passed to showGuideDialog for the mission guide and the multi-account
     * guide.
     */
    private val MISSION_GUIDE_POPUP_URL = "https://assets.example/share/guide/mining_guide_popup.png"
    private val MULTI_ACCOUNT_GUIDE_POPUP_URL = "https://assets.example/share/guide/one_person_multi_account_heart.png"

    /**
     * Builds a new dialog each call. The image is loaded with Glide, centred to fit, cached on
     * disk with ALL, and preceded by a thumbnail at 10% size. isHeartMining only changes the
     * button text. Confirming always opens capture for selectedPosition and adds "isMultiAccount"
     * only when abusingResult flags it.
     */
    internal fun showGuideDialog(guideUrl: String, isHeartMining: Boolean) {
        val dialog = CommonDialog().newInstance(R.layout.dialog_subway_platform_guide)

        val callback = object : CommonDialog.CallBack {
            override fun onDialogCancel(layout: View?) {
            }

            override fun onDialogCreated(layout: View?) {
                layout?.let {
                    val guideInImage = it.findViewById<ImageView>(R.id.guide_img)
                    val guideConfirmButton = it.findViewById<Button>(R.id.guide_confirm_btn)
                    // The application context ties the image request to the app's lifecycle
                    // instead of this activity's.
                    Glide.with(this@MiningCandidatesActivity.applicationContext)
                        .load(guideUrl)
                        .apply(RequestOptions.fitCenterTransform())
                        .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL))
                        .thumbnail(0.1f).into(guideInImage)

                    if (isHeartMining) {
                        guideConfirmButton.text = "채굴 시작!"
                    }

                    guideConfirmButton.setOnClickListener {
                        dialog.dismiss()
                        if (guideUrl == MISSION_GUIDE_POPUP_URL) {
                            AppPreferences.isClickedTodayMiningPopup = true
                            AppPreferences.increaseMiningPopupClickCount()
                        }
                        startActivity(Intent(this@MiningCandidatesActivity, MiningCaptureActivity::class.java).apply {
                            flags =
                                Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                            putExtra("miningType", "MINING")

                            if (abusingResult?.isMultiAccount == true) putExtra("isMultiAccount", true)

                            putExtra("miningPosition", selectedPosition)
                        })
                        supportFinishAfterTransition()
                    }
                }
            }

        }
        dialog.setOnDialogCallBack(callback)

        dialog.showSafely(this, "")
    }

    /**
     * showLayout runs first, so the candidates stub is inflated before the RecyclerView is looked
     * up. Each call creates a new layout manager and adapter over a mutable copy of the list.
     */
    private fun showCandidates(list: List<StayingModel>) {
        candidates = list.toMutableList()
        selectedPosition = -1

        showLayout(Layout.CANDIDATES)

        val layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        val recyclerView = findViewById<RecyclerView>(ViewIds.mining_candidates_recycler_view)
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = CandidatesAdapter()

        // Hides the bottom gradient once the list can't scroll further down. It is only updated
        // when the scroll state changes, not on first display.
        findViewById<RecyclerView>(ViewIds.mining_candidates_recycler_view).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)

                if (!findViewById<RecyclerView>(ViewIds.mining_candidates_recycler_view).canScrollVertically(SCROLL_DIRECTION_DOWN)) {
                    findViewById<AppCompatImageView>(ViewIds.gradient_view_vertical).visibility = View.GONE
                } else {
                    findViewById<AppCompatImageView>(ViewIds.gradient_view_vertical).visibility = View.VISIBLE
                }
            }
        })

        // MiningStore gets its own list holding the same items.
        MiningStore.instance.candidates = list.toMutableList()
    }

    /**
     * The request body has "device_uuid" and "wlan_datas", the Gson-serialised list; "lat" and
     * "lng" are added only when a last location exists. The request is sent in both cases.
     */
    private fun sendWifiDataWithLocation(wifiDatas: List<WifiData>) {
        val gson = GsonBuilder().create()
        val wifiJonArray =
            gson.toJsonTree(wifiDatas, object : TypeToken<List<WifiData>>() {}.type)
                .asJsonArray


        val jsonBody = JsonObject().apply {
            addProperty("device_uuid", AppPreferences.deviceUuId)
            add("wlan_datas", wifiJonArray)
        }

        LocationProvider.getInstance().getLastLocation(this) {
            if (it == null) {
                fetchAvailableMiningList(jsonBody)
            } else {
                jsonBody.apply {
                    addProperty("lat", it.latitude)
                    addProperty("lng", it.longitude)
                }
                fetchAvailableMiningList(jsonBody)
            }
        }
    }

    /**
     * Also called by pull-to-refresh and the candidates refresh button. It puts the screen back
     * into the shimmer state and waits for new scan data through the event bus.
     */
    private fun startWifiScan() {
        showLayout(Layout.LOADING_SHIMMER)
        WifiScanManager.getInstance().startWifiScanReceiver()
        WifiScanManager.getInstance().startScan(true)
    }

    @SuppressLint("CheckResult")
    private fun fetchAvailableMiningList(body: JsonObject) {
        val requestStartTime = System.currentTimeMillis()
        ApiManager.apiService.getAvailableMiningList(body)
            .compose(bindToLifecycle())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({
                // 특정 시간 지연 후 화면에 표시
                val requestEndTime = System.currentTimeMillis()
                val requestSpentTime = requestEndTime - requestStartTime
                if (requestSpentTime < SHOW_RESPONSE_DELAY_TIME) {
                    // Built on the main thread, since observeOn puts the callback there, so the
                    // delayed block also runs on the main looper.
                    val handler = Handler()
                    handler.postDelayed({
                        this@MiningCandidatesActivity.runOnUiThread {
                            handleCandidateList(it)
                        }
                    }, SHOW_RESPONSE_DELAY_TIME - requestSpentTime)
                } else handleCandidateList(it)

            }, { handleError(it) })
    }

    /**
     * Every error switches to the non-candidates screen and dismisses the progress dialog. An HTTP
     * 500 shows a toast and returns early, so it skips the final "no place" tracking event. Other
     * HTTP errors open a dialog chosen by the "code" field of the JSON error body. Codes not
     * listed, and non-HTTP errors, add no dialog.
     */
    private fun handleError(it: Throwable) {

        toggleProgressDialog(false)
        showNonCandidates()

        if (it is HttpException) {
            if (it.code() == 500) {
                Toast.makeText(
                    FlierApplication.instance.applicationContext,
                    "Server Timeout Error", Toast.LENGTH_SHORT
                ).show()
                AnalyticsTracker.getInstance(this).track("채굴촬영화면_서버에러500")
                return

            } else {
                // The body is read once into a string because it can only be consumed once; its
                // "code" field is expected as a string.
                val errorBodyRaw = it.response()!!.errorBody()?.string()
                val errorCode = try {
                    val jObjError = JsonParser().parse(errorBodyRaw).asJsonObject
                    jObjError.get("code").asString
                } catch (e: Exception) {
                    null
                }
                when (errorCode) {
                    "MINING_FIVE_MINUTE_ERROR" -> {
                        // The "message" field of the same body becomes the dialog's text.
                        val errorMessage = JsonParser().parse(errorBodyRaw).asJsonObject.get("message").asString
                        AnalyticsTracker.getInstance(this).track("채굴어뷰징_30분정지")
                        val dialog = CommonDialog().newInstance(R.layout.dialog_five_minute_error, errorMessage, true)
                        dialog.isCancelable = false
                        dialog.showSafely(this, "")
                        // The callback is attached after showSafely is called; the close button
                        // dismisses the dialog and finishes the screen.
                        dialog.setOnDialogCallBack(object : CommonDialog.CallBack {
                            override fun onDialogCreated(view: View?) {
                                view?.findViewById<View>(R.id.mining_error_close)
                                    ?.setOnClickListener(object : View.OnClickListener {
                                        override fun onClick(clickedView: View?) {
                                            dialog.dismiss()
                                            this@MiningCandidatesActivity.finish()
                                        }
                                    })
                            }

                            override fun onDialogCancel(view: View?) {
                            }
                        })
                    }
                    "ALREADY_IN_MINING" -> {
                        AnalyticsTracker.getInstance(this).track("채굴어뷰징_이미채굴중")
                        alreadyMiningDialog.showSafely(this, "")
                    }
                    "MAX_MINING_COUNT_REACH_ERROR" -> {
                        AnalyticsTracker.getInstance(this).track("채굴어뷰징_하루3회채굴")
                        countReachDialog.showSafely(this, "Mining count reach dialog")
                    }
                }
            }
        }
        AnalyticsTracker.getInstance(this).track("채굴촬영화면_장소없음")
    }

    /**
     * An empty list goes to the non-candidates screen. Otherwise the list is shown, and the "no
     * visit place" label opens capture in VISIT_PLACE mode after saving the list to MiningStore.
     */
    private fun handleCandidateList(list: List<StayingModel>) {

        // 채굴 가능한 장소의 개수가 0인 경우
        if (list.isEmpty()) {
            showNonCandidates()
            return
        }

        showCandidates(list)
        toggleProgressDialog(false)

        findViewById<TextView>(ViewIds.textView_no_visit_place_in_list_label)
            .setOnClickListener {
                MiningStore.instance.candidates = list.toMutableList()
                startActivity(Intent(this, MiningCaptureActivity::class.java).apply {
                    flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                    putExtra("miningType", "VISIT_PLACE")
                })
                supportFinishAfterTransition()
            }
    }

    /**
     * Any state other than loading stops the shimmer and any pull-to-refresh spinner. Both cached
     * layouts are then hidden, and the chosen state's layout is shown, inflated from its stub if
     * needed.
     */
    private fun showLayout(layout: Layout) {
        if (layout != Layout.LOADING_SHIMMER) {
            shimmerLayout.visibility = View.GONE
            shimmerLayout.stopShimmer()

            if (::swipeRefreshLayout.isInitialized) {
                swipeRefreshLayout.isRefreshing = false
            }
        }

        arrayOf(
            candidatesLayout,
            nonCandidatesLayout
        ).forEach {
            it?.visibility = View.GONE
        }
        when (layout) {
            Layout.LOADING_SHIMMER -> {
                findViewById<TextView>(ViewIds.candidates_bottom_guide).visibility = View.GONE
                findViewById<ImageButton>(ViewIds.image_button_back).visibility = View.GONE

                shimmerLayout.apply {
                    startShimmer()
                    visibility = View.VISIBLE
                }
            }

            Layout.CANDIDATES -> {
                findViewById<TextView>(ViewIds.candidates_bottom_guide).visibility = View.VISIBLE
                findViewById<ImageButton>(ViewIds.image_button_back).visibility = View.VISIBLE


                // Checks the cached field first, then looks the view up by id. The stub is
                // inflated only when both are missing, because a ViewStub can be inflated only
                // once.
                val layout = candidatesLayout ?: findViewById<View?>(R.id.layout_candidates)
                if (layout == null) {
                    val view = findViewById<ViewStub>(ViewIds.viewStub_candidates).inflate()

                    view.findViewById<View>(R.id.button_notice).setOnClickListener {
                        if (!this.isFinishing && !noticeDialog.isShowing) {
                            noticeDialog.show()
                        }
                        AnalyticsTracker.getInstance(this)
                            .track("채굴촬영화면_필독팝업")
                    }

                    swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout)
                    // Refreshing here only scans Wi-Fi again. The non-candidates refresh calls
                    // startLoading, which also re-checks the abusing status.
                    swipeRefreshLayout.setOnRefreshListener { startWifiScan() }

                    view.findViewById<View>(R.id.container_refresh)?.setOnClickListener { startWifiScan() }

                    // Sets the next button's background to match any selection that is still
                    // checked.
                    updateNextButtonState()
                    view.visibility = View.VISIBLE
                    candidatesLayout = view

                } else {
                    updateNextButtonState()
                    layout.visibility = View.VISIBLE
                }
            }

            Layout.NON_CANDIDATES -> {
                findViewById<TextView>(ViewIds.candidates_bottom_guide).visibility = View.GONE
                findViewById<ImageButton>(ViewIds.image_button_back).visibility = View.VISIBLE

                val layout = nonCandidatesLayout ?: findViewById<View?>(R.id.layout_non_candidates)
                if (layout == null) {
                    val view = findViewById<ViewStub>(ViewIds.viewStub_non_candidates).inflate()

                    // Adds the underline flag on top of the existing paint flags instead of
                    // replacing them.
                    view.findViewById<TextView>(R.id.textView_report_place_signal)
                        .apply {
                            paintFlags = paintFlags or Paint.UNDERLINE_TEXT_FLAG
                        }

                    // Opens capture in VISIT_PLACE mode with no position extra. A failure to start
                    // it is only logged.
                    view.findViewById<TextView>(R.id.textView_report_place_signal).setOnClickListener {
                        try {
                            startActivity(Intent(this, MiningCaptureActivity::class.java).apply {
                                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                                putExtra("miningType", "VISIT_PLACE")
                            })
                            supportFinishAfterTransition()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }

                    view.findViewById<View>(R.id.container_refresh)?.setOnClickListener { startLoading() }

                    view.visibility = View.VISIBLE
                    nonCandidatesLayout = view
                } else {
                    layout.visibility = View.VISIBLE
                }
            }
        }
    }

    private fun showNonCandidates() = showLayout(Layout.NON_CANDIDATES)

    /**
     * Shows the dialog only if it isn't already showing and the activity isn't finishing; false
     * always dismisses.
     */
    private fun toggleProgressDialog(value: Boolean) {
        if (value) {
            if (progressDialog.isShowing.not() && isFinishing.not()) progressDialog.show()
        } else {
            progressDialog.dismiss()
        }
    }

    /**
     * Each event reads every stored WifiData row. copyFromRealm turns them into unmanaged objects
     * so Gson can serialise them away from the Realm instance.
     */
    private fun subscribeWifiDataEvent() {
        EventBus.subscribe(1005, this) {
            val realm = Realm.getDefaultInstance()
            val wifiDataObjects = realm.copyFromRealm(realm.where(WifiData::class.java).findAll())
            realm.close()
            val wifiModelList = wifiDataObjects.toMutableList()

            sendWifiDataWithLocation(wifiModelList)
        }
    }

    /**
     * Every way out, including supportFinishAfterTransition, goes through here. It publishes false
     * on the event bus before finishing and then applies a fade transition.
     */
    override fun finish() {
        EventBus.publish(1015, false)
        super.finish()
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }

    override fun onConnected(p0: Bundle?) {
        requestLocationPermission()
    }

    override fun onConnectionSuspended(p0: Int) {

    }

    /**
     * Calling startLocationUpdates after a failed connection ends at once, because it returns
     * unless the client is connected.
     */
    override fun onConnectionFailed(p0: ConnectionResult) {
        startLocationUpdates()
    }

    /**
     * Exits unless the client exists, is connected and fine location is granted. It then asks for
     * location settings that fit a 3000 ms update request, with setAlwaysShow set. The two status
     * codes that call startResolutionForResult show the system prompt with request code 1. The
     * third branch re-checks permission and reads the last location again.
     */
    @SuppressLint("MissingPermission")
    private fun startLocationUpdates() {
        try {
            googleApiClient?.run {
                if (!isConnected) return
                if (ContextCompat.checkSelfPermission(this@MiningCandidatesActivity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) return
                myLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient)

                // Interval and fastest interval are both 3000 ms.
                val locationRequest: LocationRequest =
                    LocationRequest().setInterval(3000).setFastestInterval(3000).setPriority(100)

                val builder =
                    LocationSettingsRequest.Builder().addLocationRequest(locationRequest)
                        .setAlwaysShow(true)

                LocationServices.SettingsApi.checkLocationSettings(
                    googleApiClient,
                    builder.build()
                )
                    .setResultCallback(object : ResultCallback<LocationSettingsResult> {
                        override fun onResult(result: LocationSettingsResult) {

                            val status = result.status
                            val statusCode = status.statusCode
                            when (statusCode) {
                                8502 -> try {
                                    status.startResolutionForResult(
                                        this@MiningCandidatesActivity,
                                        1
                                    )
                                } catch (ex: IntentSender.SendIntentException) {
                                    ex.printStackTrace()
                                }

                                6 -> try {
                                    status.startResolutionForResult(
                                        this@MiningCandidatesActivity,
                                        1
                                    )
                                } catch (ex: IntentSender.SendIntentException) {
                                    ex.printStackTrace()
                                }
                                0 -> {
                                    if (ContextCompat.checkSelfPermission(this@MiningCandidatesActivity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) return
                                    myLocation =
                                        LocationServices.FusedLocationApi.getLastLocation(
                                            googleApiClient
                                        )
                                }
                            }
                        }

                    })
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    /**
     * SCROLL_DIRECTION_DOWN is positive because canScrollVertically treats a positive value as the
     * downward direction. SHOW_RESPONSE_DELAY_TIME is the minimum time in ms before results are
     * shown.
     */
    companion object {
        private const val SCROLL_DIRECTION_DOWN = 1
        private const val SHOW_RESPONSE_DELAY_TIME = 5000L //ms
    }
}
