/*
 * Lets the user pick the place they are visiting. It shows a list of nearby candidate shops and
 * then submits a visit request for the chosen one. On start it reads stored WifiData from Realm,
 * adds the device location and fetches the candidate list, which fills visitPlaces. The adapter
 * draws rows straight from visitPlaces. Tapping a row shows a progress dialog, starts a Wi-Fi scan
 * and waits for event 1004 on EventBus. When that event arrives, submitVisitRequest uploads
 * MiningStore's median scan result, the stored capture file and the chosen shop_id. The
 * clickEnabled flag blocks a second tap until the request succeeds, fails or is cancelled, and
 * each of those paths clears the scan and mining state.
 */
package kr.jalvavia.flier_customer_android.views.activities

import android.annotation.SuppressLint
import android.app.ProgressDialog
import android.graphics.Color
import android.location.Location
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import io.realm.Realm

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody

import com.jalvavia.rsi.Realstep
import com.jalvavia.rsi.vo.LocateResultReceiver

import kr.jalvavia.flier_customer_android.R
import kr.jalvavia.flier_customer_android.api.ApiManager
import kr.jalvavia.flier_customer_android.models.StayingModel
import kr.jalvavia.flier_customer_android.models.WifiData
import kr.jalvavia.flier_customer_android.store.FileInfoStore
import kr.jalvavia.flier_customer_android.store.MiningStore
import kr.jalvavia.flier_customer_android.utils.AnalyticsTracker
import kr.jalvavia.flier_customer_android.utils.AppPreferences
import kr.jalvavia.flier_customer_android.utils.EventBus
import kr.jalvavia.flier_customer_android.utils.LocationProvider
import kr.jalvavia.flier_customer_android.utils.WifiScanManager
import kr.jalvavia.flier_customer_android.views.component.MaxLengthNoticeEditText
import kr.jalvavia.flier_customer_android.views.dialog.CommonDialog

class FindVisitPlaceActivity : BaseActivity() {
    val TAG: String = FindVisitPlaceActivity::class.java.simpleName
    /**
     * Allows one visit submission at a time. A row tap sets this to false, and only the cancel
     * listener, the success handler or the error handler of submitVisitRequest sets it back to
     * true.
     */
    private var clickEnabled = true

    private val visitPlaces = ArrayList<StayingModel>()
    private val adapter = VisitPlaceAdapter(visitPlaces)

    /**
     * The dialog is created on first access, with the activity as its context, under a lock on the
     * activity. Every later access returns that same instance, so the show and dismiss calls
     * spread across the callbacks all act on one dialog.
     */
    var progressDialog: ProgressDialog? = null
        get() {
            synchronized(this) {
                if (field == null) {
                    field = ProgressDialog(this)
                }
                return field
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_find_visit_place)
        AnalyticsTracker.getInstance(this).track("방문장소찾기_화면진입")

        setupViews()
    }

    /**
     * The adapter holds visitPlaces by reference rather than as a copy. The fetch and search
     * handlers change that list in place and then call notifyDataSetChanged, and the rows pick up
     * the new contents.
     */
    inner class VisitPlaceAdapter(val items: List<StayingModel>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        inner class VisitPlaceViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView), View.OnClickListener {
            val textViewShopName: TextView? = rootView.findViewById<TextView>(R.id.textView_shop_name)!!
            val textViewShopAddress: TextView? = rootView.findViewById<TextView>(R.id.textView_shop_address)!!

            init {
                rootView?.setOnClickListener(this)
            }

            /**
             * A tap starts the scan-and-submit sequence. The tap is ignored while an earlier
             * submission is still pending.
             */
            override fun onClick(v: View?) {
                if (!clickEnabled) {
                    return
                }
                AppPreferences.isStatusActiveFindVisitEvent = true
                clickEnabled = false

                // The position is captured now because the EventBus callback runs later. It is
                // used there to look up the shop_id in items.
                val position = adapterPosition
                progressDialog?.setMessage("주변 신호 전송중, 잠시만 기다려 주세요")
                progressDialog?.show()
                // Cancelling the dialog undoes everything the tap set up. It stops scanning,
                // clears the active-event preference, re-enables taps and resets the mining post
                // count to 0, which matches the cleanup done after a submission.
                progressDialog!!.setOnCancelListener {
                    WifiScanManager.getInstance().neverScanAgain()
                    AppPreferences.isStatusActiveFindVisitEvent = false
                    clickEnabled = true
                    showToast("취소 되었습니다")
                    MiningStore.instance.miningInfo.miningPostCnt = 0
                }
                AnalyticsTracker.getInstance(applicationContext).track("방문장소찾기_여기버튼")
                // The submission is driven by event 1004 rather than by this tap. Whatever
                // MiningStore holds as medianScanResult when the event fires is what gets sent.
                EventBus.unregister(this@FindVisitPlaceActivity)
                EventBus.subscribe(1004, this@FindVisitPlaceActivity) {
                    submitVisitRequest(MiningStore.instance.medianScanResult, items[position].shop_id)
                    Log.e("tester", "setMiningListener : " + MiningStore.instance.medianScanResult)
                }
                // The receiver is registered before startScan, so scan results that arrive after
                // the scan starts have a receiver to reach. The post count starts at 0 even after
                // a mining session that ended without resetting it.
                MiningStore.instance.miningInfo.miningPostCnt = 0
                WifiScanManager.getInstance().startWifiScanReceiver() // Receiver를 등록하고
                WifiScanManager.getInstance().startScan(false)
            }
        }

