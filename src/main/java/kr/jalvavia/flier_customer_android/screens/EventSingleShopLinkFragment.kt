/*
 * Lock-screen page for screenType EVENT_SINGLE_SHOP_LINK: one event ad with a link, shown with
 * its points.
 * LockScreenPageFragment draws it.
 */
package kr.jalvavia.flier_customer_android.screens

class EventSingleShopLinkFragment : LockScreenPageFragment() {
    override val showsPoint = true

    companion object {
        @JvmStatic
        fun newInstance(position: Int): EventSingleShopLinkFragment = EventSingleShopLinkFragment().apply { putPosition(position) }
    }
}
