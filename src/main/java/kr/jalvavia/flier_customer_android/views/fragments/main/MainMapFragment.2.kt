/*
 * Builds the shop-ad overlay for the map fragment. ShopOverlayRunnable measures up to three rows
 * of the fragment's dumpLayoutManager and animates from targetHeight to that measured height over
 * 300 ms. It then fires OverlayRefreshAction right after the animation starts if the measured
 * height reaches targetHeight, or at animation end if it stays below. The refresh swaps the
 * fragment's advertisements for items and replays the overlay list's layout animation.
 */
package kr.jalvavia.flier_customer_android.views.fragments.main

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import kotlin.jvm.internal.Ref
import kr.jalvavia.flier_customer_android.ViewIds

class MainMapFragment : Fragment() {


    class ShopOverlayRunnable(
        val fragment: MainMapFragment,
        val height: Ref.IntRef,
        val items: List<AdvertisementItem>,
        val targetHeight: Int
    ) : Runnable {
        /**
         * Clears the advertisement list before adding items, so entries from an earlier overlay
         * never stay alongside the new ones, then notifies the adapter.
         */
        class OverlayRefreshAction (
            val runner : ShopOverlayRunnable
            ) : () -> Unit {
            override fun invoke() {
                runner.fragment.isShopOverlayShown = true
                runner.fragment.advertisements.clear()
                runner.fragment.advertisements.addAll(runner.items)
                runner.fragment.shopAdapter.notifyDataSetChanged()
                runner.fragment.view?.findViewById<RecyclerView>(ViewIds.recyclerView_shop_overlay)?.scheduleLayoutAnimation()
            }


        }
        class OverlayAnimationEndListener(
            val runner : ShopOverlayRunnable,
            val  action : () -> Unit
            ) : AnimatorListenerAdapter(){
            override fun onAnimationEnd(animation: Animator?) {
                // Only the shrinking case refreshes here, because a measured height at or above
                // targetHeight was already refreshed at the end of run.
                if(runner.height.element < runner.targetHeight){
                    action.invoke()
                }
            }
        }
        override fun run() {
            // Sum the heights of at most the first three children
            val itemConut = when (fragment.dumpLayoutManager.childCount < 3) {
                true -> fragment.dumpLayoutManager.childCount
                else -> 3
            }

            // Heights are added onto whatever value height already holds. For example, a start of
            // 0 with children of 100, 120 and 80 gives 300, and a targetHeight of 500 then
            // animates from 500 down to 300. A null child adds nothing.
            for (i in 0 until itemConut) {
                fragment.dumpLayoutManager.getChildAt(i)?.also { view ->
                    height.element += view.measuredHeight
                }
            }


            val action= OverlayRefreshAction(this)
            val animator = ValueAnimator.ofInt(targetHeight, height.element)
            animator.addUpdateListener(PanelHeightAnimatorListener(this, action))


            with(animator) {
                addListener(OverlayAnimationEndListener(this@ShopOverlayRunnable, action))
                duration = 300
                start()
            }

            // For the growing or equal case, such as 600 measured against a target of 500, the
            // refresh runs at once instead of waiting for the animation to end.
            if (height.element >= targetHeight) {
                action.invoke()
            }
        }

    }
}
