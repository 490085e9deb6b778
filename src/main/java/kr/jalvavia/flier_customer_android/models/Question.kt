/*
 * Carries one question's id, text, status and creation time, each read as a string from its JSON
 * key.
 */
package kr.jalvavia.flier_customer_android.models

import com.google.gson.annotations.SerializedName

data class Question(
    @SerializedName("id")
    val id: String,
    @SerializedName("text")
    val text: String,
    @SerializedName("status")
    val status: String,
    @SerializedName("created_at")
    val createdAt: String
)
