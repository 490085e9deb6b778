/*
 * Shared body of the lock-screen pages that show one ad or none: SingleShopFragment,
 * SingleShopLinkFragment, EmptyShopFragment, EventSingleShopFragment and
 * EventSingleShopLinkFragment. Like SingleTimeboxFragment it reads screens[position] from
 * LockScreenResultStore: the ad's image (else the page's image, else the bundled cpv_single_bg)
 * fills the page, and the HTML message and the greeting are written. Event pages also show the
 * ad's points, which LockscreenActivity hides for them. Listed ads become rows wired to
 * AdClickListener as in MultiShopsScreen. Opening, granting and closing stay with
 * LockscreenActivity, which acts on the page's screenType and action.
 */
package kr.jalvavia.flier_customer_android.screens

import android.graphics.Color
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions.centerCropTransform
import com.bumptech.glide.request.RequestOptions.diskCacheStrategyOf
import kr.jalvavia.flier_customer_android.R
import kr.jalvavia.flier_customer_android.ViewIds
import kr.jalvavia.flier_customer_android.store.AppSessionState
import kr.jalvavia.flier_customer_android.store.LockScreenResultStore
import kr.jalvavia.flier_customer_android.utils.AppUtils

open class LockScreenPageFragment : BaseFragment() {
    /**
     * Index into the store's screens list, restored from the arguments in onCreateView.
     */
    private var position = 0

    /**
     * True on the EVENT_ pages, whose points LockscreenActivity does not show.
     */
    protected open val showsPoint = false

    /**
     * Called by each page's newInstance; the position lives in the arguments so it survives the
     * framework recreating the fragment.
     */
    protected fun putPosition(position: Int) {
        arguments = Bundle().apply { putInt("position", position) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        position = arguments!!.getInt("position", 0)
        return inflater.inflate(R.layout.fragment_lockscreen_page, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs after super, so rootView is already set when setData looks up views.
        setData()
    }

    private fun setData() {
        // No screens, or a position past the list, leaves the page with its layout defaults.
        val lockScreen = LockScreenResultStore.instance.lockScreens.screens?.getOrNull(position) ?: return
        val imageUrl = if (lockScreen.ad.imageUrl.isEmpty()) lockScreen.imageUrl else lockScreen.ad.imageUrl
        Glide.with(this).load(if (imageUrl.isEmpty()) R.drawable.cpv_single_bg else imageUrl)
            .apply(centerCropTransform())
            .apply(diskCacheStrategyOf(DiskCacheStrategy.ALL))
            .thumbnail(0.1f)
            .into(rootView.findViewById<ImageView>(ViewIds.single_shop_bg))
        rootView.findViewById<TextView>(ViewIds.event_description).text =
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                Html.fromHtml(lockScreen.message, Html.FROM_HTML_MODE_LEGACY)
            } else {
                Html.fromHtml(lockScreen.message)
            }
        val userName = AppSessionState.getInstance().userInfo.name
        rootView.findViewById<TextView>(ViewIds.lockscreen_username).text = if (userName == null) "회원님" else "${userName}님"
        val pointView = rootView.findViewById<TextView>(ViewIds.event_gold)
        if (showsPoint && lockScreen.ad.point > 0) {
            pointView.text = AppUtils.cntFormat.format(lockScreen.ad.point)
            pointView.visibility = View.VISIBLE
        } else {
            pointView.visibility = View.GONE
        }
        val container = rootView.findViewById<LinearLayout>(ViewIds.cpv_item_container)
        lockScreen.ads?.forEach { advertisement ->
            val adItem = LayoutInflater.from(activity).inflate(R.layout.layout_lockscreen_item, container, false)
            // Rows are white on the page image, as in MultiShopsScreen.
            adItem.findViewById<TextView>(R.id.textView_name).apply {
                text = advertisement.shopName
                setTextColor(Color.WHITE)
            }
            adItem.findViewById<TextView>(R.id.textView_point).apply {
                text = if (advertisement.point > 0) AppUtils.cntFormat.format(advertisement.point) else ""
                setTextColor(Color.WHITE)
            }
            container.addView(adItem)
            adItem.setOnClickListener(AdClickListener(advertisement))
        }
    }
}
