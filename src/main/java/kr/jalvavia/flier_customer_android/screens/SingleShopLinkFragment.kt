/*
 * Lock-screen page for screenType SINGLE_SHOP_LINK: one CPC ad, which LockscreenActivity opens
 * at its link.
 * LockScreenPageFragment draws it.
 */
package kr.jalvavia.flier_customer_android.screens

class SingleShopLinkFragment : LockScreenPageFragment() {
    companion object {
        @JvmStatic
        fun newInstance(position: Int): SingleShopLinkFragment = SingleShopLinkFragment().apply { putPosition(position) }
    }
}
