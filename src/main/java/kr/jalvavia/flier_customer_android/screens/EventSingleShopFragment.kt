/*
 * Lock-screen page for screenType EVENT_SINGLE_SHOP: one event shop ad, shown with its points.
 * LockScreenPageFragment draws it.
 */
package kr.jalvavia.flier_customer_android.screens

class EventSingleShopFragment : LockScreenPageFragment() {
    override val showsPoint = true

    companion object {
        @JvmStatic
        fun newInstance(position: Int): EventSingleShopFragment = EventSingleShopFragment().apply { putPosition(position) }
    }
}
