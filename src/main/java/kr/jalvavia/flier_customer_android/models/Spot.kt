/*
 * Describes a place stored in Realm, with category, addresses, floor, coordinates, partner, device
 * and owner fields, all nullable.
 */
package kr.jalvavia.flier_customer_android.models

import io.realm.RealmList
import io.realm.RealmObject

/**
 * Realm requires model classes to be open so it can subclass them at runtime.
 */
open class Spot : RealmObject() {
    var spotId: Int? = null
    var categoryId: Int? = null
    var categoryName: String? = null
    var name: String? = null
    var roadAddr: String? = null
    var distAddr: String? = null
    var floor: String? = null
    var lat: Double? = null
    var lng: Double? = null
    var tag: String? = null
    var partnerId: String? = null
    var partnerName: String? = null
    var deviceUuId: String? = null
    /**
     * Realm uses a RealmList for this to-many link to stored WifiData records.
     */
    var wlanDatas: RealmList<WifiData>? = null
    var userId: String? = null
    var userFullname: String? = null

}
