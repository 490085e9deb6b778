/*
 * Animates a view's horizontal bias inside a ConstraintLayout. It moves the bias in a straight
 * line from the value the view had when this object was built to a target value, rewriting the
 * layout params and requesting a layout on every frame.
 */
package kr.jalvavia.flier_customer_android.animations

import android.util.Log
import android.view.View
import android.view.animation.Animation
import android.view.animation.Transformation

import androidx.constraintlayout.widget.ConstraintLayout

class HorizontalBiasAnimation(private val targetView: View, toBias: Float) : Animation() {

    private val startBias: Float = (targetView.layoutParams as ConstraintLayout.LayoutParams).horizontalBias
    private val endBias: Float = toBias

    override fun applyTransformation(interpolatedTime: Float, t: Transformation?) {
        super.applyTransformation(interpolatedTime, t)
        targetView.layoutParams = (targetView.layoutParams as? ConstraintLayout.LayoutParams)?.apply {
            // Linear step: going from 0.2 to 0.8, an interpolatedTime of 0.5 gives 0.5.
            horizontalBias = startBias + (endBias - startBias) * interpolatedTime
            Log.d("HorizontalBias", horizontalBias.toString())
        }
        targetView.requestLayout()
    }

    override fun willChangeBounds(): Boolean {
        return true
    }
}
