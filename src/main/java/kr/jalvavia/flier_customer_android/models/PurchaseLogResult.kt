/*
 * Wraps the purchase_logs array into a list of PurchaseLog, empty when absent.
 */
package kr.jalvavia.flier_customer_android.models

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

class PurchaseLogResult {
    @SerializedName("purchase_logs")
    var purchaseLogs: ArrayList<PurchaseLog> = ArrayList()
}
