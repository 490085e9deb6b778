/*
 * Pairs one Question with its list of Answer objects, read from the question and answers keys,
 * alongside an isExpand flag.
 */
package kr.jalvavia.flier_customer_android.models

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

data class QnA(
    @SerializedName("question")
    val question: Question,
    @SerializedName("answers")
    var answers: ArrayList<Answer> = ArrayList(),
    var isExpand: Boolean = false
)
