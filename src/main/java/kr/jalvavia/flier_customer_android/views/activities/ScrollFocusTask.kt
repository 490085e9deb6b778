/*
 * Runnable that requests focus on a non-null view when it runs.
 */
package kr.jalvavia.flier_customer_android.views.activities

import android.view.View

class ScrollFocusTask(val view: View) : Runnable {
    override fun run() {
        view.requestFocus()
    }
}
