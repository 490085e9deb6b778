/*
 * Pairs a tag id and an optional name with a checked flag that defaults to false.
 */
package kr.jalvavia.flier_customer_android.models

data class Tag (var id: String, var name: String?, var isChecked:Boolean = false) {}
