/*
 * Backs the shop detail screen with nested helpers: a binding action that fills gold, label, time
 * and period text into an item view, a click listener that records a call tap and opens the phone
 * dialer, and two Rx error consumers that log throwables. The binding action and listener keep the
 * activity and an AdvertisementDetail given at construction and call back into the activity for
 * the gold icon, the phone check, toasts, permissions and starting the dialer.
 */
package kr.jalvavia.flier_customer_android.views.activities

import android.annotation.SuppressLint
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.StateListDrawable
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import androidx.appcompat.widget.TooltipCompat
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.kakao.kakaolink.v2.KakaoLinkResponse
import com.kakao.kakaolink.v2.KakaoLinkService
import com.kakao.message.template.ButtonObject
import com.kakao.message.template.ContentObject
import com.kakao.message.template.LinkObject
import com.kakao.message.template.LocationTemplate
import com.kakao.network.ErrorResult
import com.kakao.network.callback.ResponseCallback
import com.kakao.util.helper.log.Logger
import com.prolificinteractive.materialcalendarview.CalendarDay
import com.prolificinteractive.materialcalendarview.MaterialCalendarView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.jetbrains.anko.startActivity
import kr.jalvavia.flier_customer_android.R
import kr.jalvavia.flier_customer_android.ViewIds
import kr.jalvavia.flier_customer_android.adapters.AmenitiesAdapter
import kr.jalvavia.flier_customer_android.adapters.FeelingTagAdapter
import kr.jalvavia.flier_customer_android.adapters.MenuAdapter
import kr.jalvavia.flier_customer_android.adapters.ShopImagePagerAdapter
import kr.jalvavia.flier_customer_android.adapters.WorkHourAdapter
import kr.jalvavia.flier_customer_android.api.ApiManager
import kr.jalvavia.flier_customer_android.models.AdvertisementDetail
import kr.jalvavia.flier_customer_android.models.ShopMenus
import kr.jalvavia.flier_customer_android.utils.AnalyticsTracker
import kr.jalvavia.flier_customer_android.utils.AppUtils
import kr.jalvavia.flier_customer_android.utils.NetworkUtils
import kr.jalvavia.flier_customer_android.utils.TextViewHelper
import kr.jalvavia.flier_customer_android.utils.ToastUtils
import kr.jalvavia.flier_customer_android.views.component.AppBarStateChangeListener
import kr.jalvavia.flier_customer_android.views.dialog.CommonDialog
import android.Manifest
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import io.reactivex.functions.Consumer
import androidx.core.content.ContextCompat

@Suppress("UNUSED")
class ShopDetailActivity : BaseActivity(), GoogleMap.OnCameraIdleListener {

    private lateinit var mGoogleMap: GoogleMap
    private var marker: Marker? = null
    var isPhoneAvailable: Boolean = false
    private var hotGoldEventBox: View? = null
    private var connectionProblemView: View? = null
    private var shopDetail = AdvertisementDetail()
    private var popupTag: String = ""
    private val tagAdapter by lazy {
        FeelingTagAdapter(feelingTags)
    }
    private val holidayDialog: CommonDialog by lazy {
        CommonDialog().newInstance(R.layout.dialog_holiday).also {
            popupTag = "holiday"
            it.setOnDialogCallBack(holidayCallback)
        }
    }
    private val holidayCallback by lazy {
        object : CommonDialog.CallBack {
            override fun onDialogCancel(layout: View?) {
            }

            override fun onDialogCreated(layout: View?) {
                if (layout == null) return
                val view = layout.findViewById<MaterialCalendarView>(R.id.calendarView)
                view.selectionMode = MaterialCalendarView.SELECTION_MODE_NONE
                for (index in shopDetail.holidays!!.indices) {
                    view.setDateSelected(
                        CalendarDay.from(
                            shopDetail.holidays!![index].substring(0, 4).toInt(),
                            shopDetail.holidays!![index].substring(5, 7).toInt() - 1,
                            shopDetail.holidays!![index].substring(8, 10).toInt()
                        ), true
                    )
                }
                layout.findViewById<View>(R.id.buttonClose).setOnClickListener {
                    holidayDialog.dismiss()
                }
            }
        }
    }
    private var currentLayout = Layout.CONNECTION_PROBLEM
    private var feelingTags = arrayListOf<String>()

