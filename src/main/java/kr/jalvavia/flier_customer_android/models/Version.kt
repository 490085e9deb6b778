/*
 * Pairs a version code with a version name. Result adds alert_level, which is read against the
 * Alert constants 0, 1 and 2.
 */
package kr.jalvavia.flier_customer_android.models

open class Version(
    var versionCode: Int?,
    var versionName: String?
) {
    class Result: Version {
        var version: Int?
        var alert_level: Int

        constructor(version: Int?, version_name: String?, alert_level: Int): super(version, version_name) {
            // version repeats the value passed to super as versionCode, so both properties start
            // out equal.
            this.version = version
            this.alert_level = alert_level
        }
    }

    object Alert {
        /**
         * 업데이트 안내가 필요 없다.
         */
        const val LEVEL_IGNORE = 0

        /**
         * 새로운 버전이 있고 해당 버전이 optional 상태이다.
         */
        const val LEVEL_OPTIONAL = 1

        /**
         * 반드시 새로운 버전으로 업데이트가 필요하다.
         */
        const val LEVEL_REQUIRED = 2
    }
}
