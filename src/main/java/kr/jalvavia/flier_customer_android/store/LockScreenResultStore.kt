/*
 * Holds one process-wide LockScreenResult in a singleton that is created when the companion loads.
 * Only the instance getter is synchronized; reads and writes of lockScreens are not.
 */
package kr.jalvavia.flier_customer_android.store

import kr.jalvavia.flier_customer_android.models.LockScreenResult

class LockScreenResultStore {
    var lockScreens = LockScreenResult()

    companion object {
        private var mInstance: LockScreenResultStore = LockScreenResultStore()

        @get:Synchronized
        val instance: LockScreenResultStore
            get() {
                return mInstance
            }
    }
}
