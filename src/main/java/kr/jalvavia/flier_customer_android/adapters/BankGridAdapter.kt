/*
 * Feeds a grid of banks, pairing each name with the image resource at the same index in a parallel
 * array.
 */
package kr.jalvavia.flier_customer_android.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView

import kr.jalvavia.flier_customer_android.R

class BankGridAdapter(private var context: Context, private var bankNames: Array<String>?, private var bankResources: IntArray) : BaseAdapter() {
    override fun getCount(): Int {
        return bankNames!!.size
    }

    override fun getItem(position: Int): Any {
        return bankNames!![position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Reuses a recycled cell when one is given. A new cell is inflated once, and its child views
     * are cached in a BankGridViewHolder stored as the view's tag. Later calls only read the tag
     * and rebind the data.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val holder: BankGridViewHolder
        val view: View
        if (convertView == null) {
            holder = BankGridViewHolder()
            view = LayoutInflater.from(context).inflate(R.layout.grid_bank_item, parent, false)
            holder.bankName = view.findViewById<View>(R.id.bank_name) as TextView
            holder.bankImage = view.findViewById<View>(R.id.bank_image) as ImageView
            view.tag = holder
        } else {
            view = convertView
            holder = convertView.tag as BankGridViewHolder
        }
        holder.bankName!!.text = bankNames!![position]
        // bankResources needs an entry for every index in bankNames, because both arrays are read
        // with the same position.
        holder.bankImage!!.setImageResource(bankResources[position])
        return view
    }

    inner class BankGridViewHolder {
        var bankName: TextView? = null
        var bankImage: ImageView? = null
    }

}
