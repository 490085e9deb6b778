/*
 * Holds one process-wide AdvertisementWrapper in a singleton that is created when the companion
 * loads. Only the instance getter is synchronized; access to mainMapStore is not.
 */
package kr.jalvavia.flier_customer_android.store

import kr.jalvavia.flier_customer_android.models.AdvertisementWrapper

class MainMapStore {
    var mainMapStore: AdvertisementWrapper = AdvertisementWrapper()

    companion object {
        private var mInstance: MainMapStore = MainMapStore()

        @get:Synchronized
        val instance: MainMapStore
            get() = mInstance
    }
}
