/*
 * Point totals plus a nullable list of MyPointHistory entries.
 */
package kr.jalvavia.flier_customer_android.models

class MyPointResult {
    var point = 0
    var accumulated_point = 0
    var withdrawable_point = 0
    var history: List<MyPointHistory>? = null
}
