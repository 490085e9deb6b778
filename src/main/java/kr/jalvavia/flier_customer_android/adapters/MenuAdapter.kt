/*
 * Lists a shop's menu entries in a RecyclerView, one row per ShopMenus item, showing its name and
 * its price formatted with AppUtils.cntFormat and suffixed with 원.
 */
package kr.jalvavia.flier_customer_android.adapters

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import kr.jalvavia.flier_customer_android.R
import kr.jalvavia.flier_customer_android.models.ShopMenus
import kr.jalvavia.flier_customer_android.utils.AppUtils

class MenuAdapter(private val menus: List<ShopMenus>) :
    RecyclerView.Adapter<MenuAdapter.MenuViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MenuViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.menus_recycler_items, parent, false)
        return MenuViewHolder(view)
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: MenuViewHolder, position: Int) {
        holder.menuName!!.text = menus[position].name
        // A price of 8000 is displayed as cntFormat's rendering of 8000 followed directly by 원,
        // with no space between them.
        holder.menuPrice!!.text = AppUtils.cntFormat.format(
            menus[position].price
        ) + "원"
    }

    override fun getItemCount(): Int {
        return menus.size
    }

    class MenuViewHolder(val rootView: View) :
        RecyclerView.ViewHolder(rootView) {
        /**
         * The safe cast leaves these fields null if the layout lacks the id or the view is not a
         * TextView. The !! in onBindViewHolder would then throw.
         */
        val menuName: TextView? = rootView.findViewById<View>(R.id.textView_name) as? TextView
        val menuPrice: TextView? = rootView.findViewById<View>(R.id.textView_price) as? TextView
    }
}
