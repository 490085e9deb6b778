/*
 * Wraps a nullable list of LockScreens, which is null until assigned.
 */
package kr.jalvavia.flier_customer_android.models

import java.util.ArrayList

class LockScreenResult {
    var screens: ArrayList<LockScreens>? = null
}
