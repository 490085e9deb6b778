/*
 * Full-screen pager over the strings passed in the intent extra "images", titled with "shopName"
 * and opened at "currentPosition", which defaults to 0. The back button finishes the activity, and
 * a page listener keeps the "n / total" counter up to date while the user swipes.
 */
package kr.jalvavia.flier_customer_android.views.activities

import android.annotation.SuppressLint
import android.os.Bundle
import androidx.viewpager.widget.ViewPager
import kotlinx.android.synthetic.main.activity_imageviewer.*
import kr.jalvavia.flier_customer_android.R
import kr.jalvavia.flier_customer_android.adapters.ShopImagePagerAdapter

class ImageViewerActivity : BaseActivity() {
    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_imageviewer)
        // Required extra: the !! throws if "images" is missing. The same list backs the adapter
        // and the counter.
        val b = intent.getStringArrayListExtra("images")!!
        val adapter = ShopImagePagerAdapter(b, intent.getStringExtra("shopName"), false)
        shop_name.text = intent.getStringExtra("shopName")
        viewpager_image_viewer.adapter = adapter
        viewpager_image_viewer.setCurrentItem(intent.getIntExtra("currentPosition", 0), true)

        image_viewer_back_button.setOnClickListener {
            finish()
        }

        viewpager_image_viewer.apply {
            addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {
                }

                @SuppressLint("SetTextI18n")
                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                    // The position is reduced modulo the list size; with 5 images, position 7
                    // gives pageNum 2 and the text "3 / 5".
                    val pageNum: Int = position % b.size
                    images_cnt.text = "${pageNum + 1} / ${b.size}"
                }

                override fun onPageSelected(position: Int) {
                }
            })
        }
    }
}
