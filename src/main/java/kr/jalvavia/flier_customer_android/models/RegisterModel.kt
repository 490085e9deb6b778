/*
 * Wraps a registration reply: a code and a nested result that other code can only read.
 */
package kr.jalvavia.flier_customer_android.models

class RegisterModel {
    val code: String = ""
    var message: RegisterResultModel? = null
        private set
}
