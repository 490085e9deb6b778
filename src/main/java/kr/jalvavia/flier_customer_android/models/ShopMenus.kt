/*
 * One menu item of a shop, with its name and integer price.
 */
package kr.jalvavia.flier_customer_android.models

class ShopMenus {
    var name: String = ""
    var price: Int = 0
}
