/*
 * ViewPager whose pages cannot be changed by swiping; pages change only from code.
 */
package kr.jalvavia.flier_customer_android.views.component

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

class NonSwipeViewPager: ViewPager {
    constructor(context: Context): super(context)
    constructor(context: Context, attrs: AttributeSet?): super(context, attrs)
    /**
     * Not intercepting leaves touches to the page's children.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        // 스크롤 하지 않는다.
        return false
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        // Consuming touches that reach the pager without calling super keeps ViewPager from
        // dragging.
        return true
    }
}
