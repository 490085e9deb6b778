/*
 * Draws a fixed row of five invitation icons, with the first invitedCnt shown as active and the
 * rest as inactive. The count is set only at construction. Each bind picks a drawable by comparing
 * its position with the count and loads it through Glide.
 */
package kr.jalvavia.flier_customer_android.adapters

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import kr.jalvavia.flier_customer_android.R

class InvitedFriendAdapter(
    private var context: Context,
    private var invitedCnt:Int
) : RecyclerView.Adapter<InvitedFriendAdapter.InvitedFriendViewHolder>()
{
  class InvitedFriendViewHolder(view: View) : RecyclerView.ViewHolder(view)
  {
    val rootView = view
    val invitationItemImageView:ImageView? = view.findViewById<View>(R.id.invitation_item_image_view) as? ImageView
  }
  
  @SuppressLint("SetTextI18n")
  override fun onBindViewHolder(holder: InvitedFriendViewHolder, position: Int)
  {
    // With invitedCnt 2, positions 0 and 1 get the active icon and positions 2 to 4 the inactive
    // one. A count of 0 leaves all five inactive, and a count of 5 or more makes all of them
    // active.
    if (position < invitedCnt)
    {
      // When the layout lacks the image view, the lookup is null and the row is left unchanged.
      holder.invitationItemImageView?.let {
        Glide.with(context)
            .load(R.drawable.ic_invitation_friend_active)
            .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL))
            .thumbnail(0.1f)
            .into(it)
      }
  
    }
    else
    {
      holder.invitationItemImageView?.let {
        Glide.with(context)
            .load(R.drawable.ic_invitation_friend_inactive)
            .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL))
            .thumbnail(0.1f)
            .into(it)
      }
  
    }
  }
  
  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): InvitedFriendViewHolder
  {
    return InvitedFriendViewHolder(
        LayoutInflater
            .from(parent.context)
            .inflate(R.layout.invited_friend_items, parent, false)
    )
  }
  
  /**
   * There are always five slots, whatever invitedCnt is.
   */
  override fun getItemCount(): Int = 5
  
}
