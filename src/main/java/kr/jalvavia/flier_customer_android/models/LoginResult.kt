/*
 * Login response whose code stays "ERROR" unless set; user may be null.
 */
package kr.jalvavia.flier_customer_android.models

class LoginResult {
    var user: UserData? = null
    var code = "ERROR"
}
