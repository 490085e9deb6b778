/*
 * Question-answer pair with an optional category and an isExpanded flag that starts false.
 */
package kr.jalvavia.flier_customer_android.models

//FAQ item for FAQ Page
open class FAQ(
    var question: String,
    var answer: String,
    var category: String? = null
) {
    var isExpanded: Boolean = false
}
