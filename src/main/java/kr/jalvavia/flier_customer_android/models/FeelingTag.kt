/*
 * Serializable tag with id, type and name read from JSON, plus a local checked flag.
 */
package kr.jalvavia.flier_customer_android.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class FeelingTag(
    @field:SerializedName("id")
    var id: String,
    @field:SerializedName("type")
    var type: String?,
    @field:SerializedName("name")
    var name: String?
) : Serializable {
    /**
     * Declared outside the constructor, so the data-class equals, hashCode and copy ignore it.
     */
    var isChecked: Boolean = false
}
