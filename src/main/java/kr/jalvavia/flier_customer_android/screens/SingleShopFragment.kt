/*
 * Lock-screen page for screenType SINGLE_SHOP: one CPM shop ad, whose points LockscreenActivity
 * shows beside the slider.
 * LockScreenPageFragment draws it.
 */
package kr.jalvavia.flier_customer_android.screens

class SingleShopFragment : LockScreenPageFragment() {
    companion object {
        @JvmStatic
        fun newInstance(position: Int): SingleShopFragment = SingleShopFragment().apply { putPosition(position) }
    }
}
