/*
 * Realm-stored record of one Wi-Fi network's fields; each new instance draws a random UUID string
 * for uuid.
 */
package kr.jalvavia.flier_customer_android.models

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import java.util.UUID

open class WifiData : RealmObject() {

    @PrimaryKey
    var uuid: String = UUID.randomUUID().toString()

    var ssid: String? = null

    var dupeCount = 0

    var bssid: String? = null

    var level = 0

    var frequency = 0

    var capabilities: String? = null
}
