/*
 * Holds one status code, which reads ERROR until something assigns it.
 */
package kr.jalvavia.flier_customer_android.models

class StatusModel {
    var code: String = "ERROR"

}
