/*
 * Plain holder of a point amount and a shop name, zero and empty by default.
 */
package kr.jalvavia.flier_customer_android.models

class MiningStoreInfo {
    var point = 0
    var shopName: String = ""
}
