/*
 * Holds one Gson-parsed answer: id and created_at are nullable, while text is non-null.
 */
package kr.jalvavia.flier_customer_android.models

import com.google.gson.annotations.SerializedName

data class Answer(
    @field:SerializedName("id")
    val id: String?,
    @field:SerializedName("created_at")
    val createdAt: String?,
    @field:SerializedName("text")
    val text: String
)
