/*
 * Shows a list of events in a RecyclerView, where a null entry marks the spot for an end-of-events
 * header row and every other entry becomes an event card. getItemViewType picks the row kind from
 * whether the entry is null, onCreateViewHolder inflates the matching layout, and onBindViewHolder
 * fills each event card with its image, colors, texts and tap handler. Events whose status is "ON"
 * show in full color and open a link when tapped; any other status shows the image and background
 * in grayscale and ignores taps.
 */
package kr.jalvavia.flier_customer_android.adapters

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.drawable.ColorDrawable
import android.net.Uri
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
import kr.jalvavia.flier_customer_android.models.Events
import kr.jalvavia.flier_customer_android.store.AppSessionState
import kr.jalvavia.flier_customer_android.views.activities.WebViewActivity
import org.jetbrains.anko.startActivity

class EventListAdapter(
    internal val context: Context,
    private val events  : List<Events?>                                                               ) : RecyclerView.Adapter<RecyclerView.ViewHolder>()
{
  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder
  {
    // Any view type other than the header falls back to an event row, so only the value 0 gets the
    // header layout.
    return when(viewType)
    {
      EventListAdapter.VIEW_TYPE_HEADER_END_EVENTS ->
      {
        EventListAdapter.EndHeaderViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.row_event_end_header_item,
                parent,
                false
            )
        )
      }
      EventListAdapter.VIEW_TYPE_EVENT ->
      {
        EventListAdapter.EventViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.row_event_item,
                parent,
                false
            )
        )
      }
      else ->
      {
        EventListAdapter.EventViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.row_event_item,
                parent,
                false
            )
        )
      }
    }
  }
  
  override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int)
  {
    if (viewHolder is EventListAdapter.EventViewHolder)
    {
      // The null check mirrors getItemViewType, where a null entry means a header row and is never
      // bound as an event.
      val event = events[position]
      event?.let {
        Glide.with(context)
            .load(it.image)
            .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL))
            .thumbnail(0.1f)
            .into(viewHolder.imageView)
        
        // The filter is cleared on every bind because holders are recycled, and an ON row may
        // reuse a view that a grayed row filtered earlier.
        if (it.status == "ON")
        {
          viewHolder.imageView.clearColorFilter()
          // backgroundColor must be a string Color.parseColor accepts, such as "#RRGGBB"; any
          // other value throws IllegalArgumentException during binding.
          viewHolder.imageView.background = ColorDrawable(Color.parseColor(it.backgroundColor))
        }
        else
        {
          val matrix = ColorMatrix()
          // A saturation of 0 makes the matrix convert colors to grayscale. The same filter goes
          // on both the image and its background so that the whole card looks disabled.
          matrix.setSaturation(0f)
          
          val filter = ColorMatrixColorFilter(matrix)
          viewHolder.imageView.colorFilter = filter
  
          val drawableBackground = ColorDrawable(Color.parseColor(it.backgroundColor))
          drawableBackground.colorFilter = filter
          
          viewHolder.imageView.background = drawableBackground
        }
        
        // GONE rather than INVISIBLE lets the layout close up the label's space when the event has
        // no date limit.
        if (it.dateLimit) viewHolder.textView_date_limit.visibility = View.VISIBLE
        else viewHolder.textView_date_limit.visibility = View.GONE
        
        viewHolder.textView_name.text = it.title
        viewHolder.textView_description.text = it.description
        
        // Each bind sets a new listener that replaces the one from the holder's previous row, so a
        // recycled view never opens another event's link.
        viewHolder.containerView.setOnClickListener(object : View.OnClickListener
        {
          override fun onClick(v: View)
          {
            // Taps do nothing for events whose status is not "ON".
            if (it.status == "ON")
            {
              // With a null or blank uri, the event's key is parsed and opened externally through
              // ACTION_VIEW; otherwise the uri is loaded in WebViewActivity with an empty title.
              if (it.uri.isNullOrBlank())
              {
                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(event.key)))
              }
              else
              {
                // Only uris that contain "coffee_event" also pass the signed-in user's phone
                // number from AppSessionState to WebViewActivity.
                if (it.uri.contains("coffee_event"))
                {
                  context.startActivity<WebViewActivity>(
                      "url" to event.uri,
                      "title" to "",
                      "phoneNumber" to AppSessionState.getInstance().userInfo.phoneNumber
                  )
                }
                else
                {
                  context.startActivity<WebViewActivity>(
                      "url" to event.uri,
                      "title" to ""
                  )
                }
              }
            }
          }
        })
      }
    }
    else if (viewHolder is EventListAdapter.EndHeaderViewHolder)
    {
      
    }
  }
  
  override fun getItemViewType(position: Int): Int
  {
    // A null entry yields the header type; for example, [a, b, null, c] gives event, event,
    // header, event.
    return if (events[position] != null) EventListAdapter.VIEW_TYPE_EVENT
    else EventListAdapter.VIEW_TYPE_HEADER_END_EVENTS
  }
  
  override fun getItemCount(): Int
  {
    return events.size
  }
  
  class EventViewHolder(view: View) : RecyclerView.ViewHolder(view)
  {
    val containerView        = view
    val imageView            = view.findViewById(R.id.imageView) as ImageView
    val textView_date_limit  = view.findViewById(R.id.textView_date_limit) as TextView
    val textView_name        = view.findViewById(R.id.textView_name) as TextView
    val textView_description = view.findViewById(R.id.textView_description) as TextView
  }
  
  companion object
  {
    // The header type is 0 and the event type is 1; onCreateViewHolder treats any other value as
    // an event.
    const val VIEW_TYPE_HEADER_END_EVENTS = 0
    const val VIEW_TYPE_EVENT = 1
  }
  
  /**
   * Header rows have no data to bind, so onBindViewHolder leaves them as inflated.
   */
  class EndHeaderViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
