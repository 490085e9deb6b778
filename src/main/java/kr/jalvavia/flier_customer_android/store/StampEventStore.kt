/*
 * Holds one process-wide StampEventResult in a singleton that is created when the companion loads.
 * Only the instance getter is synchronized; access to stampEventResult is not.
 */
package kr.jalvavia.flier_customer_android.store

import kr.jalvavia.flier_customer_android.models.StampEventResult

class StampEventStore {
    var stampEventResult: StampEventResult = StampEventResult()

    companion object {
        private var mInstance: StampEventStore = StampEventStore()

        @get:Synchronized
        val instance: StampEventStore
            get() {
                return mInstance
            }
    }

}