    private val backClickListener by lazy {
        View.OnClickListener {
            AnalyticsTracker.getInstance(this).track("업체상세_뒤로가기")
            onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AnalyticsTracker.getInstance(this).track("")

        setContentView(R.layout.activity_shop_detail)
        hideSystemUI()
        loadContent()
    }

    private fun bindShopInfo(it: AdvertisementDetail) {
        findViewById<TextView>(ViewIds.store_Name).text = it.name
        findViewById<TextView>(ViewIds.point).text = AppUtils.cntFormat.format(Integer.parseInt(it.point))

        if (!it.isOpen) {
            findViewById<TextView>(ViewIds.on_sale_time).text = ""
            findViewById<TextView>(ViewIds.on_sale_time).setTextColor(ContextCompat.getColor(this, android.R.color.darker_gray))
        }

        if (it.address == "") {
            findViewById<TextView>(ViewIds.textView_shop_address).visibility = View.GONE
        } else {
            findViewById<TextView>(ViewIds.textView_shop_address).text = it.address
        }

        findViewById<AppCompatCheckBox>(ViewIds.isRecommendedCheckbox).apply {
            isChecked = it.isBlocked
        }.also {
            setAdCheckListener(it)
        }
    }

    private fun bindMenus(it: AdvertisementDetail) {
        if (it.menus!!.isNotEmpty()) {
            val layoutManager = LinearLayoutManager(this)
            if (it.menus!!.size <= 3) {
                val adapter = MenuAdapter(it.menus!!.subList(0, it.menus!!.size))
                layoutManager.orientation = RecyclerView.VERTICAL
                findViewById<RecyclerView>(ViewIds.menu_list_view).apply {
                    this.layoutManager = layoutManager
                }.also { re ->
                    re.adapter = adapter
                }
                findViewById<TextView>(ViewIds.menu_more_view).visibility = View.GONE
            } else {
                var list: List<ShopMenus> = it.menus!!.subList(0, 3)
                val adapter = MenuAdapter(list)
                layoutManager.orientation = RecyclerView.VERTICAL
                findViewById<RecyclerView>(ViewIds.menu_list_view).apply {
                    this.layoutManager = layoutManager
                }.also { re ->
                    re.adapter = adapter
                }
                findViewById<TextView>(ViewIds.menu_more_view).apply {
                    visibility = View.VISIBLE
                }.let {
                    TextViewHelper.setUnderLine(findViewById(ViewIds.menu_more_view), it.text.toString(), it.text.toString())
                    it.setOnClickListener {
                        if (findViewById<TextView>(ViewIds.menu_more_view).text.toString() == "") {
                            list = shopDetail.menus!!.subList(0, 3)
                            findViewById<RecyclerView>(ViewIds.menu_list_view).also { re ->
                                re.adapter = MenuAdapter(list)
                                findViewById<TextView>(ViewIds.menu_more_view).apply { text = "" }.let {
                                    TextViewHelper.setUnderLine(findViewById(ViewIds.menu_more_view), it.text.toString(), it.text.toString())
                                }
                            }
                        } else {
                            list = shopDetail.menus!!
                            findViewById<RecyclerView>(ViewIds.menu_list_view).also { re ->
                                re.adapter = MenuAdapter(list)
                                findViewById<TextView>(ViewIds.menu_more_view).apply { text = "" }.let {
                                    TextViewHelper.setUnderLine(findViewById(ViewIds.menu_more_view), it.text.toString(), it.text.toString())
                                }
                            }
                        }
                    }
                }
            }
        } else {
            findViewById<LinearLayout>(ViewIds.ll_menu).apply { visibility = View.GONE }
            findViewById<TextView>(ViewIds.menu_more_view).visibility = View.GONE
        }
    }

    private fun bindWorkHours(it: AdvertisementDetail) {
        if (it.workHours!!.size != 0) {
            for (i in it.workHours!!.indices) {
                if (it.workHours!![i].day == AppUtils.getDateDayInEng()) {
                    if (!it.isOpen && it.regularHoliday == "" && it.holidays!!.isEmpty()) {
                        findViewById<TextView>(ViewIds.sale_time).apply { text = it.workHours!![i].openTime + "" }
                        break
                    } else {
                        findViewById<TextView>(ViewIds.sale_time).apply { text = "${it.workHours!![i].openTime} ~ ${it.workHours!![i].closeTime}" }
                        break
                    }

                }
            }
            val layoutManager = LinearLayoutManager(this)
            layoutManager.orientation = RecyclerView.VERTICAL
            findViewById<RecyclerView>(ViewIds.work_hour_recycler_view).apply {
                this.layoutManager = layoutManager
            }.also { re ->
                re.adapter = WorkHourAdapter(it.workHours!!)
            }
        } else {
            findViewById<LinearLayout>(ViewIds.ll_work_hour).apply { visibility = View.GONE }
            findViewById<RecyclerView>(ViewIds.work_hour_recycler_view).apply { visibility = View.GONE }
        }
    }

    @SuppressLint("CheckResult")
    private fun deleteBlockedShop(shopId: String) {
        ApiManager.apiService.customersBlockedShopDelete(shopId)
            .compose(bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                showToast("첫화면에서 이 장소 다시 추천 받을래요", 0)
                AnalyticsTracker.getInstance(this).track("")
            }, { t ->
                ErrorLogConsumer.accept(t)
                restoreAdCheck(true)
            })
    }

    private fun restoreAdCheck(isBlocked: Boolean) {
        showToast("요청을 처리하지 못했어요. 잠시 후 다시 시도해 주세요", 0, ToastUtils.Type.WARNING)
        listOf(ViewIds.isRecommendedCheckbox, ViewIds.isRecommendedCheckbox2).forEach { id ->
            findViewById<AppCompatCheckBox>(id)?.let { checkbox ->
                checkbox.setOnCheckedChangeListener(null)
                checkbox.isChecked = isBlocked
                setAdCheckListener(checkbox)
            }
        }
    }

