/*
 * Holds one availability flag, which stays false until set.
 */
package kr.jalvavia.flier_customer_android.models

class HolidayResult {
    var isAvailable: Boolean = false
}
