/*
 * Shows shop categories (tags) as a two-column checkbox grid with a select-all row, plus a
 * separate open-shops checkbox, and hands the result to a FilterListener. The dialog and its
 * nested Adapter share one item list: the adapter flips each Tag's isChecked in place, and the OK
 * handler later reads those same objects. Each check change is reported back so the dialog can
 * recolor the OK button. The select-all row and the tag rows keep each other in step, deferring
 * their refreshes through a posted Handler message.
 */
package kr.jalvavia.flier_customer_android.views.dialog

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialog
import kr.jalvavia.flier_customer_android.R
import kr.jalvavia.flier_customer_android.ViewIds
import kr.jalvavia.flier_customer_android.models.Tag
import kr.jalvavia.flier_customer_android.utils.AppUtils
import kr.jalvavia.flier_customer_android.utils.ToastUtils

/**
 * openedShop is the starting state of the open checkbox. onStart applies it each time the dialog
 * is shown, and nothing here writes the checkbox value back into it.
 */
class ShopListFilterDialog(
    context: Context,
    dataSet: List<Adapter.FilterItem>,
    private val filterListener: FilterListener? = null,
    private var openedShop: Boolean = true
) : BottomSheetDialog(context, R.style.ShopListFilterDialog) {

    /**
     * This is the same list reference the adapter holds, so tag changes made in the adapter are
     * visible here without copying.
     */
    private val items = dataSet
    private val adapter: Adapter by lazy {
        Adapter(items, checkStateListener)
    }

    fun interface FilterListener {
        /**
         * tagsALL carries every tag, checked or not, so the receiver must read each tag's
         * isChecked itself.
         */
        fun onApplyFilterOptions(tagsALL: List<Tag>, shouldOpened: Boolean)
    }

    private val checkStateListener: Adapter.CheckStateChangeListener by lazy {
        Adapter.CheckStateChangeListener {itemList ->
            val okBtn = findViewById<Button>(ViewIds.button_ok)!!
            val checkedArr = itemList.filter { it.tag.isChecked }
            // If even one tag is checked, for example two of five, checkedArr is non-empty and the
            // first color is used.
            okBtn.setTextColor(Color.parseColor(if(checkedArr.isNotEmpty()) "#57BD84" else "#999999"))
        }
    }

    private val clickListener: View.OnClickListener by lazy {
        View.OnClickListener {
            val tagItemList = items.filterIsInstance<Adapter.FilterItem.TagItem>()
            val checkedArr = tagItemList.filter { it.tag.isChecked }
            // When nothing is checked, a warning toast is shown and the dialog stays open without
            // calling the listener.
            if(checkedArr.isEmpty()) {
                ToastUtils.showToast(it.context, "선택된 업종이 없습니다.", 0, type = ToastUtils.Type.WARNING)
                return@OnClickListener
            }
            filterListener?.onApplyFilterOptions(
                items.filterIsInstance<Adapter.FilterItem.TagItem>().map { it.tag },
                findViewById<CheckBox>(ViewIds.checkBox_open)!!.isChecked
            )
            // The dialog dismisses only after the listener has received the options.
            dismiss()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window?.setBackgroundDrawableResource(R.color.transparent)
        // The content view must be set before the findViewById calls in the two setup methods that
        // follow.
        setContentView(R.layout.dialog_shop_list_filter)
        setupRecyclerView()
        bindOkButton()
    }

    override fun onStart() {
        super.onStart()
        findViewById<CheckBox>(ViewIds.checkBox_open)!!.isChecked = openedShop
        // Rebinds every row from the current tag states, so rows reflect changes made to the
        // shared tags while the dialog was hidden.
        adapter.notifyDataSetChanged()
    }

    private fun setupRecyclerView() {
        findViewById<RecyclerView>(ViewIds.recyclerView)!!.also {
            // The two columns match the even/odd margin rule in onBindViewHolder.
            it.layoutManager = GridLayoutManager(context, 2, RecyclerView.VERTICAL, false)
            it.adapter = adapter
        }
    }

    private fun bindOkButton() {
        findViewById<Button>(ViewIds.button_ok)!!.setOnClickListener(clickListener)
    }

    class Adapter(
        dataSet: List<FilterItem>,
        private val checkStateListener: CheckStateChangeListener? = null
    ) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        /**
         * viewType selects the row layout; the bind logic expects a CheckAllItem at index 0, with
         * tag items after it.
         */
        open class FilterItem(val viewType: Int) {
            class TagItem(val tag: Tag) : FilterItem(VIEW_TYPE_CHECKBOX)
            class CheckAllItem(var isChecked: Boolean) : FilterItem(VIEW_TYPE_CHECKBOX_ALL)
        }

        fun interface CheckStateChangeListener{
            fun onCheckStateChange(items: List<FilterItem.TagItem>)
        }

        private val items: List<FilterItem> = dataSet

        companion object {
            const val VIEW_TYPE_CHECKBOX_ALL = 0
            const val VIEW_TYPE_CHECKBOX = 1
        }

        internal class CheckBoxViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val checkBox = view as CheckBox
        }

        private class CheckAllViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val checkBox = view as CheckBox
        }

        override fun getItemViewType(position: Int): Int {
            return items[position].viewType
        }

        override fun getItemCount(): Int = items.size

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): RecyclerView.ViewHolder =
            when (viewType) {
                VIEW_TYPE_CHECKBOX_ALL -> {
                    CheckAllViewHolder(
                        LayoutInflater.from(parent.context)
                            .inflate(
                                R.layout.row_shop_list_filter_type_check_box_all,
                                parent, false
                            )
                    )
                }
                VIEW_TYPE_CHECKBOX -> {
                    CheckBoxViewHolder(
                        LayoutInflater.from(parent.context)
                            .inflate(R.layout.row_shop_list_filter_type_check_box, parent, false)
                    )
                }
                else -> {
                    // An unknown view type falls back to a tag row; binding then returns early if
                    // the item is not a TagItem.
                    CheckBoxViewHolder(
                        LayoutInflater.from(parent.context)
                            .inflate(R.layout.row_shop_list_filter_type_check_box, parent, false)
                    )
                }
            }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // Fresh LinearLayout params keep only width and height, so the old margins are reset
            // to 0. For example, position 3 is odd and gets a 5dp left margin and a 9dp bottom
            // margin; position 0 gets a 5dp right margin and a 9dp bottom margin.
            val setMargin = { view: View ->
                val params = LinearLayout.LayoutParams(view.layoutParams.width, view.layoutParams.height)
                if (position % 2 == 0) {
                    params.setMargins(params.leftMargin, params.topMargin, AppUtils.convertDpToPx(5), AppUtils.convertDpToPx(9))
                } else {
                    params.setMargins(AppUtils.convertDpToPx(5), params.topMargin, params.rightMargin, AppUtils.convertDpToPx(9))
                }
                view.layoutParams = params
            }

            if(holder is CheckBoxViewHolder){
                val item = items[position] as? FilterItem.TagItem ?: return
                val tag = item.tag
                // A recycled holder still carries the previous row's listener, and setting
                // isChecked below would fire it against the wrong tag.
                holder.checkBox.setOnCheckedChangeListener(null)
                setMargin(holder.checkBox)
                // The view tag stores the tag id.
                holder.checkBox.tag = tag.id
                holder.checkBox.text = tag.name
                if(holder.checkBox.isChecked != tag.isChecked) holder.checkBox.isChecked = tag.isChecked
                holder.checkBox.setOnCheckedChangeListener { _, isChecked ->
                    tag.isChecked = isChecked
                    // With four tags all checked, unchecking one makes allChecked false, which
                    // flips the select-all item off.
                    val allChecked = items.filterIsInstance<FilterItem.TagItem>().all { it.tag.isChecked }
                    val all = items[0]
                    if (all is FilterItem.CheckAllItem){
                        if(all.isChecked != allChecked){
                            all.isChecked = allChecked
                            // The refresh is posted so row 0 is rebound after this callback
                            // returns, not from inside it.
                            Handler().post {
                                notifyItemChanged(0)
                            }

                        }
                    }
                    // Receives all tag items, and the dialog filters them for checked ones.
                    checkStateListener?.onCheckStateChange(items.filterIsInstance<FilterItem.TagItem>())
                }
            } else if(holder is CheckAllViewHolder) {
                val checkAll = holder.checkBox
                checkAll.setOnCheckedChangeListener(null)
                setMargin(checkAll)
                val item = items[position] as? FilterItem.CheckAllItem
                item ?: return
                if (checkAll.isChecked != item.isChecked) {
                    checkAll.isChecked = item.isChecked
                }
                // The label switches between its two strings depending on whether the row is
                // checked.
                checkAll.text =  if (item.isChecked) "전체해제" else "전체"

                checkAll.setOnCheckedChangeListener { _, isChecked ->
                    item.isChecked = isChecked //notifyItemChanged(0) 호출하지 않아도 됨
                    checkAll.text =  if (isChecked) "전체해제" else "전체"
                    val tagFilterItems = items.filterIsInstance<FilterItem.TagItem>()
                    // Only the model changes here; the tag checkboxes update when their rows are
                    // rebound.
                    tagFilterItems.forEach { it.tag.isChecked = isChecked }
                    Handler().post {
                        val tagFilterItems2 = items.filterIsInstance<FilterItem.TagItem>()
                        // The range starts at 1 because index 0 holds the select-all row.
                        // Rebinding clears each listener first, so the tag rows do not push their
                        // changes back to the select-all row.
                        notifyItemRangeChanged(1, tagFilterItems2.size)
                    }
                    checkStateListener?.onCheckStateChange(items.filterIsInstance<FilterItem.TagItem>())
                }
            }
        }
    }
}
