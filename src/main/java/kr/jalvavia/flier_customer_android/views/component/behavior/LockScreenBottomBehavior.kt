/*
 * Moves the child view up so it stays above a Snackbar that shares its CoordinatorLayout.
 */
package kr.jalvavia.flier_customer_android.views.component.behavior

import android.content.Context
import android.util.AttributeSet
import android.view.View

import androidx.coordinatorlayout.widget.CoordinatorLayout

import com.google.android.material.snackbar.Snackbar

class LockScreenBottomBehavior : CoordinatorLayout.Behavior<View> {
    constructor() : super()

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    override fun layoutDependsOn(parent: CoordinatorLayout, child: View, dependency: View) = dependency is Snackbar.SnackbarLayout

    override fun onDependentViewChanged(parent: CoordinatorLayout, child: View, dependency: View): Boolean {
        // Example: a 120px snackbar at translationY 0 gives -120; once it slides down 120 or more,
        // min clamps the child back to 0.
        child.translationY = Math.min(0f, dependency.translationY - dependency.height)
        return true
    }
}
