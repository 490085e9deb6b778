/*
 * Binds a member's point history into RecyclerView rows of title, timestamp and amount. The
 * amount's text, colour and the trailing icon on the title are chosen from the entry's type,
 * status and inspection flag. Each view holder keeps the hosting MyGoldActivity and the same list
 * reference as the adapter, so a row click can hand its entry to the activity's dialog.
 */
package kr.jalvavia.flier_customer_android.adapters

import android.annotation.SuppressLint
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import kr.jalvavia.flier_customer_android.R
import kr.jalvavia.flier_customer_android.models.MyPointHistory
import kr.jalvavia.flier_customer_android.utils.AppUtils
import kr.jalvavia.flier_customer_android.views.activities.MyGoldActivity

class PointHistoryAdapter(var context: MyGoldActivity, var dataSet: ArrayList<MyPointHistory>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun getItemCount(): Int {
        return dataSet.size
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is PointHistoryViewHolder) {
            // The entry is read through the holder's list reference, which is the list the adapter
            // was given when the holder was created.
            val history = holder.dataSet[position]
            // An entry whose name equals the welcome_gold string is relabelled with the
            // quiz_answer_gold string. Every other entry shows its own name.
            if (history.name == holder.context.getString(R.string.welcome_gold)) {
                holder.textViewTitle.text = holder.context.getString(R.string.quiz_answer_gold)
            } else {
                holder.textViewTitle.text = history.name
            }
            holder.textViewWhen.text = history.created_at
            // Entries with no type are sorted by status alone. Status "A" clears the amount and
            // shows the cancel icon. Any other status shows the formatted amount: in the normal
            // dark colour with no icon once isInspected() is true, and in grey with the holding
            // icon while it is not.
            if (history.type == null) {
                when (history.status) {
                    "A" -> {
                        // 거부
                        holder.textViewPoint.text = ""
                        holder.textViewPoint.setTextColor(Color.parseColor("#FE5165"))
                        holder.textViewTitle.setCompoundDrawablesWithIntrinsicBounds(
                            0,
                            0,
                            R.drawable.ic_point_cancel,
                            0
                        )
                    }
                    else -> if (history.isInspected) {
                        holder.textViewPoint.text = AppUtils.cntFormat.format(
                            history.point
                        )
                        holder.textViewPoint.setTextColor(Color.parseColor("#333333"))
                        holder.textViewTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                    } else {
                        holder.textViewPoint.text = AppUtils.cntFormat.format(
                            history.point
                        )
                        holder.textViewPoint.setTextColor(Color.parseColor("#999999"))
                        holder.textViewTitle.setCompoundDrawablesWithIntrinsicBounds(
                            0,
                            0,
                            R.drawable.ic_hoding_approve,
                            0
                        )
                    }
                }
            } else {
                // Type "W" splits by status. Statuses WC, WP and WR show a plain amount with the
                // detail icon. WD shows a negated amount with the same icon. Any other status
                // shows a plain amount with no icon.
                when (history.type) {
                    "W" -> {
                        when (history.status) {
                            "WC", "WP", "WR" -> {
                                holder.textViewPoint.text = AppUtils.cntFormat.format(
                                    history.point
                                )
                                holder.textViewPoint.setTextColor(Color.parseColor("#333333"))
                                holder.textViewTitle.setCompoundDrawablesWithIntrinsicBounds(
                                    0,
                                    0,
                                    R.drawable.ic_point_detail,
                                    0
                                )
                            }
                            "WD" -> {
                                // WD is shown as a deduction. For a point of 500, the text is "-"
                                // followed by cntFormat's rendering of 500.
                                holder.textViewPoint.text = "-${AppUtils.cntFormat.format(
                                    history.point
                                )}"
                                // The red deduction colour is used only once the withdrawal has
                                // been inspected; before that the normal dark colour.
                                holder.textViewPoint.setTextColor(Color.parseColor(if (history.isInspected) "#FE5165" else "#333333"))
                                holder.textViewTitle.setCompoundDrawablesWithIntrinsicBounds(
                                    0,
                                    0,
                                    R.drawable.ic_point_detail,
                                    0
                                )
                            }
                            else -> {
                                holder.textViewPoint.text = AppUtils.cntFormat.format(
                                    history.point
                                )
                                holder.textViewPoint.setTextColor(Color.parseColor("#333333"))
                                holder.textViewTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                            }
                        }
                    }
                    "G" -> {
                        // Type "G" is always shown as a deduction: a minus-prefixed amount in the
                        // same colour used for rejected entries, with the title icon cleared.
                        holder.textViewPoint.text = "-${AppUtils.cntFormat.format(
                            history.point
                        )}"
                        holder.textViewPoint.setTextColor(Color.parseColor("#FE5165"))
                        holder.textViewTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                    }
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.row_point_history, parent, false)
        // The holder receives the activity and the list so that its click handler can resolve the
        // tapped entry without calling back into the adapter.
        return PointHistoryViewHolder(view, context, dataSet)
    }

    private class PointHistoryViewHolder(
        val rootView: View,
        var context: MyGoldActivity,
        var dataSet: ArrayList<MyPointHistory>
    ) :
        RecyclerView.ViewHolder(rootView), View.OnClickListener {
        val textViewTitle: TextView
        val textViewWhen: TextView
        val textViewPoint: TextView
        /**
         * The tapped row's current adapter position selects the entry that
         * MyGoldActivity.showDialog receives.
         */
        override fun onClick(v: View?) {
            context.showDialog(dataSet[adapterPosition])
        }

        init {
            textViewTitle = rootView.findViewById(R.id.textView_title)
            textViewWhen = rootView.findViewById(R.id.textView_updated_at)
            textViewPoint = rootView.findViewById(R.id.textView_point)
            // The whole row is the click target, not just one of its TextViews.
            rootView.setOnClickListener(this)
        }
    }
}
