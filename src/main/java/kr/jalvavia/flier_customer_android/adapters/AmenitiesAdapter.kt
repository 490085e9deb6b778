/*
 * Shows each amenity as a row with its name and an icon loaded from the amenity's url. Each holder
 * looks up both views once, when it is created. onBindViewHolder reads the entry at the position,
 * sets its name as the text and hands its url to Glide. Glide caches every version on disk,
 * center-crops the image and shows a thumbnail at a tenth of the size first.
 */
package kr.jalvavia.flier_customer_android.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import kr.jalvavia.flier_customer_android.R
import kr.jalvavia.flier_customer_android.models.Amenities

class AmenitiesAdapter(
    private val amenities: Array<Amenities>
) : RecyclerView.Adapter<AmenitiesAdapter.AmenityViewHolder>()
{
  class AmenityViewHolder(view: View) : RecyclerView.ViewHolder(view)
  {
    val rootView = view 
    /**
     * Both lookups use safe casts, so a missing or differently typed view becomes null. The !! in
     * onBindViewHolder then throws NullPointerException for that row.
     */
    val description: TextView? = view.findViewById<View>(R.id.horizon_description) as? TextView
    val image:ImageView? = view.findViewById<View>(R.id.horizon_icon) as? ImageView
    
  }
  override fun getItemCount(): Int = amenities.size
  
  override fun onBindViewHolder(holder: AmenityViewHolder, position: Int)
  {
    holder.description!!.text = amenities[position].name
  
    Glide.with(holder.rootView.context)
        .load(amenities[position].url)
        .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL))
        .apply(RequestOptions.centerCropTransform())
        .thumbnail(0.1f)
        .into(holder.image!!)
  }
  
  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AmenityViewHolder
  {
    return AmenityViewHolder(
        LayoutInflater
            .from(parent.context)
            .inflate(R.layout.horizon_recycler_items, parent, false)
    )
  }
  
}
