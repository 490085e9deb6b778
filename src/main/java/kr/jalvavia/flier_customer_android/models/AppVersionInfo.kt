/*
 * Gson target for app version info: version, version_name and alert_level keys map onto properties
 * that default to zero or empty.
 */
package kr.jalvavia.flier_customer_android.models

import com.google.gson.annotations.SerializedName

class AppVersionInfo {
    @SerializedName("version")
    var versionCode: Int = 0

    @SerializedName("version_name")
    var versionName: String = ""

    @SerializedName("alert_level")
    var alertLevel: Int = 0
}
