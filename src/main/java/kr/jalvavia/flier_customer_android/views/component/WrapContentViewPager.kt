/*
 * ViewPager that sizes its height to its content when the parent lets it choose. onMeasure
 * measures every child with an unbounded height and fixes the pager at the tallest one. A
 * page-change listener remeasures the pager to the child found at currentItem.
 */
package kr.jalvavia.flier_customer_android.views.component

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.viewpager.widget.ViewPager

//ViewPager 높이 자식 View에 따라 조절하기
class WrapContentViewPager: ViewPager {
    constructor(context: Context): super(context)
    constructor(context: Context, attrs: AttributeSet?): super(context, attrs)

    /**
     * Measures that child, then measures the pager itself with an unspecified width and an exact
     * height equal to the child's measured height.
     */
    private fun measureToCurrentPage() {
        val childView = getChildAt(currentItem)
        childView?.apply {
            val wMeasureSpec = MeasureSpec.makeMeasureSpec(this@WrapContentViewPager.measuredWidth, MeasureSpec.EXACTLY)
            val hMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
            measure(wMeasureSpec, hMeasureSpec)
            this@WrapContentViewPager.measure(
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(childView.measuredHeight, MeasureSpec.EXACTLY)
            )
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        addOnPageChangeListener(object : OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            override fun onPageScrollStateChanged(state: Int) { }
            override fun onPageSelected(position: Int) {
                // 현재 페이지 크기에 대하여 다시 계산하기
                measureToCurrentPage()
            }

        })
    }

    /**
     * Only the AT_MOST and UNSPECIFIED height modes are adapted; an EXACTLY height is kept as
     * given. Example: children that measure 200 and 350 pixels make the pager exactly 350 tall.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val mode = View.MeasureSpec.getMode(heightMeasureSpec)
        if(mode == View.MeasureSpec.AT_MOST || mode == View.MeasureSpec.UNSPECIFIED) {
            // This first super pass lets ViewPager populate and measure its pages before they are
            // remeasured.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            var maxHeight = 0
            val childSize = childCount
            (0 until childSize).forEach { i ->
                val childView = getChildAt(i)
                // UNSPECIFIED 하게 확장될 수 있으므로 다시 측정
                childView.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
                val h = childView.measuredHeight

                // 측정한 높이가 높을 경우 최고 높이 갱신
                if(h > maxHeight) {
                    maxHeight = h
                }
            }
            // 결과 계산된 높이로 재측정
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.EXACTLY))
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        }
    }
}