        override fun getItemCount(): Int = items.size

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (holder is VisitPlaceViewHolder) {
                val model = items[position]

                holder.textViewShopName?.let {
                    it.text = model.shop_name
                }
                holder.textViewShopAddress?.let {
                    // A blank address hides the address view. The text is still assigned
                    // afterwards.
                    if (model.address.isBlank()) {
                        it.visibility = View.GONE
                    } else {
                        it.visibility = View.VISIBLE
                    }
                    it.text = model.address
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val rootView = LayoutInflater.from(parent.context).inflate(R.layout.row_visit_place, parent, false)
            return VisitPlaceViewHolder(rootView)
        }

    }

    @SuppressLint("CheckResult")
    internal fun fetchAvailableMiningList(jsonObject: JsonObject) {
        // The request is retried up to three times before the error reaches
        // AvailableMiningErrorLogger. It runs on the io scheduler and delivers on the main thread,
        // so the list and adapter are only touched on the UI thread.
        ApiManager.apiService.getAvailableMiningList(jsonObject)
                .retry(3)
                .compose(bindToLifecycle<List<StayingModel>>())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({
                    // The whole list is replaced, so a repeated fetch never appends duplicates.
                    // scheduleLayoutAnimation replays the fall-down animation set up in
                    // setupViews.
                    visitPlaces.clear()
                    visitPlaces.addAll(it)
                    adapter.notifyDataSetChanged()
                    findViewById<RecyclerView>(R.id.recyclerView)?.scheduleLayoutAnimation()
                }, AvailableMiningErrorLogger())
    }

    /**
     * Loading starts at once. By the time the first result arrives, the RecyclerView already has
     * its adapter, layout manager and animation.
     */
    private fun setupViews() {
        val rv = findViewById<RecyclerView>(R.id.recyclerView)
        rv?.let {
            it.adapter = adapter
            it.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
            val controller = AnimationUtils.loadLayoutAnimation(this, R.anim.layout_fall_down)
            it.layoutAnimation = controller
        }
        setupListeners()
        loadWifiData()
    }

    private fun setupListeners() {
        findViewById<ImageButton>(R.id.backButton).setOnClickListener {
            AnalyticsTracker.getInstance(this)
                .track("방문장소찾기_BACK_버튼")
            finish()
        }

        findViewById<MaxLengthNoticeEditText>(R.id.editText_shop_name)?.let {
            // Only the keyboard's search action is handled. Returning true consumes it even when
            // the query is blank. Any other action returns false and gets the default handling.
            it.setOnEditorActionListener { _, actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (findViewById<MaxLengthNoticeEditText>(R.id.editText_shop_name).text.isNullOrBlank()) {
                        showToast("검색어를 입력해주세요", 0)
                        return@setOnEditorActionListener true
                    }
                    val imm = getInputMethodManager()
                    imm?.hideSoftInputFromWindow(findViewById<MaxLengthNoticeEditText>(R.id.editText_shop_name).windowToken, 0)
                    searchByShopName()
                    return@setOnEditorActionListener true
                }
                return@setOnEditorActionListener false
            }
        }

