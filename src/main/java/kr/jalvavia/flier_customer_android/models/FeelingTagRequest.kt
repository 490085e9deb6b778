/*
 * Serializable request that bundles a message, shop name, tags and grant id, plus an optional shop
 * id, granted tags, visit date and layout mode. The overridden equals and hashCode look only at
 * grantId and shopId. As a result, two requests that differ only in tags or message compare equal.
 */
package kr.jalvavia.flier_customer_android.models

import com.google.gson.annotations.Expose
import java.io.Serializable

data class FeelingTagRequest(var message: String,
                             var shopName: String,
                             var tags: List<FeelingTag>,
                             var grantId: String
) : Serializable {

    var shopId: String? = null
    var grantedTags: List<FeelingTag>? = null
    var visitDate: String? = null

    @Expose
    var layoutMode = LayoutMode.AFTER_MINING

    enum class LayoutMode {
        AFTER_MINING, AFTER_MAIN, VISIT_HISTORY
    }

    override fun equals(other: Any?): Boolean {
        if (other == null) {
            return false
        }
        if (other !is FeelingTagRequest) {
            return false
        }
        return grantId == other.grantId && shopId == other.shopId
    }

    /**
     * Combines grantId and shopId to match equals, and a null shopId adds 0. For example, a
     * grantId hash of 5 gives 31+6=37, then 37+37*31+0=1184.
     */
    override fun hashCode(): Int {
        var hashCode = 31
        hashCode += grantId.hashCode() + 1
        hashCode += hashCode * 31 + (shopId?.hashCode() ?: 0)
        return hashCode
    }

    /**
     * Leaves out message and layout mode.
     */
    override fun toString(): String {
        return "Grant id: $grantId, Shop id: $shopId, Shop name: $shopName, Tags: $tags, Visit date: $visitDate"
    }
}
