/*
 * Enlarges the tappable region of a child view by registering a TouchDelegate on its parent. Both
 * public overloads reduce to applyTouchArea with four edge offsets, which posts a task to the
 * parent's message queue. When that task runs, it reads the child's hit rect, grows it by the
 * offsets and installs it as the parent's delegate. A View holds only one touch delegate, so a
 * later call on the same parent replaces the earlier expansion.
 */
package kr.jalvavia.flier_customer_android.utils

import android.graphics.Rect
import android.view.TouchDelegate
import android.view.View

object TouchAreaExpander
{
    // Vertical padding grows the top and bottom edges alike, and horizontal padding grows left and
    // right; with both defaults at 0 the delegate covers just the target's own hit rect.
    fun expandTouchArea(parentView: View,
                        targetView: View,
                        verticalPadding: Int = 0,
                        horizontalPadding: Int = 0)
    {

        applyTouchArea(
                parentView, targetView,
                verticalPadding, horizontalPadding,
                verticalPadding, horizontalPadding)
    }

    // Uses the same padding on all four sides, e.g. 10 turns a 0,0–40,40 hit rect into
    // -10,-10–50,50.
    fun expandTouchArea(parentView: View,
                        targetView: View,
                        extraPadding: Int)
    {
        applyTouchArea(
                parentView, targetView,
                extraPadding, extraPadding,
                extraPadding, extraPadding)
    }

    private fun applyTouchArea(parentView: View,
                       targetView: View,
                       topOffset: Int,
                       leftOffset: Int,
                       bottomOffset: Int,
                       rightOffset: Int)
    {
        parentView.post(ExpandTouchTask(targetView, topOffset, leftOffset, bottomOffset, rightOffset, parentView))
    }

    // Runs after layout so the target's hit rect is known, then widens it on the parent.
    private class ExpandTouchTask(private val targetView: View,
                          private val topOffset: Int,
                          private val leftOffset: Int,
                          private val bottomOffset: Int,
                          private val rightOffset: Int,
                          private val parentView: View): Runnable
    {
        override fun run() {

            val delegateArea = Rect()
            targetView.getHitRect(delegateArea)

            // Top and left decrease while bottom and right increase, so positive offsets always
            // widen the area; getHitRect gives the rect in the parent's coordinates, which is what
            // the parent's delegate expects.
            delegateArea.top -= topOffset
            delegateArea.left -= leftOffset
            delegateArea.bottom += bottomOffset
            delegateArea.right += rightOffset

            val touchDelegate = TouchDelegate(delegateArea, targetView)

            parentView.touchDelegate = touchDelegate
        }
    }

}
