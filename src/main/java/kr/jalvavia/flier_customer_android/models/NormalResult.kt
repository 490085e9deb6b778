/*
 * Generic result with a nullable code and an expire_time that defaults to 0.
 */
package kr.jalvavia.flier_customer_android.models

class NormalResult {
    var code: String? = ""

    var expire_time = 0
}
