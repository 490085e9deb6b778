/*
 * Runnable that requests focus on its view, skipping a null view.
 */
package kr.jalvavia.flier_customer_android.views.activities

import android.view.View

class FocusRequestTask(val view: View?) : Runnable {
    override fun run() { view?.requestFocus() }
}
