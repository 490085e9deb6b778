/*
 * Status and created_at strings, both nullable but starting as empty strings.
 */
package kr.jalvavia.flier_customer_android.models

class LastWithdrawal {
    var status: String? = ""
    var created_at: String? = ""
}