    @SuppressLint("CheckResult")
    private fun addBlockedShop(shopId: String) {
        ApiManager.apiService.customersBlockedShopPut(shopId)
            .compose(bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                showToast("첫화면에서 이 장소 추천 안 받을래요", 0)
                AnalyticsTracker.getInstance(this).track("")
            }, { t ->
                ErrorLogConsumerAlt.accept(t)
                restoreAdCheck(false)
            })
    }

    @SuppressLint("CheckResult")
    private fun loadShopDetail(advertisementId: String) {
        ApiManager.apiService.fetchShopDetailInfo(advertisementId)
            .compose(bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                if (it == null) {
                    showLayout(Layout.CONNECTION_PROBLEM)
                } else {
                    shopDetail = it
                    val scrollLayoutParams = findViewById<NestedScrollView>(ViewIds.scroll).layoutParams as CoordinatorLayout.LayoutParams
                    val list = it.remainTimeMessage.split('|')

                    if (it.isMiningAvailableNow || list.size >= 3) {
                        showHotGoldEventBox(it)
                    } else {
                        bindGoldPoint(it)
                    }


                    if (it.images!!.isEmpty()) {
                        setupNoImageHeader(scrollLayoutParams, it)
                    } else {
                        setupImagePager(scrollLayoutParams, it)
                    }

                    bindShopInfo(it)
                    bindWorkHours(it)
                    bindKeywordsAndAmenities(it)
                    bindMenus(it)
                    bindPhone(it)
                    bindIntroduction(it)
                    bindHoliday(it)
                    bindHomepage(it)
                    setupClickListeners(it)
                    if (::mGoogleMap.isInitialized) updateMarker(it)
                    bindFeelingTags(it)
                    showLayout(Layout.SHOP_INFO)
                }
            }, {
                Log.e("ShopDetail", it.localizedMessage ?: it.toString())
                it.printStackTrace()
                showLayout(Layout.CONNECTION_PROBLEM)
            })
    }

    private fun bindHoliday(it: AdvertisementDetail) {
        if (it.regularHoliday == "" && it.holidays!!.isEmpty()) {
            findViewById<TextView>(ViewIds.event_holiday).visibility = View.GONE
            findViewById<TextView>(ViewIds.tv_holiday).text = ""
        } else if (it.regularHoliday == "") {
            findViewById<TextView>(ViewIds.event_holiday).visibility = View.VISIBLE
            findViewById<TextView>(ViewIds.tv_holiday).text = ""
        } else {
            findViewById<TextView>(ViewIds.tv_holiday).text = it.regularHoliday
        }
    }

    private fun bindFeelingTags(it: AdvertisementDetail) {
        if (it.feelingTag!!.isEmpty()) {
            findViewById<LinearLayout>(ViewIds.ll_feeling_tag).apply { visibility = View.GONE }
        } else {
            if (it.feelingTag != null) {
                feelingTags.clear()
                feelingTags.addAll(it.feelingTag!!)
            }
            tagAdapter.notifyDataSetChanged()
        }
    }

    private fun bindPhone(it: AdvertisementDetail?) {
        if (it?.phoneNumber == "0") {
            findViewById<TextView>(ViewIds.tv_call).visibility = View.GONE
        } else {
            val phone = it?.phoneNumber
            findViewById<TextView>(ViewIds.tv_call).apply { text = phone }
            when {
                null != phone -> {
                    if (phone.length > 2) {
                        isPhoneAvailable = true
                        TooltipCompat.setTooltipText(findViewById<TextView>(ViewIds.tv_call), phone)
                    }
                }
                else -> {
                    isPhoneAvailable = false
                    TooltipCompat.setTooltipText(findViewById<TextView>(ViewIds.tv_call), null)
                }
            }
        }
    }

    private fun bindHomepage(it: AdvertisementDetail) {
        if (it.mobileWebUrl.isEmpty()) {
            findViewById<LinearLayout>(ViewIds.ll_mobile_homepage).apply { visibility = View.GONE }
            findViewById<View>(ViewIds.underline_hompage_url).apply { visibility = View.VISIBLE }
        } else {
            findViewById<View>(ViewIds.underline_hompage_url).apply { visibility = View.GONE }
        }
    }

    private fun bindIntroduction(it: AdvertisementDetail) {
        if (it.introduction.isNullOrBlank()) {
            findViewById<TextView>(ViewIds.introduction).apply { visibility = View.GONE }
            findViewById<View>(ViewIds.underline_introduction).apply { visibility = View.GONE }
        } else {
            findViewById<TextView>(ViewIds.introduction).apply { text = it.introduction }
            if (findViewById<TextView>(ViewIds.introduction).text.lines().size > 2) {
                TextViewHelper.makeTextViewResizable(findViewById(ViewIds.introduction), 3, "", true, "...")
            }
        }
    }

    private fun bindKeywordsAndAmenities(it: AdvertisementDetail) {
        if (it.keywords!!.isNotEmpty()) {
            val builder = StringBuilder()
            for (i in it.keywords!!.indices) {
                builder.append(" #" + it.keywords!![i])
            }
            TextViewHelper.setBoldPartial(findViewById(ViewIds.owner_tag), (it.businessType + builder.toString()), it.businessType)
        } else {
            TextViewHelper.setBoldPartial(findViewById(ViewIds.owner_tag), it.businessType, it.businessType)
        }

        if (it.amenities!!.isNotEmpty()) {
            val layoutManager = LinearLayoutManager(this)
            layoutManager.orientation = LinearLayoutManager.HORIZONTAL
            findViewById<RecyclerView>(ViewIds.horizon_list_view).apply {
                hasFixedSize()
                this.layoutManager = layoutManager

            }.also { it1 -> it1.adapter = AmenitiesAdapter(it.amenities!!) }
        } else {
            findViewById<View>(ViewIds.underline_view_above_horizon_list_view).visibility = View.GONE
            findViewById<RecyclerView>(ViewIds.horizon_list_view).visibility = View.GONE
            findViewById<AppCompatImageView>(ViewIds.gradient_view).visibility = View.GONE
        }
    }

    private fun setupClickListeners(it: AdvertisementDetail) {
        findViewById<ImageButton>(ViewIds.work_hour_extend_btn).setOnClickListener(object : View.OnClickListener {
            var isClicked = false
            override fun onClick(p0: View?) {
                when (isClicked) {
                    true -> {
                        isClicked = false
                        AnalyticsTracker.getInstance(this@ShopDetailActivity).track("업체상세_영업시간 닫기")
                        findViewById<ImageButton>(ViewIds.work_hour_extend_btn).setImageResource(R.drawable.arrow_down_gray)
                        findViewById<RecyclerView>(ViewIds.work_hour_recycler_view).visibility = View.GONE
                    }
                    else -> {
                        isClicked = true
                        AnalyticsTracker.getInstance(this@ShopDetailActivity).track("업체상세_영업시간 열기")
                        findViewById<ImageButton>(ViewIds.work_hour_extend_btn).setImageResource(R.drawable.arrow_up_gray)
                        findViewById<RecyclerView>(ViewIds.work_hour_recycler_view).visibility = View.VISIBLE
                    }
                }
            }
        })

        if (it.images!!.size != 0) {
            if (it.vrUrl.isEmpty()) {
                findViewById<TextView>(ViewIds.fab_vr).visibility = View.GONE
                val layoutParams: ViewGroup.LayoutParams = findViewById<TextView>(ViewIds.fab_image).layoutParams
                (layoutParams as CoordinatorLayout.LayoutParams).setMargins(0, 0, 43, 0)
            } else {
                findViewById<TextView>(ViewIds.fab_vr).setOnClickListener { _ ->
                    startActivity<WebViewActivity>("url" to it.vrUrl)
                    AnalyticsTracker.getInstance(this@ShopDetailActivity).track("업체상세_VR자세히보기")
                }
            }

            if (it.images!!.size == 1) {
                findViewById<TextView>(ViewIds.fab_image).visibility = View.GONE
            } else {
                findViewById<TextView>(ViewIds.fab_image).setOnClickListener { _ ->
                    startActivity<ImageViewerActivity>("images" to it.images, "currentPosition" to 0, "shopName" to it.name)
                }
            }
        } else {
            findViewById<TextView>(ViewIds.fab_image).visibility = View.GONE
            findViewById<TextView>(ViewIds.fab_vr).visibility = View.GONE
        }

        findViewById<TextView>(ViewIds.event_holiday).setOnClickListener { _ ->
            if (it.holidays == null) {
                showToast("휴무일 정보가 존재하지 않습니다.", 0, ToastUtils.Type.WARNING)
            } else {
                holidayDialog.showSafely(this)
                AnalyticsTracker.getInstance(this).track("")
            }
        }

        findViewById<LinearLayout>(ViewIds.ll_mobile_homepage).setOnClickListener { _ ->
            if (it.mobileWebUrl.isNotEmpty()) {
                startActivity<WebViewActivity>("url" to it.mobileWebUrl)
                AnalyticsTracker.getInstance(this).track("업체상세_모바일홈페이지")
            }
        }

        findViewById<TextView>(ViewIds.tv_call).setOnClickListener(CallButtonClickListener(this, it))

        findViewById<AppCompatImageButton>(ViewIds.share_area).setOnClickListener { _ ->
            val template = LocationTemplate
                .newBuilder(
                    it.address,
                    ContentObject.newBuilder(
                        it.name,
                        "https://cdn.example/share/share_image.png",
                        LinkObject.newBuilder()
                            .setMobileWebUrl("/store/apps/details?id=APP_PACKAGE_ID")
                            .build()
                    )
                        .setDescrption("${it.name}")
                        .build()
                )
                .setAddressTitle(it.name)
                .addButton(
                    ButtonObject(
                        "",
                        LinkObject.newBuilder()
                            .setWebUrl("https://app.example/web/invitation?invitation_code=")
                            .setMobileWebUrl("https://app.example/web/invitation?invitation_code=")
                            .build()
                    )
                )
                .build()

            KakaoLinkService.getInstance().sendDefault(this, template, object : ResponseCallback<KakaoLinkResponse>() {
                override fun onFailure(errorResult: ErrorResult) {
                    showToast("유효하지 않은 주소입니다. 위치 공유를 할 수가 없습니다.", 0)
                    AnalyticsTracker.getInstance(this@ShopDetailActivity.applicationContext).track("업체상세_공유하기_유효하지않은주소")
                    Logger.e(errorResult.toString())
                }

                override fun onSuccess(result: KakaoLinkResponse) {
                    AnalyticsTracker.getInstance(this@ShopDetailActivity.applicationContext).track("업체상세_공유하기성공")
                    Logger.e(result.toString())
                }

            })

            AnalyticsTracker.getInstance(this).track("업체상세_공유하기")
        }

        findViewById<TextView>(ViewIds.textView_shop_address).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                AnalyticsTracker.getInstance(this@ShopDetailActivity).track("업체상세_주소복사하기")
                val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                val clip = ClipData.newPlainText("label", findViewById<TextView>(ViewIds.textView_shop_address).text.toString())
                clipboard.setPrimaryClip(clip)
                showToast("주소가 클립보드에 복사되었습니다", 0)
            }

        })

        findViewById<RecyclerView>(ViewIds.horizon_list_view).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                when (findViewById<RecyclerView>(ViewIds.horizon_list_view).canScrollHorizontally(1)) {
                    false -> {
                        findViewById<AppCompatImageView>(ViewIds.gradient_view).visibility = View.GONE
                    }
                    else -> {
                        findViewById<AppCompatImageView>(ViewIds.gradient_view).visibility = View.VISIBLE
                    }
                }
            }
        })

        findViewById<TextView>(ViewIds.try_full_screen).setOnClickListener {
            startActivity<EnLargementMapActivity>("lat" to shopDetail.latitude, "lng" to shopDetail.longitude)
            overridePendingTransition(0, 0)
        }
    }

    private fun updateMarker(it: AdvertisementDetail) {
        val shopPosition = LatLng(it.latitude, it.longitude)
        marker?.remove()
        mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(shopPosition, 17f))
        marker = mGoogleMap.addMarker(
            MarkerOptions()
                .icon(BitmapDescriptorFactory.fromBitmap(AppUtils.getBitmapFromVectorDrawable(this, R.drawable.ic_gps_yellow)))
                .position(shopPosition))
    }

    private fun setupHeaderControls(detail: AdvertisementDetail) {
        findViewById<ImageButton>(ViewIds.backButton2).setOnClickListener(backClickListener)
        findViewById<AppCompatCheckBox>(ViewIds.isRecommendedCheckbox2).apply {
            val buttonStates = StateListDrawable()
            val uncheckedItem = getDrawableCompat(R.drawable.ic_ad_off) ?: return
            val checkedItem = getDrawableCompat(R.drawable.ic_ad_on) ?: return
            buttonStates.addState(intArrayOf(android.R.attr.state_checked), uncheckedItem)
            buttonStates.addState(intArrayOf(), checkedItem)
            buttonDrawable = buttonStates
        }
        findViewById<AppCompatImageButton>(ViewIds.share_area2).setOnClickListener {
            val template = LocationTemplate
                .newBuilder(
                    detail.address,
                    ContentObject.newBuilder(
                        detail.name,
                        "https://cdn.example/share/share_image.png",
                        LinkObject.newBuilder()
                            .setWebUrl("/store/apps/details?id=APP_PACKAGE_ID")
                            .setMobileWebUrl("/store/apps/details?id=APP_PACKAGE_ID")
                            .build()
                    )
                        .setDescrption("${detail.name}")
                        .build()
                )
                .setAddressTitle(detail.name)
                .addButton(
                    ButtonObject(
                        "",
                        LinkObject.newBuilder()
                            .setWebUrl("https://app.example/web/invitation?invitation_code=")
                            .setMobileWebUrl("https://app.example/web/invitation?invitation_code=")
                            .build()
                    )
                )
                .build()

            KakaoLinkService.getInstance().sendDefault(this, template, object : ResponseCallback<KakaoLinkResponse>() {
                override fun onFailure(errorResult: ErrorResult) {
                    showToast("유효하지 않은 주소입니다. 위치 공유를 할 수가 없습니다.", 0)
                    AnalyticsTracker.getInstance(this@ShopDetailActivity.applicationContext).track("업체상세_공유하기_유효하지않은주소")
                    Logger.e(errorResult.toString())
                }

                override fun onSuccess(result: KakaoLinkResponse) {
                    AnalyticsTracker.getInstance(this@ShopDetailActivity.applicationContext).track("업체상세_공유하기성공")
                    Logger.e(result.toString())
                }
            })
            AnalyticsTracker.getInstance(this).track("업체상세_공유하기")
        }
    }

    private fun setupNoImageHeader(param: CoordinatorLayout.LayoutParams, it: AdvertisementDetail) {
        param.behavior = null
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = ContextCompat.getColor(this, R.color.colorPrimaryDark)
        }
        findViewById<AppBarLayout>(ViewIds.app_bar).visibility = View.GONE
        findViewById<Toolbar>(ViewIds.sub_toolbar).visibility = View.VISIBLE
        param.setMargins(0, resolveDimensionPixelSize(R.attr.actionBarSize) + 25, 0, 0)

        findViewById<AppCompatCheckBox>(ViewIds.isRecommendedCheckbox2).apply {
            isChecked = it.isBlocked
        }.also { checkbox ->
            setAdCheckListener(checkbox)
        }

        setupHeaderControls(it)

    }

    // Resolves a dimension theme attribute to pixels.
    private fun Context.resolveDimensionPixelSize(attr: Int): Int {
        val data = resolveThemeAttribute(attr).data
        return TypedValue.complexToDimensionPixelSize(data, resources.displayMetrics)
    }

    private fun Context.resolveThemeAttribute(attr: Int): TypedValue {
        val value = TypedValue()
        theme.resolveAttribute(attr, value, true)
        return value
    }

    private fun setupImagePager(param: CoordinatorLayout.LayoutParams, b: AdvertisementDetail) {
        param.behavior = AppBarLayout.ScrollingViewBehavior()
        findViewById<CollapsingToolbarLayout>(ViewIds.collapsing_toolbar).title = b.name
        findViewById<CollapsingToolbarLayout>(ViewIds.collapsing_toolbar).setExpandedTitleTextAppearance(R.style.ExpandedAppBar)
        findViewById<CollapsingToolbarLayout>(ViewIds.collapsing_toolbar).setExpandedTitleTextColor(ColorStateList.valueOf(Color.TRANSPARENT))
        findViewById<AppBarLayout>(ViewIds.app_bar).visibility = View.VISIBLE
        findViewById<Toolbar>(ViewIds.sub_toolbar).visibility = View.GONE
        param.setMargins(0, 0, 0, 0)

        val pagerAdapter = ShopImagePagerAdapter(b.images!!, b.name, true)
        findViewById<ViewPager>(ViewIds.viewpager_image).apply { adapter = pagerAdapter }
        findViewById<ViewPager>(ViewIds.viewpager_image).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            @SuppressLint("")
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                findViewById<TextView>(ViewIds.images_cnt).text = "${(position % b.images!!.size) + 1} / ${b.images!!.size}"
            }

            override fun onPageSelected(position: Int) {
            }

            override fun onPageScrollStateChanged(state: Int) {
            }

        })
    }

    private fun loadMapAsync() {
        (supportFragmentManager.findFragmentById(R.id.shopDetailMap) as SupportMapFragment).getMapAsync(object : OnMapReadyCallback {
            override fun onMapReady(p0: GoogleMap?) {
                mGoogleMap = p0!!
                mGoogleMap.uiSettings.isScrollGesturesEnabled = false
                mGoogleMap.setOnCameraIdleListener(this@ShopDetailActivity)
                if (shopDetail.shopId.isNotEmpty()) updateMarker(shopDetail)
                mGoogleMap.setOnMapClickListener(object : GoogleMap.OnMapClickListener {
                    override fun onMapClick(p0: LatLng?) {
                        startActivity<EnLargementMapActivity>("lat" to shopDetail.latitude, "lng" to shopDetail.longitude)
                        overridePendingTransition(0, 0)
                    }

                })
            }
        })
    }

    private fun bindGoldPoint(it: AdvertisementDetail) {
        when {
            Integer.parseInt(it.point) > 50 -> {
                findViewById<AppCompatImageView>(ViewIds.image_view_gold).setImageDrawable(getDrawableCompat(R.drawable.ic_gold_24dp))
            }
            else -> {
                findViewById<LinearLayout>(ViewIds.ll_point).apply {
                    visibility = View.INVISIBLE
                }
            }
        }
    }

    internal fun updateGoldIcon(ad: AdvertisementDetail) {
        when {
            ad.isMiningAvailableNow -> {
                findViewById<AppCompatImageView>(ViewIds.image_view_gold).setImageDrawable(getDrawableCompat(R.drawable.ic_gold_hot_gold))
            }
            ad.remainTimeMessage.split('|').size >= 3 -> {
                findViewById<AppCompatImageView>(ViewIds.image_view_gold).setImageDrawable(getDrawableCompat(R.drawable.ic_gold_hot_gold))
            }
            Integer.parseInt(ad.point) > 50 -> {
                findViewById<AppCompatImageView>(ViewIds.image_view_gold).setImageDrawable(getDrawableCompat(R.drawable.ic_gold_24dp))
            }
            else -> {
                findViewById<LinearLayout>(ViewIds.ll_point).apply {
                    visibility = View.INVISIBLE
                }
            }
        }
    }

    private fun showHotGoldEventBox(ad: AdvertisementDetail) {
        val remainTimeList = ad.remainTimeMessage.split('|')

        val isGoldAvailable = when {
            ad.isMiningAvailableNow -> true
            remainTimeList.size >= 3 -> true
            else -> false
        }

        val bindingAction: (View) -> Unit = LayoutBindingAction(this, remainTimeList, ad, isGoldAvailable)

        (hotGoldEventBox ?: findViewById<View?>(R.id.layout_hot_gold_evnet_box))?.let { view ->
            bindingAction(view)
            view.visibility = if (isGoldAvailable) {
                View.VISIBLE
            } else {
                View.GONE

            }
        } ?: if (isGoldAvailable) {
            findViewById<ViewStub>(ViewIds.viewStub_hot_gold_event_box).inflate().also { view ->
                bindingAction(view)
                view.visibility = View.VISIBLE
                hotGoldEventBox = view
            }
        } else null
    }

    override fun onCameraIdle() {
        AnalyticsTracker.getInstance(this).track("업체상세_지도이동")
    }

    private fun loadContent() {
        if (!NetworkUtils.isNetworkAvailable()) {
            showLayout(Layout.CONNECTION_PROBLEM)
            return
        }

        findViewById<AppCompatCheckBox>(ViewIds.isRecommendedCheckbox2).setButtonDrawable(getDrawableCompat(R.drawable.ic_ad_on))
        findViewById<TextView>(ViewIds.textView_shop_address).setCompoundDrawablesWithIntrinsicBounds(getDrawableCompat(R.drawable.ic_gps_gray), null, null, null)
        findViewById<TextView>(ViewIds.event_holiday).background = getDrawableCompat(R.drawable.rectangle_24dp_rounded_stroke_darkgray)

        findViewById<AppCompatCheckBox>(ViewIds.isRecommendedCheckbox).apply {
            val buttonStates = StateListDrawable()
            val uncheckedItem = getDrawableCompat(R.drawable.ad_off_white) ?: return
            val checkedItem = getDrawableCompat(R.drawable.ad_on_white) ?: return
            buttonStates.addState(intArrayOf(android.R.attr.state_checked), uncheckedItem)
            buttonStates.addState(intArrayOf(), checkedItem)
            buttonDrawable = buttonStates
        }


        findViewById<ImageButton>(ViewIds.back_button).setOnClickListener(backClickListener)
        findViewById<CollapsingToolbarLayout>(ViewIds.collapsing_toolbar).title = " "
        findViewById<RecyclerView>(ViewIds.recyclerView_tags).apply {

            adapter = tagAdapter
            layoutManager = FlexboxLayoutManager(this@ShopDetailActivity, FlexDirection.ROW, FlexWrap.WRAP)
        }
        findViewById<AppBarLayout>(ViewIds.app_bar).addOnOffsetChangedListener(object : AppBarStateChangeListener() {
            override fun onStateChanged(appBarLayout: AppBarLayout, state: State?) {
                when (state?.name) {
                    null -> {
                    }
                    State.COLLAPSED.name -> {
                        //toolbar is now collapsed
                        findViewById<TextView>(ViewIds.fab_vr).visibility = View.GONE
                        findViewById<TextView>(ViewIds.fab_image).visibility = View.GONE
                        findViewById<AppCompatImageButton>(ViewIds.share_area).visibility = View.VISIBLE
                        findViewById<AppCompatCheckBox>(ViewIds.isRecommendedCheckbox).visibility = View.VISIBLE
                        findViewById<TextView>(ViewIds.images_cnt).visibility = View.GONE
                    }
                    else -> {
                        //toolbar is now expanded
                        if (shopDetail.vrUrl != "") {
                            findViewById<TextView>(ViewIds.fab_vr).visibility = View.VISIBLE
                        }
                        findViewById<TextView>(ViewIds.fab_image).visibility = View.VISIBLE
                        findViewById<AppCompatImageButton>(ViewIds.share_area).visibility = View.GONE
                        findViewById<AppCompatCheckBox>(ViewIds.isRecommendedCheckbox).visibility = View.GONE
                        findViewById<TextView>(ViewIds.images_cnt).visibility = View.VISIBLE
                    }
                }
            }
        })
        loadMapAsync()
        loadShopDetail(intent.getStringExtra("advertisementId")!!)
    }

    private fun setAdCheckListener(checkbox: AppCompatCheckBox) = checkbox.setOnCheckedChangeListener { buttonView, isChecked ->
        if (isChecked) {
            AnalyticsTracker.getInstance(this).track("업체상세_광고보기_OFF")
            addBlockedShop(shopDetail.shopId)
        } else {
            AnalyticsTracker.getInstance(this).track("업체상세_광고보기_ON")
            deleteBlockedShop(shopDetail.shopId)
        }
    }

    private fun showLayout(value: Layout) {
        when (value) {
            Layout.CONNECTION_PROBLEM -> {
                listOf(
                    findViewById<Toolbar>(ViewIds.sub_toolbar),
                    findViewById<AppBarLayout>(ViewIds.app_bar),
                    findViewById<NestedScrollView>(ViewIds.scroll)
                ).forEach {
                    if (it != null)
                        if (it.visibility != View.GONE) {
                            it.visibility = View.GONE
                        }
                }
                findViewById<Toolbar>(ViewIds.toolBar_connection_problem).apply {
                    visibility = View.VISIBLE
                }
                findViewById<ImageButton>(ViewIds.backButton3).setOnClickListener(backClickListener)
                if (connectionProblemView == null) {
                    connectionProblemView = findViewById<ViewStub>(ViewIds.viewStub_connection_problem).inflate().also { view ->
                        view.findViewById<View>(R.id.container_button)?.setOnClickListener {
                            loadContent()
                        }
                        view.visibility = View.VISIBLE
                    }
                } else {
                    connectionProblemView!!.visibility = View.VISIBLE
                }
            }
            Layout.SHOP_INFO -> {
                listOf(
                    connectionProblemView,
                    findViewById<Toolbar>(ViewIds.toolBar_connection_problem)
                ).forEach {
                    if (it != null)
                        if (it.visibility != View.GONE) {
                            it.visibility = View.GONE
                        }
                }
                findViewById<NestedScrollView>(ViewIds.scroll).apply {
                    visibility = View.VISIBLE
                }
            }
        }
        currentLayout = value
    }

    enum class Layout {
        CONNECTION_PROBLEM, SHOP_INFO
    }


    /**
     * Expects the tokens in the order gold, label, time; only the first three are read.
     */
    class LayoutBindingAction(
        private val activity: ShopDetailActivity,
        private val goldGoldAndTimeTokens: List<String>,
        private val detailedAdvertisement: AdvertisementDetail,
        private val showPeriodMessage: Boolean
    ) : (View) -> Unit {
        override fun invoke(itemView: View) {

            fun setGoldAndTime(gold: String?, label: String?, time: String?) {
                val textViewGold = itemView.findViewById<TextView>(R.id.textView_hot_gold_time_gold)
                val textViewLabel = itemView.findViewById<TextView>(R.id.textView_hot_gold_time_label)
                val textViewTime = itemView.findViewById<TextView>(R.id.textView_hot_gold_time)

                // A parsable gold value gets grouping separators, so "12000" shows as "12,000"; if
                // parsing throws, the unformatted first token is shown instead.
                textViewGold.text = if (gold != null) {
                    try {
                        val goldValue = gold.toInt()
                        String.format("%,d", goldValue)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        goldGoldAndTimeTokens[0]
                    }
                } else {
                    null
                }

                textViewLabel.text = label
                textViewTime.text = time
            }

            activity.updateGoldIcon(detailedAdvertisement)

            // With fewer than three tokens, gold and label are set to null and the advertisement's
            // remaining-time message fills the time view.
            if (goldGoldAndTimeTokens.size >= 3) {
                setGoldAndTime(
                    goldGoldAndTimeTokens[0],
                    goldGoldAndTimeTokens[1],
                    goldGoldAndTimeTokens[2]
                )
            } else {
                setGoldAndTime(null, null, detailedAdvertisement.remainTimeMessage)
            }

            if (showPeriodMessage) {
                val textViewPeriodMessage = itemView.findViewById<TextView>(R.id.textView_period_message)
                // A blank message hides the view with GONE; a non-blank one only sets the text and
                // leaves visibility as it is.
                if (detailedAdvertisement.periodMessage.isBlank()) {
                    textViewPeriodMessage.visibility = View.GONE
                } else {
                    textViewPeriodMessage.text = detailedAdvertisement.periodMessage
                }
            }

        }
    }

    class CallButtonClickListener(
        private val activity: ShopDetailActivity,
        private val detailedAdvertisement: AdvertisementDetail
    ) : View.OnClickListener {
        override fun onClick(v: View) {
            AnalyticsTracker.getInstance(activity).track("업체상세_전화")

            // Returning here means no permission request is made for a shop without a phone
            // number.
            if (!activity.isPhoneAvailable) {
                activity.showToast("아직 전화번호가 등록되지 않은 매장이에요", Toast.LENGTH_SHORT, ToastUtils.Type.WARNING)
                return
            }

            val permissions = listOf(Manifest.permission.CALL_PHONE)

            // ACTION_DIAL only opens the dialer with the number filled in and does not place the
            // call.
            val dialShop = {
                val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:${detailedAdvertisement.phoneNumber}"))
                activity.startActivity(intent)
            }

            // Both the granted and the denied outcome open the dialer.
            val successCallback: (List<String>) -> Unit = { dialShop() }

            val errorCallback: (List<String>) -> Unit = { dialShop() }

            activity.checkPermissions(permissions, successCallback, errorCallback)
        }
    }

    object ErrorLogConsumerAlt : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            if (t.localizedMessage != null) {
                Log.e("jdoe", t.localizedMessage!!)
            }

            t.printStackTrace()
        }
    }

    /**
     * Behaves the same as ErrorLogConsumerAlt: the null check guards the non-null assertion, and
     * the stack trace is printed either way.
     */
    object ErrorLogConsumer : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            if (t.localizedMessage != null) {
                Log.e("jdoe", t.localizedMessage!!)
            }

            t.printStackTrace()
        }
    }
}
