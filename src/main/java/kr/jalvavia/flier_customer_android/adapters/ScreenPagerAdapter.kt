/*
 * Pages through lock screens, choosing each page's fragment from the screenType string of the
 * LockScreens entry at that position. The adapter keeps its own copy of the list, so later changes
 * to the caller's list have no effect until setData replaces the copy and notifies the pager. Each
 * getItem call builds a factory for that position and returns the fragment whose key matches the
 * type.
 */
package kr.jalvavia.flier_customer_android.adapters

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter as l_2
import kr.jalvavia.flier_customer_android.models.LockScreens
import kr.jalvavia.flier_customer_android.screens.BaseFragment
import kr.jalvavia.flier_customer_android.screens.EmptyShopFragment
import kr.jalvavia.flier_customer_android.screens.EventSingleShopFragment
import kr.jalvavia.flier_customer_android.screens.EventSingleShopLinkFragment
import kr.jalvavia.flier_customer_android.screens.MultiShopsScreen
import kr.jalvavia.flier_customer_android.screens.SingleShopFragment
import kr.jalvavia.flier_customer_android.screens.SingleShopLinkFragment
import kr.jalvavia.flier_customer_android.screens.SingleTimeboxFragment

class ScreenPagerAdapter(
    fm: FragmentManager,
    screens: ArrayList<LockScreens>
                        ) : l_2(fm)
{
  private var screens = arrayListOf<LockScreens>()
  
  init
  {
    this.screens = ArrayList(screens)
  }
  
  internal class ScreenFragmentFactory(pos: Int)
  {
    fun getScreenTypeFragment(type: String): Fragment
    {
      // An unknown screenType has no map entry, so !! throws NullPointerException. A known type
      // such as "SINGLE_SHOP" returns SingleShopFragment.newInstance(pos).
      return fragmentsByType[type]!!
    }
    
    /**
     * All seven fragments are created, each with the same position, every time a factory is
     * constructed, though only one of them is returned.
     */
    private var fragmentsByType = hashMapOf<String, BaseFragment>(
        "MULTI_SHOPS" to MultiShopsScreen.newInstance(pos),
        "SINGLE_TIMEBOX" to SingleTimeboxFragment.newInstance(pos),
        "SINGLE_SHOP" to SingleShopFragment.newInstance(pos),
        "SINGLE_SHOP_LINK" to SingleShopLinkFragment.newInstance(pos),
        "EMPTY_SHOP" to EmptyShopFragment.newInstance(pos),
        "EVENT_SINGLE_SHOP" to EventSingleShopFragment.newInstance(pos),
        "EVENT_SINGLE_SHOP_LINK" to EventSingleShopLinkFragment.newInstance(pos)
    )
  }
  
  override fun getItem(position: Int): Fragment =
      ScreenPagerAdapter.ScreenFragmentFactory(position).getScreenTypeFragment(screens[position].screenType)
  
  override fun getCount(): Int = screens.size
  
  fun setData(screens: ArrayList<LockScreens>)
  {
    this@ScreenPagerAdapter.screens = ArrayList(screens)
    notifyDataSetChanged()
  }
}
