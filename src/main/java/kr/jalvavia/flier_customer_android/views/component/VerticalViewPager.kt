/*
 * A ViewPager whose pages move up and down: touches are handed to the pager with their axes
 * swapped, and each page is moved back onto the vertical axis as it scrolls.
 */
package kr.jalvavia.flier_customer_android.views.component

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.viewpager.widget.ViewPager

class VerticalViewPager(context: Context, attrs: AttributeSet? = null) : ViewPager(context, attrs) {
    init {
        setPageTransformer(true) { page: View, position: Float ->
            page.translationX = page.width * -position
            page.translationY = page.height * position
        }
        overScrollMode = View.OVER_SCROLL_NEVER
    }

    private fun swapped(event: MotionEvent): MotionEvent {
        val x = event.y / height * width
        val y = event.x / width * height
        event.setLocation(x, y)
        return event
    }

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        val intercepted = super.onInterceptTouchEvent(swapped(event))
        swapped(event)
        return intercepted
    }

    override fun onTouchEvent(event: MotionEvent): Boolean = super.onTouchEvent(swapped(event))
}
