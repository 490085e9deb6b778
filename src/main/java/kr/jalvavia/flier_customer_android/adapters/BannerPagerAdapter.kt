/*
 * Supplies a ViewPager with one banner page per image URL, inflating a banner layout for each page
 * and loading that page's URL into its ImageView with Glide. Each page reports 0.93 of the pager's
 * width, so part of the neighbouring banner stays visible. Pages are keyed by their own root view,
 * so the object returned from instantiateItem and the identity check in isViewFromObject must keep
 * agreeing.
 */
package kr.jalvavia.flier_customer_android.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop as q
import com.bumptech.glide.load.resource.bitmap.RoundedCorners as y
import com.bumptech.glide.request.RequestOptions
import kr.jalvavia.flier_customer_android.R

class BannerPagerAdapter(private var context: Context, private var imagesUrl: Array<String>) :
    PagerAdapter() {
    override fun getCount(): Int {
        return imagesUrl.size
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val inflater = LayoutInflater.from(container.context)
        val bannerView = inflater.inflate(R.layout.layout_mining_banner, container, false)
        val image: ImageView = bannerView.findViewById(R.id.imageView)
        // The request is built from the adapter's context, not the container's. The placeholder
        // drawable shows until the load completes, and DiskCacheStrategy.ALL keeps both the
        // downloaded data and the transformed result in Glide's disk cache.
        Glide.with(context).load(imagesUrl[position])
            .apply(RequestOptions().placeholder(R.drawable.mining_banner_placeholder))
            .apply(RequestOptions().transform(q()))
            .apply(RequestOptions().transforms(y(24)))
            .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL)).into(image)
        // PagerAdapter leaves attaching the page to the adapter, so the page is added to the
        // container here before being returned as its key.
        container.addView(bannerView)
        return bannerView
    }

    override fun getPageWidth(position: Int): Float {
        return 0.93f
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as ImageView)
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view === obj
    }
}
