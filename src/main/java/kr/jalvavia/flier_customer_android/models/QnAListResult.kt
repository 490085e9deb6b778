/*
 * Holds the array under the feedback key, one QnA per entry.
 */
package kr.jalvavia.flier_customer_android.models

import com.google.gson.annotations.SerializedName

class QnAListResult {
    @SerializedName("feedback")
    var feedbacks: Array<QnA> = arrayOf()
}
