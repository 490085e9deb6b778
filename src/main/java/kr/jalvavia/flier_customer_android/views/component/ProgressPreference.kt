/*
 * Settings row inflated from preference_progress, holding a title, a summary, a switch and a
 * progress bar. readAttributes inflates the layout before it applies styled attributes, because
 * every property setter looks up views inside that layout. The setters then copy each state onto
 * those views.
 */
package kr.jalvavia.flier_customer_android.views.component

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Switch
import android.widget.TextView
import androidx.core.view.isVisible
import kr.jalvavia.flier_customer_android.R
import kr.jalvavia.flier_customer_android.Styleables
import kr.jalvavia.flier_customer_android.ViewIds

class ProgressPreference: LinearLayout {
    constructor(context: Context?, attrs: AttributeSet?): super(context, attrs) {
        readAttributes(attrs)
    }
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int): super(context, attrs, defStyleAttr) {
        readAttributes(attrs)
    }

    /**
     * Shows or hides the progress bar.
     */
    var isLoading: Boolean = false

    set(value) {
        findViewById<ProgressBar>(ViewIds.progressBar).isVisible = value
        field = value
    }

    /**
     * Locking makes the row unclickable and disables the switch; unlocking restores both.
     */
    var isLocked: Boolean = false
    set(value) {
        this.isClickable = !value
        findViewById<Switch>(ViewIds.switchView).isEnabled = !value
        field = value
    }

    /**
     * A null title or summary hides its text view.
     */
    var title: String? = null
    set(value) {
        field = value
        value?.let {
            val view = findViewById<TextView>(ViewIds.textView_title)
            view.text = value
            view.isVisible = true
        } ?: run { findViewById<TextView>(ViewIds.textView_title).isVisible = false }
    }

    var summary: String? = null
        set(value) {
            field = value
            value?.let {
                val view = findViewById<TextView>(ViewIds.textView_summary)
                view.text = value
                view.isVisible = true
            } ?: run { findViewById<TextView>(ViewIds.textView_summary).isVisible = false }
        }

    val switch: Switch
        get() = findViewById(ViewIds.switchView)

    private fun readAttributes(attrs: AttributeSet?) {
        View.inflate(context, R.layout.preference_progress, this)
        context.obtainStyledAttributes(attrs, Styleables.ProgressPreference).apply {
            // Styleable indices: 3 is the title, 2 the summary, 1 loading and 0 the switch's
            // checked state. A missing string gives null, which hides its view.
            title = getString(3)
            summary = getString(2)
            isLoading = getBoolean(1, isLoading)
            switch.isChecked = getBoolean(0, false)
            recycle()
        }
        // The row ends up focusable and clickable; isLocked later toggles clickability.
        this.isFocusable = true
        this.isClickable = true
    }
}
