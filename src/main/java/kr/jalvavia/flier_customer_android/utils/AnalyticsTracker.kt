/*
 * Records the app's analytics events. No analytics service is reachable, so each event, with its
 * properties and the identified user, is written to the app's log.
 */
package kr.jalvavia.flier_customer_android.utils

import android.content.Context
import android.util.Log
import org.json.JSONObject

class AnalyticsTracker private constructor() {
    companion object {
        private val instance = AnalyticsTracker()

        @JvmStatic
        fun getInstance(context: Context?): AnalyticsTracker = instance
    }

    private var userId: String? = null

    fun track(name: String?, properties: JSONObject? = null) {
        Log.i("AnalyticsTracker", "$name ${properties ?: ""} user=$userId")
    }

    fun identifyPhoneNumber(id: String) {
        userId = id
    }
}
