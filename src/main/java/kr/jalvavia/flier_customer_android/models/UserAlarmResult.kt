/*
 * Holds two nullable notification switches, each false until JSON or code sets them.
 */
package kr.jalvavia.flier_customer_android.models

class UserAlarmResult {
    var C_MARKETING_NOTIFICATION:Boolean? = false
    var C_TASK_NOTIFICATION:Boolean? = false
}
