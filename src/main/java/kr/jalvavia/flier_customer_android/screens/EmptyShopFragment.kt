/*
 * Lock-screen page for screenType EMPTY_SHOP: no nearby ad, only the page's image and message.
 * Its action (GUIDE, FACEBOOK, INVITATION) is read by LockscreenActivity for the icon and the
 * open slide.
 * LockScreenPageFragment draws it.
 */
package kr.jalvavia.flier_customer_android.screens

class EmptyShopFragment : LockScreenPageFragment() {
    companion object {
        @JvmStatic
        fun newInstance(position: Int): EmptyShopFragment = EmptyShopFragment().apply { putPosition(position) }
    }
}