        // The search button repeats the IME path: it checks for an empty or blank query, hides the
        // keyboard and runs searchByShopName.
        findViewById<Button>(R.id.find_visit_place_search).setOnClickListener {
            if (findViewById<MaxLengthNoticeEditText>(R.id.editText_shop_name).text.isNullOrBlank()) {
                showToast("검색어를 입력해주세요", 0)
                return@setOnClickListener
            }
            AnalyticsTracker.getInstance(this)
                .track("방문장소찾기_검색버튼")
            val imm = getInputMethodManager()
            imm?.hideSoftInputFromWindow(findViewById<MaxLengthNoticeEditText>(R.id.editText_shop_name).windowToken, 0)
            searchByShopName()
        }
    }

    private fun loadWifiData() {
        val realm = Realm.getDefaultInstance()
        // copyFromRealm turns every stored WifiData row into a detached object. Gson can then
        // serialize these as plain objects without going through the Realm instance.
        val copiedList = realm.copyFromRealm(realm.where(WifiData::class.java).findAll())
        realm.close()
        sendWifiDataWithLocation(copiedList.toMutableList())
    }

    private fun sendWifiDataWithLocation(wifiDatas: MutableList<WifiData>) {

        val gson = GsonBuilder().create()
        // The TypeToken gives Gson the full generic type List<WifiData>, so toJsonTree builds a
        // JSON array of the element fields.
        val dataType = object : TypeToken<List<WifiData>?>() {}.type
        val jsonArray = gson.toJsonTree(wifiDatas, dataType).asJsonArray

        val jsonObject = JsonObject()
        jsonObject.addProperty("device_uuid", AppPreferences.deviceUuId)
        jsonObject.add("wlan_datas", jsonArray)

        // The last known location is used when there is one. If there is none, Realstep is asked
        // to locate the device.
        LocationProvider.getInstance().getLastLocation(this) { location ->
            if (location == null) {
                // If locating fails, fixed lat/lng values are added to the request. If it succeeds
                // with a non-null location, sendWithLocation adds the real coordinates. A
                // successful locate that returns null sends nothing further.
                Realstep.requestLocate(this, object : LocateResultReceiver() {
                    override fun onFailure() {
                        super.onFailure()
                        // 위치 조회 실패 시 기본 좌표 사용
                        jsonObject.addProperty("lat", 35.173028)
                        jsonObject.addProperty("lng", 129.125460)
                        fetchAvailableMiningList(jsonObject)
                    }

                    override fun onSuccess(location: Location?) {
                        super.onSuccess(location)
                        location?.let {
                            sendWithLocation(jsonObject, location)
                        }
                    }
                })

                // This fetch goes out immediately with only device_uuid and wlan_datas. It does
                // not wait for the locate callback, which can trigger a second fetch later with
                // coordinates added.
                fetchAvailableMiningList(jsonObject)
                return@getLastLocation
            } else {
                sendWithLocation(jsonObject, location)
            }
        }
    }

    /**
     * The coordinates are written into the caller's jsonObject itself. addProperty replaces any
     * earlier lat/lng on that object.
     */
    internal fun sendWithLocation(jsonObject: JsonObject, location: Location) {
        jsonObject.addProperty("lat", location.latitude)
        jsonObject.addProperty("lng", location.longitude)
        fetchAvailableMiningList(jsonObject)
    }

    private fun searchByShopName() {
        findViewById<MaxLengthNoticeEditText>(R.id.editText_shop_name).let {

            val shopName = "${it?.text}"
            LocationProvider.getInstance().getLastLocation(this) { location ->
                if (location == null) {
                    // On failure the lambda's location is still null. searchVisitingPlaces then
                    // returns without making a request, so a failed locate produces no search.
                    Realstep.requestLocate(this, object : LocateResultReceiver() {
                        override fun onFailure() {
                            super.onFailure()
                            searchVisitingPlaces(shopName, location)
                        }

                        override fun onSuccess(location: Location?) {
                            super.onSuccess(location)
                            location?.let {
                                searchVisitingPlaces(shopName, location)
                            }
                        }
                    })
                } else {
                    searchVisitingPlaces(shopName, location)
                }
            }
        }
    }

    @SuppressLint("CheckResult")
    internal fun submitVisitRequest(wifiDatas: List<WifiData>, shopId: String) {
        val gson = GsonBuilder().create()
        val dataType = object : TypeToken<List<WifiData>?>() {}.type
        val jsonArray = gson.toJsonTree(wifiDatas, dataType).asJsonArray
        val jsonObject = JsonObject()
        jsonObject.addProperty("shop_id", shopId)
        jsonObject.add("wlan_data", jsonArray)

        // The capture file comes from the shared FileInfoStore. It is set elsewhere before a row
        // is tapped.
        val file = FileInfoStore.instance.fileInfo.file

        // The image goes in as the multipart part capture_image under its file name. The shop_id
        // and wlan_data go as a separate application/json body.
        val requestFile = RequestBody.create("multipart/form-data".toMediaTypeOrNull(), file!!)
        val body = MultipartBody.Part.createFormData("capture_image", file!!.name, requestFile)

        val jsonObjectBuilder = RequestBody.create("application/json".toMediaTypeOrNull(), jsonObject.toString())

        ApiManager.apiService.grantingBlame(body, jsonObjectBuilder)
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({
                    // On success, taps are re-enabled and the progress dialog is closed before the
                    // confirmation dialog appears.
                    clickEnabled = true
                    progressDialog?.dismiss()
                    // The dialog's positive button and its cancel callback both call
                    // supportFinishAfterTransition. Either way, closing the confirmation leaves
                    // this screen.
                    val dialog = CommonDialog().newInstance(R.layout.dialog_request_visit_place).apply {
                        this.setOnDialogCallBack(object : CommonDialog.CallBack {
                            override fun onDialogCancel(layout: View?) {
                                supportFinishAfterTransition()
                            }

                            override fun onDialogCreated(layout: View?) {
                                layout?.let { view ->
                                    view.findViewById<View>(R.id.buttonPositive)?.setOnClickListener {
                                        supportFinishAfterTransition()
                                    }
                                }
                            }
                        })
                    }
                    dialog.showSafely(this, "Request visit place")
                    // This performs the same cleanup as the cancel listener, so the next visit
                    // starts with scanning stopped and the mining post count at 0.
                    WifiScanManager.getInstance().neverScanAgain()
                    AppPreferences.isStatusActiveFindVisitEvent = false
                    MiningStore.instance.miningInfo.miningPostCnt = 0
                }, {
                    // The error path performs the same cleanup as success and shows a retry
                    // message instead of the dialog, so the user can tap a row again.
                    clickEnabled = true
                    WifiScanManager.getInstance().neverScanAgain()
                    AppPreferences.isStatusActiveFindVisitEvent = false
                    MiningStore.instance.miningInfo.miningPostCnt = 0
                    progressDialog?.dismiss()
                    showToast("서버에 오류가 발생 했습니다.\n재시도 해주세요", 1)
                    Log.e("Error", it.localizedMessage ?: it.toString())
                })
    }

    @SuppressLint("CheckResult")
    internal fun searchVisitingPlaces(query: String, location: Location?) {
        // A null location ends the search without a request. The list and header keep their
        // previous contents.
        location ?: return
        ApiManager.apiService
                .searchVisitingPlace(query, location.latitude, location.longitude)
                .compose(bindToLifecycle<List<StayingModel>>())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({
                    // The header switches from its default text to a result count. For example, 3
                    // results show the count 3 in the green color set on the next line.
                    findViewById<TextView>(R.id.listHeaderTitle).apply {
                        text = "검색 결과 ${it.size}곳"
                    }
                    findViewById<TextView>(R.id.listHeaderTitle).setTextColor(Color.parseColor("#57BD84"))
                    visitPlaces.clear()
                    visitPlaces.addAll(it)
                    adapter.notifyDataSetChanged()
                    findViewById<RecyclerView>(R.id.recyclerView)?.scheduleLayoutAnimation()
                }, SearchErrorLogger())
    }

    /**
     * Error consumers for the two list requests. Each only logs the message, and the list on
     * screen stays as it was.
     */
    private class AvailableMiningErrorLogger : Consumer<Throwable> {
        override fun accept(throwable: Throwable) {
            Log.d("Error", throwable.localizedMessage ?: throwable.toString())
        }
    }

    private class SearchErrorLogger : Consumer<Throwable> {
        override fun accept(throwable: Throwable) {
            Log.d("Error", throwable.localizedMessage ?: throwable.toString())
        }
    }
}
