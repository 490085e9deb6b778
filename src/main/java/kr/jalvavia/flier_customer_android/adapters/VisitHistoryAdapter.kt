/*
 * Feeds a RecyclerView with a visit history list, built from a flat list of typed rows: date
 * headers, a today header, visit entries, a loading row and an empty-state row. The caller fills
 * the shared dataSet through setAll, addAll and setProgress. Each row's viewType code then drives
 * getItemViewType, onCreateViewHolder and onBindViewHolder. Tapping a visit entry either fetches
 * the shop's feeling tags in the background and then opens FeelingTagActivity, or opens it at once
 * with the visit's existing tags; either way the result returns to the fragment. The nested
 * StickyHeaderDecoration rebuilds the current header through these same adapter methods and draws
 * it pinned above the list.
 */
package kr.jalvavia.flier_customer_android.adapters

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Canvas
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.text.SimpleDateFormat
import java.util.Locale
import kr.jalvavia.flier_customer_android.R
import kr.jalvavia.flier_customer_android.UserSession
import kr.jalvavia.flier_customer_android.api.ApiManager
import kr.jalvavia.flier_customer_android.models.FeelingTagRequest
import kr.jalvavia.flier_customer_android.models.VisitHistory
import kr.jalvavia.flier_customer_android.utils.AnalyticsTracker
import kr.jalvavia.flier_customer_android.utils.AppUtils
import kr.jalvavia.flier_customer_android.utils.TextViewHelper
import kr.jalvavia.flier_customer_android.utils.TouchAreaExpander
import kr.jalvavia.flier_customer_android.views.activities.FeelingTagActivity
import kr.jalvavia.flier_customer_android.views.fragments.main.VisitHistoryFragment

/**
 * The list passed in is changed in place by setAll, addAll and setProgress, so the caller's list
 * and the adapter always hold the same rows. The fragment supplies the context, starts activities
 * and receives their results.
 */
