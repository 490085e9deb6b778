/*
 * Result carrying a count, zero by default, and a string code.
 */
package kr.jalvavia.flier_customer_android.models

class InviteeCountResult {
    var count = 0
    var code: String = ""
}
