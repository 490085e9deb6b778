/*
 * Serves the main screen's five pages from fixed fragments: the map, the shop list, a plain empty
 * Fragment in the middle slot, the visit history and EtcFragment. Each fragment is created lazily
 * once and then reused, so getItem returns the same instance for a given position on every call.
 */
package kr.jalvavia.flier_customer_android.adapters

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter as l_2
import kr.jalvavia.flier_customer_android.views.fragments.main.EtcFragment
import kr.jalvavia.flier_customer_android.views.fragments.main.MainMapFragment
import kr.jalvavia.flier_customer_android.views.fragments.main.ShopListFragment
import kr.jalvavia.flier_customer_android.views.fragments.main.VisitHistoryFragment

class MainPagerAdapter(fm: FragmentManager) : l_2(fm)
{
  private val mainFragment: MainMapFragment by lazy { MainMapFragment() }
  private val shopListFragment: ShopListFragment by lazy { ShopListFragment() }
  private val placeholderFragment: Fragment by lazy { Fragment() }
  private val visitHistoryFragment: VisitHistoryFragment by lazy { VisitHistoryFragment() }
  private val homeFragment: EtcFragment by lazy { EtcFragment() }
  
  /**
   * A page's position follows this array order; for example, position 2 is the plain placeholder
   * Fragment and position 4 is EtcFragment.
   */
  val fragments: Array<Fragment> by lazy {
    arrayOf(
        mainFragment,
        shopListFragment,
        placeholderFragment,
        visitHistoryFragment,
        homeFragment
           )
  }
  
  override fun getItem(position: Int): Fragment = fragments[position]
  
  override fun getCount(): Int = fragments.size
}
