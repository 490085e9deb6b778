/*
 * Turns a list of drawable resource ids into grid cells, one cell per id. Each cell inflates
 * stamp_grid_item and sets its image view's background to the id at that position.
 */
package kr.jalvavia.flier_customer_android.views.activities

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView

import kr.jalvavia.flier_customer_android.R

// 스탬프 리스트를 보여줄 그리드 뷰용 아답터

class StampGridAdapter(private val context: Context, private val stampImages: ArrayList<Int>) : BaseAdapter() {
    override fun getCount(): Int = stampImages.size

    /**
     * The item is the drawable resource id itself, and its id is simply the position.
     */
    override fun getItem(position: Int): Any = stampImages[position]

    override fun getItemId(position: Int): Long = position.toLong()

    @SuppressLint("ViewHolder", "InflateParams")
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val inflater: LayoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // A new cell is inflated without a parent on every call, so convertView is never reused.
        val gridView: View = inflater.inflate(R.layout.stamp_grid_item, null)
        val iv = gridView.findViewById<View>(R.id.iv_stamp_img) as? ImageView

        // An entry of 0 leaves the image view with the background its layout gives it.
        if (stampImages[position] != 0) {
            iv!!.setBackgroundResource(stampImages[position])
        }

        return gridView
    }
}
