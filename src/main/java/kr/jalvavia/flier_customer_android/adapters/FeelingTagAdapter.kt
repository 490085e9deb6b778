/*
 * Lists tag strings as read-only check boxes. Each row's root view is itself a CheckBox, which the
 * holder disables when it is created so the user cannot toggle it. onBindViewHolder only sets the
 * text for the tag at that position.
 */
package kr.jalvavia.flier_customer_android.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView
import kr.jalvavia.flier_customer_android.R

class FeelingTagAdapter(
    private val dataSet: List<String>
                                                            ) : RecyclerView.Adapter<RecyclerView.ViewHolder>()
{
  private class FeelingTagViewHolder(view: View) : RecyclerView.ViewHolder(view)
  {
    /**
     * The cast requires the row layout's root to be a CheckBox; any other root throws
     * ClassCastException when the holder is created.
     */
    val rootView: CheckBox = view as CheckBox
    
    init
    {
      rootView.isEnabled = false
    }
  }
  
  override fun getItemCount(): Int = dataSet.size
  
  override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int)
  {
    when (holder)
    {
      is FeelingTagViewHolder ->
      {
        val tag = dataSet[position]
        holder.rootView.text = tag
      }
    }
  }
  
  override fun onCreateViewHolder(
      parent: ViewGroup,
      viewType: Int
                                 ): RecyclerView.ViewHolder
  {
    return FeelingTagViewHolder(
        LayoutInflater.from(parent.context)
            .inflate(R.layout.row_feeling_tag_in_shop_detail, parent, false)
    )
  }
}
