/*
 * Maps a FeelingTag to its id string.
 */
package kr.jalvavia.flier_customer_android.views.activities

import kr.jalvavia.flier_customer_android.models.FeelingTag

internal object TagIdSelector : Function1<FeelingTag, String> {
    override fun invoke(tag: FeelingTag): String = tag.id
}
