/*
 * Binds advertised shops to list rows, showing name, category, keywords, gold points, a closed
 * badge and hot-gold timing, and opens the shop detail screen when a row is tapped.
 * onBindViewHolder fills a ShopViewHolder from the model at that position and picks one of three
 * states: hot gold now, event, or normal. The hosting fragment supplies the activity used for
 * drawables and starts the detail screen.
 */
package kr.jalvavia.flier_customer_android.adapters

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.TooltipCompat
import androidx.recyclerview.widget.RecyclerView

import kr.jalvavia.flier_customer_android.R
import kr.jalvavia.flier_customer_android.models.AdvertisementModel
import kr.jalvavia.flier_customer_android.utils.AppUtils
import kr.jalvavia.flier_customer_android.utils.TextViewHelper
import kr.jalvavia.flier_customer_android.views.activities.ShopDetailActivity
import kr.jalvavia.flier_customer_android.views.fragments.main.MainMapFragment

class AdvertisementAdapter(
        private val items: List<AdvertisementModel>,
        private val fragment: MainMapFragment
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.row_shop, parent, false)
        return ShopViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ShopViewHolder) {
            // The lower indicator is always hidden. The upper one is made INVISIBLE only on the
            // first row, so it keeps its layout space there.
            holder.indicatorBelow.setVisibility(View.GONE)
            if (position == 0) { holder.indicatorAbove.setVisibility(View.INVISIBLE) } else { holder.indicatorAbove.setVisibility(View.VISIBLE) }
            val model = items[position]

            holder.rootView.tag = model.id

            holder.textViewName.text = model.shopName
            holder.textViewCategory.text = model.category

            // Keywords are joined with a spaced middle dot. When the list is empty, both the
            // keyword text and its bar are hidden.
            if (!model.keywords!!.isEmpty()) {
                val s = StringBuilder()
                for (i in model.keywords!!.indices) {
                    val temp = " \u00B7 " + model.keywords!![i]
                    s.append(temp)
                }
                holder.tvKeywords.setVisibility(View.VISIBLE)
                // Each keyword gets a three-character separator in front, and substring(2) drops
                // the first two characters. For keywords A and B the builder holds " · A · B" and
                // the text becomes " A · B".
                holder.tvKeywords.text = s.substring(2, s.length)
                holder.keywordBar.setVisibility(View.VISIBLE)
            } else {
                holder.keywordBar.setVisibility(View.GONE)
                holder.tvKeywords.setVisibility(View.GONE)
            }

            holder.textViewGold.text = AppUtils.cntFormat.format(model.point)
            holder.textViewName.setCompoundDrawablesWithIntrinsicBounds(
                    null, null, if (model.isOpen) null else AppUtils.getDrawableCompat(fragment.activity!!, R.drawable.ic_shop_close_badge), null)
            // The full name is offered as a long-press tooltip only when the name text is cut off.
            if (TextViewHelper.isEllipsize(holder.textViewName)) {
                holder.layoutContent.setLongClickable(true)
                TooltipCompat.setTooltipText(holder.layoutContent, model.shopName)
            } else {
                TooltipCompat.setTooltipText(holder.layoutContent, null)
                holder.layoutContent.setLongClickable(false)
            }

            // When mining is available now, the hot-gold icon replaces the gold icon and
            // remainTimeMessage is shown whole as the remaining time. The split timing group stays
            // hidden in this state.
            if (model.isMiningAvailableNow) {
                holder.imageViewGold.setImageDrawable(AppUtils.getDrawableCompat(fragment.activity!!, R.drawable.ic_gold_hot_gold))
                holder.imageViewGold.setVisibility(View.VISIBLE)
                holder.textViewGold.setVisibility(View.VISIBLE)
                holder.groupHotGoldTime.setVisibility(View.GONE)
                holder.textViewTimeRemainingUntilHotGoldEventEnd.text = model.remainTimeMessage
                holder.textViewTimeRemainingUntilHotGoldEventEnd.setVisibility(View.VISIBLE)
            } else {
                // Event shops hide the gold icon and amount but keep their space. Other shops show
                // the regular gold icon.
                if (model.isEvent) {
                    holder.imageViewGold.setVisibility(View.INVISIBLE)
                    holder.textViewGold.setVisibility(View.INVISIBLE)
                } else {
                    holder.imageViewGold.setImageResource(R.drawable.ic_gold_24dp)
                    holder.textViewGold.setVisibility(View.VISIBLE)
                    holder.imageViewGold.setVisibility(View.VISIBLE)
                }

                // Expected message parts: gold amount | label | time
                val timeToIsOpen = model.remainTimeMessage.split('|')
                // Only the first three parts are used, and the group is hidden when fewer arrive.
                // The amount gets thousands grouping, so "1500|label|time" shows 1,500. A first
                // part that is not an integer is shown as it came.
                if (timeToIsOpen.size >= 3) {
                    holder.textViewHotGoldTimeGold.setText(try { String.format("%,d", timeToIsOpen[0].toInt()) } catch (e: Exception) { e.printStackTrace(); timeToIsOpen[0] })
                    holder.textViewHotGoldTimeLabel.setText(timeToIsOpen[1])
                    holder.textViewHotGoldTime.setText(timeToIsOpen[2])
                    holder.groupHotGoldTime.setVisibility(View.VISIBLE)
                } else {
                    holder.groupHotGoldTime.setVisibility(View.GONE)
                }
                holder.textViewTimeRemainingUntilHotGoldEventEnd.setVisibility(View.GONE)
            }
        }
    }

    /**
     * Looks up the row's child views once per holder. The hot-gold views are looked up lazily on
     * first access, and taps on the content area go to onClick.
     */
    inner class ShopViewHolder(view: View) : RecyclerView.ViewHolder(view), View.OnClickListener {

        val rootView = view
        val layoutContent = view.findViewById<View>(R.id.layout_content)!!
        val textViewName = view.findViewById<TextView>(R.id.textView_name)!!
        val textViewCategory = view.findViewById<TextView>(R.id.textView_category)!!
        val textViewGold = view.findViewById<TextView>(R.id.textView_gold)!!
        val tvKeywords = view.findViewById<TextView>(R.id.tv_keywords)!!
        val imageViewGold = view.findViewById<ImageView>(R.id.imageView_gold)!!
        val groupRemainMiningCountLow: View = view.findViewById(R.id.group_remain_mining_count_low)
        val keywordBar: View = view.findViewById(R.id.keyword_bar)
        val indicatorAbove = view.findViewById<View>(R.id.indicator_above)!!
        val indicatorBelow = view.findViewById<View>(R.id.indicator_below)!!
        val groupHotGoldTime: View by lazy { view.findViewById<View>(R.id.group_hot_gold_time) }
        val textViewHotGoldTime: TextView by lazy { view.findViewById<TextView>(R.id.textView_hot_gold_time) }
        val textViewHotGoldTimeGold: TextView by lazy { view.findViewById<TextView>(R.id.textView_hot_gold_time_gold) }
        val textViewHotGoldTimeLabel: TextView by lazy { view.findViewById<TextView>(R.id.textView_hot_gold_time_label) }
        val textViewTimeRemainingUntilHotGoldEventEnd: TextView by lazy { view.findViewById<TextView>(R.id.textView_time_remaining_until_hot_gold_event_end) }

        init {
            layoutContent.setOnClickListener(this)
        }

        override fun onClick(v: View) {
            // Reads the item at the holder's current adapter position when the click happens. It
            // then opens the shop detail screen with that item's id under the advertisementId
            // extra.
            val model = items[adapterPosition]
            val intent = Intent(fragment.activity, ShopDetailActivity::class.java)
            intent.putExtra("advertisementId", model.id)
            fragment.startActivity(intent)
        }
    }
}
