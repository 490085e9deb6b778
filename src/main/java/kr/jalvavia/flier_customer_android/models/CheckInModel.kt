/*
 * Realm-stored check-in record holding a random-UUID id, an integer status, optional detail and
 * error text.
 */
package kr.jalvavia.flier_customer_android.models

import io.realm.RealmObject
import java.util.UUID

open class CheckInModel(checkin_id: String = UUID.randomUUID().toString()) : RealmObject() {
    var checkin_id: String = checkin_id
    open var status: Int = 0

    /**
     * Links to one CheckInDetailModel and stays null until one is set.
     */
    open var data: CheckInDetailModel? = null

    open var error: String = ""
}
