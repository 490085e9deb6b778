/*
 * Supplies shop photos to a ViewPager as an endless loop, mapping every page position back onto
 * the image list. With hasListener set, each page is a center-cropped frame that opens the
 * full-screen image viewer when tapped. Otherwise each page is a fit-center zoomable PhotoView.
 * Pages are keyed by their own view, added to the container when created and removed when
 * destroyed.
 */
package kr.jalvavia.flier_customer_android.adapters

import android.content.Intent
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.viewpager.widget.PagerAdapter

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.github.chrisbanes.photoview.PhotoView

import kr.jalvavia.flier_customer_android.R
import kr.jalvavia.flier_customer_android.views.activities.ImageViewerActivity

class ShopImagePagerAdapter(
        private val images: ArrayList<String>,
        private val shopName: String,
        private val hasListener: Boolean
) : PagerAdapter() {

    override fun getCount(): Int {
        // A practically unbounded count lets the user keep swiping. The real image index comes
        // from the modulo in instantiateItem.
        return Integer.MAX_VALUE
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view === obj
    }

    /**
     * The image list must not be empty, since the modulo divides by its size. With three images,
     * page 7 shows image 1.
     */
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // Endless paging: wrap the page position around the image list
        val imagePosition = position % images.size
        val view: View
        if (hasListener) {
            view = LayoutInflater.from(container.rootView.context).inflate(R.layout.view_image_item, container, false) as FrameLayout
            val imageView = view.findViewById<ImageView>(R.id.image_view_image)
            view.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    Log.d("ImagePager", "This page was clicked: $imagePosition")
                    val intent = Intent(container.context, ImageViewerActivity::class.java)
                    // The viewer receives the whole list, the index of the tapped image and the
                    // shop name.
                    intent.putStringArrayListExtra("images", images)
                    intent.putExtra("currentPosition", imagePosition)
                    intent.putExtra("shopName", shopName)
                    // the pager's own context is the activity; the root view's is the window's, which can't start one
                    container.context.startActivity(intent)
                }
            })

            Glide.with(container.rootView.context)
                    .load(images[imagePosition])
                    .apply(RequestOptions.centerCropTransform())
                    .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.RESOURCE))
                    .thumbnail(0.5f)
                    .into(imageView)
        } else {
            view = LayoutInflater.from(container.rootView.context).inflate(R.layout.view_image, container, false) as PhotoView
            Glide.with(container.rootView.context)
                    .load(images[imagePosition])
                    .apply(RequestOptions.fitCenterTransform())
                    .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL))
                    .thumbnail(0.1f)
                    .into(view)
        }
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }
}
