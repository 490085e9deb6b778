/*
 * Shows one lock-screen page for a single time-limited ad, chosen by the position given to
 * newInstance. setData reads screens[position] from LockScreenResultStore and uses the bundled
 * cpv_single_bg when the ad's image URL is empty. It then renders the HTML message and fills the
 * time window, date range, shop name, points and greeting. All of setData sits in one try, so any
 * exception stops the filling at that point and only prints a stack trace. onViewCreated calls
 * setData after super has assigned rootView.
 */
package kr.jalvavia.flier_customer_android.screens

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.Html
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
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

class SingleTimeboxFragment : BaseFragment() {
    /**
     * Index into the store's screens list, restored from the arguments in onCreateView.
     */
    private var position = 0

    companion object {
        @JvmStatic
        fun newInstance(position: Int): SingleTimeboxFragment {
            val f = SingleTimeboxFragment()
            // Storing position in arguments lets it survive the framework recreating the fragment.
            val args = Bundle()
            args.putInt("position", position)
            f.arguments = args
            return f
        }
    }

    @SuppressLint("SetTextI18n")
    private fun setData() {
        try {
            // A null screens list or an out-of-range position throws here; the catch below then
            // leaves the whole page unfilled.
            val lockScreen = LockScreenResultStore.instance.lockScreens.screens!![position]
            // Only an empty string selects the bundled background; any other URL is handed to
            // Glide as is.
            if ( lockScreen.ad.imageUrl.isEmpty()) {
                Glide.with(this).load(R.drawable.cpv_single_bg)
                    .apply(centerCropTransform())
                    .apply(diskCacheStrategyOf(DiskCacheStrategy.ALL))
                    .thumbnail(0.1f)
                    .into(rootView.findViewById<ImageView>(ViewIds.cpv_one_time_bg))
            }else{
                Glide.with(this).load(lockScreen.ad.imageUrl)
                    .apply(centerCropTransform())
                    .apply(diskCacheStrategyOf(DiskCacheStrategy.ALL))
                    .thumbnail(0.1f)
                    .into(rootView.findViewById<ImageView>(ViewIds.cpv_one_time_bg))
            }
            val lockScreenText = rootView.findViewById<TextView>(ViewIds.cpv_one_time_text)
            // API 24 and above take an explicit legacy flag; older versions use the deprecated
            // one-argument form.
            lockScreenText.text =if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                Html.fromHtml(lockScreen.message, Html.FROM_HTML_MODE_LEGACY)
            } else {
                Html.fromHtml(lockScreen.message)
            }
            val dueTime = rootView.findViewById<TextView>(ViewIds.due_time)
            // Start and end times are joined with " - " and a fixed suffix, so "10:00" and "12:00"
            // give "10:00 - 12:00 한정!".
            dueTime.text = lockScreen.ad.startTime + " - " + lockScreen.ad.endTime + " 한정!"
            val dueDate = rootView.findViewById<TextView>(ViewIds.due_date)
            // Dates are joined the same way with " ~ ", e.g. "05.01 ~ 05.31 까지".
            dueDate.text = lockScreen.ad.startDate + " ~ " + lockScreen.ad.endDate + " 까지"
            val shopName = rootView.findViewById<TextView>(ViewIds.shop_name)
            shopName.text =lockScreen.ad.shopName
            val pointView = rootView.findViewById<TextView>(ViewIds.point)
            // The points use the shared count format; there is no threshold here, unlike
            // MultiShopsScreen.
            pointView.text =  AppUtils.cntFormat.format(lockScreen.ad.point)
            val userInfo = AppSessionState.getInstance().userInfo;
            // The greeting follows the same rule as MultiShopsScreen: a fixed label when the name
            // is null, otherwise the name plus the suffix.
            if (userInfo.name==null) {
                rootView.findViewById<TextView>(ViewIds.txt_username).text="회원님"
            }else{
                rootView.findViewById<TextView>(ViewIds.txt_username).text="${userInfo.name}님"
            }
        }catch (e:Exception){
            // Whatever was filled before the failure stays on screen, and the remaining views keep
            // their layout defaults.
            e.printStackTrace();
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreate(savedInstanceState)
        // Defaults to 0 if the key is missing, while arguments!! still requires a bundle.
        position = arguments!!.getInt("position", 0)
        Log.d("eaeaeaea", "CVPOneTimeFragment Pos : " + arguments!!.getInt("position", 0))
        return inflater.inflate(R.layout.fragment_cpv_one_time, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs after super, so rootView is already set when setData looks up views.
        setData()
    }
}
