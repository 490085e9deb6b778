/*
 * Adapter that lets SpringAnimation read and write a view's translationX; the name is only passed
 * to the superclass.
 */
package kr.jalvavia.flier_customer_android.views.component

import android.view.View
import androidx.dynamicanimation.animation.FloatPropertyCompat

class TranslationXProperty(name: String) : FloatPropertyCompat<View>(name) {
    override fun getValue(view: View): Float = view.translationX
    override fun setValue(view: View, value: Float) {
        view.translationX = value
    }
}