class VisitHistoryAdapter(
    private val fragment: VisitHistoryFragment,
    private val dataSet: ArrayList<ListItem>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * The codes 0 to 4 are what onCreateViewHolder switches on. A new subclass needs its own code
     * and branch there, or it falls through to the visit entry layout.
     */
    open class ListItem(val viewType: Int) {
        class DateHeaderItem(val date: String) : ListItem(0)
        class TodayHeaderItem : ListItem(1)
        class VisitHistoryItem(val history: VisitHistory) : ListItem(2)
        class ProgressItem : ListItem(3)
        class EmptyHistoryItem : ListItem(4)
    }

    private class DateHeaderHolder(
        val rootView: View
    ) : RecyclerView.ViewHolder(rootView) {
        /**
         * The view is looked up eagerly with !!, so a layout without this id fails when the holder
         * is created, not when it is bound.
         */
        val textView: TextView = rootView.findViewById<TextView>(R.id.textView)!!
        val defaultTopMargin: Int = (rootView.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0
    }

    private class TodayHeaderHolder(
        view: View
    ) : RecyclerView.ViewHolder(view) {
        /**
         * These views are looked up lazily, on first access. onBindViewHolder never reads them, so
         * the today header keeps the content it was inflated with.
         */
        val imageView: ImageView by lazy { itemView.findViewById(R.id.imageView) }
        val textView_line: TextView by lazy { itemView.findViewById(R.id.textView_line) }
        val textViewToday: TextView by lazy { itemView.findViewById(R.id.textView_today) }
        val viewHorizontalLineBelow: View by lazy { itemView.findViewById(R.id.view_horizontal_line_below) }
    }

    private class VisitHistoryItemHolder(
        val rootView: View
    ) : RecyclerView.ViewHolder(rootView) {
        val imageViewThumbnail: ImageView = rootView.findViewById<ImageView>(R.id.imageView_thumbnail)!!
        val textViewName: TextView = rootView.findViewById<TextView>(R.id.textView_name)!!
        val textViewTryFeelingTag: TextView = rootView.findViewById<TextView>(R.id.textView_try_feeling_tag)!!
        val textViewFeelingTags: TextView = rootView.findViewById<TextView>(R.id.textView_feeling_tags)!!
        val groupFeelingTags: View = rootView.findViewById<View>(R.id.group_feeling_tag)!!
    }

    private class EmptyHistoryHolder(
        val rootView: View
    ) : RecyclerView.ViewHolder(rootView) {
        val emptyTodayComment: TextView = rootView.findViewById<TextView>(R.id.empty_today_comment)!!
    }

    private class ProgressHolder(
        val rootView: View
    ) : RecyclerView.ViewHolder(rootView)

    /**
     * Records whether a loading row was last requested. setProgress checks it so that repeated
     * show calls do not append more rows.
     */
    private var progressShown = false

    fun setProgress(show: Boolean) {
        if (show) {
            // At most one ProgressItem is kept, and it is always appended at the end, after the
            // rows already loaded.
            if (!progressShown && dataSet.find { it is ListItem.ProgressItem } == null) {
                dataSet.add(ListItem.ProgressItem())
                notifyItemInserted(itemCount - 1)
            }
        }
        else if (itemCount > 0) {
            // Progress rows are collected first and removed afterwards, because removing them
            // while forEach walks the same list would throw ConcurrentModificationException. The
            // removed positions are not tracked, so the whole list is refreshed.
            val progressItems = arrayListOf<ListItem.ProgressItem>()
            dataSet.forEach { item -> if (item is ListItem.ProgressItem) progressItems.add(item) }

            for (progressItem in progressItems) {
                dataSet.remove(progressItem)
            }

            notifyDataSetChanged()
        }

        // The flag follows the request even when the list was empty and nothing was removed.
        progressShown = show
    }

    val isProgress: Boolean
        get() = progressShown

    override fun getItemViewType(position: Int): Int {
        return dataSet[position].viewType
    }

    override fun getItemCount(): Int {
        return dataSet.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            0 -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.row_visit_history_date_header, parent, false)
                DateHeaderHolder(view)
            }

            1 -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.row_visit_history_today_header, parent, false)
                TodayHeaderHolder(view)
            }

            2 -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.row_visit_history_item, parent, false)
                VisitHistoryItemHolder(view)
            }

            3 -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.row_visit_history_progress, parent, false)
                ProgressHolder(view)
            }

            4 -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.row_empty_history_item, parent, false)
                EmptyHistoryHolder(view)
            }

            else -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.row_visit_history_item, parent, false)
                VisitHistoryItemHolder(view)
            }
        }
    }


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is VisitHistoryItemHolder) {
            // A recycled row drops the enlarged touch area; only a shown tag prompt gets it again.
            holder.rootView.touchDelegate = null
            // If the row at this position is not a visit entry, the holder is left as it is.
            val item = dataSet[position] as? ListItem.VisitHistoryItem ?: return

            // Shows the placeholder until the image loads, then a tenth-size thumbnail, then the
            // full image cropped to a circle. The disk cache keeps the transformed result.
            Glide.with(holder.imageViewThumbnail.context)
                .load(item.history.imageURL)
                .apply(RequestOptions.placeholderOf(R.drawable.ic_visit_history_item_place_holder))
                .apply(RequestOptions.circleCropTransform())
                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.RESOURCE))
                .thumbnail(0.1f)
                .into(holder.imageViewThumbnail)

            holder.textViewName.text = item.history.name

            // A visit entry has three states. With no tags and the shop deleted, it is a plain row
            // with no prompt. With no tags and the shop present, an underlined prompt opens tag
            // selection. With tags, a joined list such as "a, b" is shown and the row opens the
            // tagged detail. Every branch sets the listeners, text and visibility, because
            // recycled holders would otherwise keep the previous row's state.
            if (item.history.feelingTags.isEmpty()) {
                if (item.history.isShopDeleted) {
                    holder.rootView.setOnClickListener { openVisitDetail(item.history) }
                    holder.textViewFeelingTags.text = ""
                    holder.groupFeelingTags.visibility = View.GONE
                    holder.textViewTryFeelingTag.setOnClickListener(null)
                    holder.textViewTryFeelingTag.visibility = View.GONE
                } else {
                    holder.rootView.setOnClickListener { openVisitDetail(item.history) }
                    holder.textViewFeelingTags.text = ""
                    holder.groupFeelingTags.visibility = View.GONE
                    // The prompt's current text is passed as both the full text and the part to
                    // underline, so the whole prompt is underlined.
                    TextViewHelper.setUnderLine(holder.textViewTryFeelingTag, holder.textViewTryFeelingTag.text.toString(), holder.textViewTryFeelingTag.text.toString())
                    holder.textViewTryFeelingTag.setOnClickListener { openTagSelection(item.history) }
                    holder.textViewTryFeelingTag.visibility = View.VISIBLE
                    TouchAreaExpander.expandTouchArea(holder.rootView, holder.textViewTryFeelingTag, 30, 80)
                }
            } else {
                holder.rootView.setOnClickListener { openTaggedVisitDetail(item.history) }
                holder.textViewFeelingTags.text = item.history.feelingTags.joinToString(", ")
                holder.groupFeelingTags.visibility = View.VISIBLE
                holder.textViewTryFeelingTag.setOnClickListener(null)
                holder.textViewTryFeelingTag.visibility = View.GONE
            }
        }
        else if (holder is DateHeaderHolder) {
            val item = dataSet[position] as? ListItem.DateHeaderItem ?: return

            // The first row's top margin is set to zero so the list starts without a gap. Other
            // positions keep the margin from their layout.
            holder.rootView.apply {
                val param = layoutParams as ViewGroup.MarginLayoutParams
                param.topMargin = if (position == 0) 0 else holder.defaultTopMargin
                layoutParams = param
            }

            // Reparses a stamp in yyyy-MM-dd HH:mm:ss form and shows it as month, day and year. If
            // parsing fails, the raw string is shown unchanged.
            holder.textView.text = try {
                val dstFormat = SimpleDateFormat("MM. dd. yyyy", Locale.getDefault())
                val srcFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
                val date = srcFormat.parse(item.date)

                dstFormat.format(date.time)
            } catch (e: Exception) {
                e.printStackTrace()
                item.date
            }
        }
        else if (holder is EmptyHistoryHolder) {

            // With no signed-in user, the empty-state row is left as inflated.
            if(UserSession.user == null ) return
            val item = dataSet[position]

            if (item is ListItem.EmptyHistoryItem){

                // Two generic messages and two addressed to the user are built. The addressed ones
                // fall back to a fixed form of address when the name is null. The range 0..3
                // matches these four entries, and the choice is made again on every bind, so the
                // text can change when the row is rebound.
                val comments = arrayListOf("오늘의 방문 기록을 남겨봐요!", "오늘은 어디를 방문하실지 기대돼요!" )
                if (UserSession.user!!.name == null){
                    comments.add("회원님, 오늘은 어디를 방문하실 건가요?")
                    comments.add("회원님이 오늘은 어디를 방문하실지 너무 궁금해요!")
                }else {
                    comments.add("${UserSession.user!!.name}님, 오늘은 어디를 방문하실 건가요?")
                    comments.add("${UserSession.user!!.name}님이 오늘은 어디를 방문하실지 너무 궁금해요!")
                }
                val value = (0..3).random()
                holder.emptyTodayComment.text = comments[value]

                // A gray line drawable is set as the bottom compound drawable, below the message.
                holder.emptyTodayComment.setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    null,
                    null,
                    AppUtils.getDrawableCompat(fragment.getContextResolved(), R.drawable.ic_gray_line)
                )
            }

        }

    }

    /**
     * Passing null just empties the list.
     */
    fun setAll(items: List<ListItem>?) {
        dataSet.clear()
        items?.let { dataSet.addAll(it) }

        notifyDataSetChanged()
    }

    /**
     * Only the appended range is announced, starting at the old size. For example, 10 rows plus 5
     * new ones notifies positions 10 to 14.
     */
    fun addAll(items: List<ListItem>) {
        val pos = itemCount
        dataSet.addAll(items)

        notifyItemRangeInserted(pos, items.size)
    }

    /**
     * Used for untagged visits. The row opens only if the shop returns a non-null, non-empty tag
     * list, and errors are only printed. The intent carries the visit's image, name and date, an
     * empty tags string with hasTag false, and one FeelingTagRequest in VISIT_HISTORY mode.
     */
    @SuppressLint("CheckResult")
    private fun openVisitDetail(visitHistory: VisitHistory) {
        ApiManager.apiService.getShopFeelingTags(visitHistory.shopId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                if (!fragment.isAdded) return@subscribe
                val tags = response.tags ?: return@subscribe
                if (tags.isEmpty()) return@subscribe

                val intent = Intent(fragment.getContextResolved(), FeelingTagActivity::class.java)

                intent.putExtra("imageUrl", visitHistory.imageURL)
                intent.putExtra("visitTitle", visitHistory.name)
                intent.putExtra("createAt", visitHistory.createdAt)
                intent.putExtra("tags", "")
                intent.putExtra("type", "visit_history_detail")
                intent.putExtra("hasTag", false)

                val feelingTagRequests = arrayListOf<FeelingTagRequest>()
                val content = "방문한 느낌은 어떠셨나요?"

                val request = FeelingTagRequest(
                    content,
                    visitHistory.name,
                    tags,
                    visitHistory.pointGrantId
                )
                request.layoutMode = FeelingTagRequest.LayoutMode.VISIT_HISTORY
                request.visitDate = visitHistory.createdAt
                request.shopId = visitHistory.shopId

                feelingTagRequests.add(request)

                intent.putExtra("requests", feelingTagRequests)
                // The result comes back to the fragment's onActivityResult under the same request
                // code that every path here uses.
                fragment.startActivityForResult(intent, 9230)
            }, { error ->
                error.printStackTrace()
            })
    }

    @SuppressLint("CheckResult")
    private fun openTagSelection(visitHistory: VisitHistory) {
        ApiManager.apiService.getShopFeelingTags(visitHistory.shopId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                val tags = response.tags ?: return@subscribe
                if (tags.isEmpty()) return@subscribe

                // The analytics event is recorded only after tags have been fetched and found
                // non-empty.
                AnalyticsTracker.getInstance(fragment.getContextResolved()).track("내 지갑 느낌태그 달기 클릭")

                val feelingTagRequests = arrayListOf<FeelingTagRequest>()
                val request = FeelingTagRequest(
                    "방문한 느낌은 어떠셨나요?",
                    visitHistory.name,
                    tags,
                    visitHistory.pointGrantId
                )
                request.layoutMode = FeelingTagRequest.LayoutMode.VISIT_HISTORY
                request.visitDate = visitHistory.createdAt
                request.shopId = visitHistory.shopId

                feelingTagRequests.add(request)

                val intent = Intent(fragment.getContextResolved(), FeelingTagActivity::class.java)
                // This mode carries only the request list, without the image, title or date extras
                // that the detail modes send.
                intent.putExtra("type", "onlyTag")
                intent.putExtra("requests", feelingTagRequests)


                fragment.startActivityForResult(intent, 9230)
            }, { error ->
                error.printStackTrace()
            })
    }

    /**
     * Opens the detail for a visit that already has tags, with no network call. The tags come from
     * the VisitHistory itself.
     */
    private fun openTaggedVisitDetail(visitHistory: VisitHistory) {

        val intent = Intent(fragment.getContextResolved(), FeelingTagActivity::class.java)

        intent.putExtra("type", "visit_history_detail")
        intent.putExtra("hasTag", true)
        intent.putExtra("imageUrl", visitHistory.imageURL)
        intent.putExtra("visitTitle", visitHistory.name)
        intent.putExtra("createAt", visitHistory.createdAt)
        val tagStr = StringBuilder()
        // Builds "a, b, " and then drops the last two characters, giving "a, b". This is reached
        // only from rows whose tag list is non-empty. An empty list would make the end index -2.
        for ( i in 0 until visitHistory.feelingTags.size) {
            tagStr.append("${visitHistory.feelingTags[i]}, ")
        }

        intent.putExtra("tags", tagStr.subSequence(0, tagStr.length - 2))

        fragment.startActivityForResult(intent, 9230)
    }


    /**
     * Draws the header of the section at the top of the list over the content, so it stays visible
     * while scrolling until the next header pushes it up.
     */
    class StickyHeaderDecoration : RecyclerView.ItemDecoration() {
        /**
         * Creates and binds a fresh holder through the adapter on every call, so header drawing
         * uses the real bind logic. Any row type other than a date or today header yields null.
         */
        private fun createHeaderView(position: Int, parent: RecyclerView): View? {
            val adapter = parent.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>?
                ?: return null

            val holder = adapter.onCreateViewHolder(parent, adapter.getItemViewType(position))
            if (holder !is DateHeaderHolder && holder !is TodayHeaderHolder)
                return null

            adapter.onBindViewHolder(holder, position)
            return holder.itemView
        }

        /**
         * Walks back from the given position to the nearest header. Each step creates a new
         * holder, so the cost grows with the distance to the header. Position 0 is handled by
         * onDrawOver's direct attempt.
         */
        private fun findHeaderView(position: Int, parent: RecyclerView): View? {
            if (position <= 0)
                return null

            for (i in position downTo 0) {
                val headerView = createHeaderView(i, parent)
                if (headerView != null)
                    return headerView
            }

            return null
        }

        /**
         * Starts at child index 1 to skip the top child, which the pinned header covers. It
         * returns the first visible header below it, or null when the adapter has at most one row.
         */
        private fun findPinnedChild(parent: RecyclerView): View? {
            if (parent.adapter?.itemCount ?: 0 <= 1)
                return null

            for (i in 1 until (parent.layoutManager?.childCount ?: 0)) {
                val childView: View? = parent.getChildAt(i)

                var viewHolder: RecyclerView.ViewHolder? = null
                try {
                    viewHolder = parent.getChildViewHolder(childView!!)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                if (childView != null &&
                    (viewHolder is TodayHeaderHolder || viewHolder is DateHeaderHolder)) {
                    return childView
                }
            }

            return null
        }

        /**
         * Measures the header within the parent's size, using the header's own layout params, and
         * places it at the origin. A header with no layout params is not measured at all.
         */
        private fun layoutHeader(headerView: View, parent: RecyclerView) {
            val widthSpec = View.MeasureSpec.makeMeasureSpec(parent.width, View.MeasureSpec.EXACTLY)
            val heightSpec = View.MeasureSpec.makeMeasureSpec(parent.height, View.MeasureSpec.EXACTLY)

            val lp = headerView.layoutParams
            if (lp != null) {
                val childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec, 0, lp.width)
                val childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec, 0, lp.height)
                headerView.measure(childWidthSpec, childHeightSpec)
                headerView.layout(0, 0, headerView.measuredWidth, headerView.measuredHeight)
            }
        }

        override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
            val topChild = parent.getChildAt(0) ?: return
            val topChildPosition = parent.getChildAdapterPosition(topChild)
            if (topChildPosition == RecyclerView.NO_POSITION) return

            var headerView = createHeaderView(topChildPosition, parent)
            // Uses the top child itself if it is a header, otherwise the nearest header above it.
            if (headerView != null || findHeaderView(topChildPosition, parent).also { headerView = it } != null) {
                layoutHeader(headerView!!, parent)

                // The next header pushes the pinned one up once it reaches it
                val pinnedChild = findPinnedChild(parent)
                var contactPoint = 0f
                if (pinnedChild != null)
                    // Example: with a header 40 high, a next header at top 100 gives 60, capped to
                    // 0, so there is no shift. At top 25 it gives -15, and the pinned header is
                    // drawn 15 pixels higher.
                    contactPoint = (pinnedChild.top - headerView!!.height.toFloat()).coerceAtMost(0f)

                // Save and restore keep the translation from affecting anything drawn after the
                // header.
                c.save()
                c.translate(0f, contactPoint)
                headerView!!.draw(c)
                c.restore()
            }
        }
    }

}
