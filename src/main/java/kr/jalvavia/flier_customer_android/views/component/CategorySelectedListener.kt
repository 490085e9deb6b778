/*
 * Callback interface that delivers the list of Tag items the user selected.
 */
package kr.jalvavia.flier_customer_android.views.component

import kr.jalvavia.flier_customer_android.models.Tag

interface CategorySelectedListener {
    fun onCategorySelected(selectedItems: List<Tag>)
}
