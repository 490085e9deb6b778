/*
 * Realm-stored detail of one check-in, with a last check-in time, similarity, an optional spot and
 * two flags.
 */
package kr.jalvavia.flier_customer_android.models

import io.realm.RealmObject
import java.util.UUID

/**
 * Without an argument, each instance gets a fresh random UUID string as its id.
 */
open class CheckInDetailModel(detail_id: String = UUID.randomUUID().toString()) : RealmObject() {
    var detail_id: String = detail_id
    open var lastCheckInTime: String = ""
    open var similarity: String = ""
    open var spot: Spot? = null
    open var unknown: Boolean = false
    open var enableWifi: Boolean = false
}
