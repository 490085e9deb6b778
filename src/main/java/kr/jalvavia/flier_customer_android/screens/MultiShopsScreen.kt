/*
 * Shows one lock-screen page listing several shop ads, chosen by the position passed to
 * newInstance. The data is not fetched here; it is read from the shared LockScreenResultStore.
 * setData takes screens[position], loads its background and renders its HTML message. It then
 * inflates one row per ad into the item container, each row wired to an AdClickListener.
 * onViewCreated copies the stored user into UserSession and writes the greeting, which relies on
 * BaseFragment having set rootView first.
 */
package kr.jalvavia.flier_customer_android.screens

import android.graphics.Color
import android.os.Bundle
import android.text.Html
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions.centerCropTransform
import com.bumptech.glide.request.RequestOptions.diskCacheStrategyOf
import kr.jalvavia.flier_customer_android.R
import kr.jalvavia.flier_customer_android.UserSession
import kr.jalvavia.flier_customer_android.ViewIds
import kr.jalvavia.flier_customer_android.store.AppSessionState
import kr.jalvavia.flier_customer_android.store.LockScreenResultStore
import kr.jalvavia.flier_customer_android.utils.AppUtils

class MultiShopsScreen : BaseFragment() {
    /**
     * Index into LockScreenResultStore's screens list, read from the arguments.
     */
    private var position = 0
    /**
     * One holder is reused for every row; it only points at the row currently being filled.
     */
    private lateinit var adItemHolder: AdItemHolder
    companion object {
        @JvmStatic
        fun newInstance(position: Int): MultiShopsScreen {
            val f = MultiShopsScreen()
            // Passing position through arguments lets the framework restore it whenever it
            // recreates the fragment.
            val args = Bundle()
            args.putInt("position", position)
            f.arguments = args
            return f
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreate(savedInstanceState)
        // Falls back to 0 when the key is absent, but arguments!! still throws if no bundle was
        // set.
        position = arguments!!.getInt("position", 0)
        Log.d("eaeaeaea", "CPVListFragment Pos : " + arguments!!.getInt("position", 0))
        return inflater.inflate(R.layout.fragment_cpv_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // super must run first, because it is what assigns rootView, which setData and the
        // greeting read.
        super.onViewCreated(view, savedInstanceState)
        val userInfo = AppSessionState.getInstance().userInfo;
        UserSession.user = userInfo;
        setData();
        // A null name gets a fixed fallback label; otherwise the name is followed by the honorific
        // suffix, e.g. a user named 민수 is shown as "민수님".
        if (userInfo.name==null) {
            rootView.findViewById<TextView>(ViewIds.txt_username).text="회원님"
        }else{
            rootView.findViewById<TextView>(ViewIds.txt_username).text="${userInfo.name}님"
        }
    }

    inner class AdItemHolder {
        var txtShopName: TextView? = null
        var txtGold: TextView? = null
        var goldTypeView: AppCompatImageView? = null
    }

    fun setData() {
        // With no screens loaded, nothing on the page is filled: no background, message or rows.
        if (LockScreenResultStore.instance.lockScreens.screens==null) return;
        val lockScreen = LockScreenResultStore.instance.lockScreens.screens!![position]
        // If building the request throws, the bundled cpv_multi_bg is loaded instead. Load
        // failures that Glide reports later do not reach this catch.
        try {
            Glide.with(this).load(lockScreen.imageUrl)
                .apply(centerCropTransform())
                .apply(diskCacheStrategyOf(DiskCacheStrategy.ALL))
                .thumbnail(0.1f)
                .into(rootView.findViewById<ImageView>(ViewIds.cpv_list_bg))
        }catch ( e:Exception){
            Glide.with(this).load(R.drawable.cpv_multi_bg)
                .apply(centerCropTransform())
                .apply(diskCacheStrategyOf(DiskCacheStrategy.ALL))
                .thumbnail(0.1f)
                .into(rootView.findViewById<ImageView>(ViewIds.cpv_list_bg))
        }
        val lockScreenText = rootView.findViewById<TextView>(ViewIds.cpv_multi_text)
        // API 24 and above need an explicit flag, so legacy mode is passed there; older versions
        // use the one-argument form.
        lockScreenText.text = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            Html.fromHtml(lockScreen.message, Html.FROM_HTML_MODE_LEGACY)
        } else {
            Html.fromHtml(lockScreen.message)
        }
        adItemHolder = AdItemHolder()
        // Rows are appended in list order, so the container shows the ads as the store orders
        // them.
        for(advertisements in lockScreen.ads!!){
           // Inflated with no parent, so the row takes its layout params from addView.
           val adItem = LayoutInflater.from(activity).inflate(R.layout.layout_lockscreen_item, null)
            adItemHolder.txtGold = adItem.findViewById<View>(R.id.textView_point) as TextView
            adItemHolder.txtShopName = adItem.findViewById<View>(R.id.textView_name) as TextView
            adItemHolder.goldTypeView = adItem.findViewById<View>(R.id.img_gold) as AppCompatImageView
            adItemHolder.txtShopName!!.text =advertisements.shopName
            // Above 50, the formatted points and a gold icon are shown, e.g. 120 shows as "120".
            // At 50 or less the text is blanked, and the icon is made invisible but still keeps
            // its space.
            if (advertisements.point > 50) {
                adItemHolder.txtGold!!.text =  AppUtils.cntFormat.format(advertisements.point)
                adItemHolder.goldTypeView!!.setImageResource(R.drawable.ic_gold_24dp)
            } else {
                adItemHolder.txtGold!!.text = ""
                adItemHolder.goldTypeView!!.visibility = View.INVISIBLE
            }
            // Both texts are forced to white, whatever the row layout sets.
            adItemHolder.txtShopName!!.setTextColor(Color.parseColor("#ffffff"))
            adItemHolder.txtGold!!.setTextColor(Color.parseColor("#ffffff"))
            rootView.findViewById<LinearLayout>(ViewIds.cpv_item_container).addView(adItem)
            // Each row's listener captures its own ad, so the shared holder being overwritten does
            // not affect clicks.
            adItem.setOnClickListener(AdClickListener(advertisements))
        }
    }
}
