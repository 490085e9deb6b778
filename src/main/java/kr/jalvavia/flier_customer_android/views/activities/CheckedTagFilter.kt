/*
 * Predicate that accepts a FeelingTag exactly when it is checked.
 */
package kr.jalvavia.flier_customer_android.views.activities

import kr.jalvavia.flier_customer_android.models.FeelingTag

internal object CheckedTagFilter : Function1<FeelingTag, Boolean> {
    override fun invoke(tag: FeelingTag): Boolean = tag.isChecked
}
