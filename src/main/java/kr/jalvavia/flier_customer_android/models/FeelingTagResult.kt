/*
 * Serializable wrapper around a nullable list of FeelingTag, null until assigned.
 */
package kr.jalvavia.flier_customer_android.models

import java.io.Serializable

class FeelingTagResult : Serializable {
    var tags: List<FeelingTag>? = null
}
