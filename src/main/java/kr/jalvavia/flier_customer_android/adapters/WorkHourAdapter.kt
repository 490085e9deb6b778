/*
 * Shows a shop's opening hours, one row per ShopWorkHour, each row reading as the localized day
 * name followed by the opening and closing times. The row whose day matches today's English day
 * name from AppUtils is coloured to stand out.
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
import kr.jalvavia.flier_customer_android.models.ShopWorkHour
import kr.jalvavia.flier_customer_android.utils.AppUtils

class WorkHourAdapter(private val workHours: Array<ShopWorkHour>) :
    RecyclerView.Adapter<WorkHourAdapter.WorkHourViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WorkHourViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.work_hour_recycler_items, parent, false)
        return WorkHourViewHolder(view)
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: WorkHourViewHolder, position: Int) {
        // A day with openTime "09:00" and closeTime "21:00" renders as
        // getSwitchingLanguageDateType's day text, then "09:00 ~ 21:00".
        holder.tvWorkHour!!.text =
            AppUtils.getSwitchingLanguageDateType(workHours[position].day) + " " + workHours[position].openTime + " ~ " + workHours[position].closeTime
        // Highlight today's opening hours
        if (workHours[position].day == AppUtils.getDateDayInEng()) {
            // The day field is compared with the English day name, so it must use the same
            // spelling that getDateDayInEng returns for the match to succeed.
            holder.tvWorkHour.setTextColor(Color.parseColor("#26B67A"))
        } else {
            holder.defaultTextColors?.let { holder.tvWorkHour.setTextColor(it) }
        }
    }

    override fun getItemCount(): Int {
        return workHours.size
    }

    class WorkHourViewHolder(val rootView: View) :
        RecyclerView.ViewHolder(rootView) {
        /**
         * The safe cast yields null when the view is missing or is not a TextView, and the !! in
         * onBindViewHolder then throws.
         */
        val tvWorkHour: TextView? = rootView.findViewById<View>(R.id.tv_work_hour) as? TextView
        val defaultTextColors = tvWorkHour?.textColors
    }
}
