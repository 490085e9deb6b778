/*
 * Process-wide singleton holding mining state: a MiningInfo, a MiningStoreInfo, a mutable list of
 * WifiData and a list of StayingModel candidates. All four start out empty or default. Only the
 * instance getter is synchronized, and the fields are read and written without locking.
 */
package kr.jalvavia.flier_customer_android.store

import kr.jalvavia.flier_customer_android.models.MiningInfo
import kr.jalvavia.flier_customer_android.models.MiningStoreInfo
import kr.jalvavia.flier_customer_android.models.StayingModel
import kr.jalvavia.flier_customer_android.models.WifiData

class MiningStore {
    var miningInfo: MiningInfo = MiningInfo()

    var currentMiningStore: MiningStoreInfo = MiningStoreInfo()

    var medianScanResult: MutableList<WifiData> = mutableListOf()

    var candidates: List<StayingModel> = mutableListOf()

    companion object {
        private var mInstance: MiningStore = MiningStore()

        @get:Synchronized
        val instance: MiningStore
            get() = mInstance
    }
}
