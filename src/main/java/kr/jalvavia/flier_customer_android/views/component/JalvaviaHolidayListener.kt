/*
 * Callback interface that reports a single Boolean holiday flag to its implementer.
 */
package kr.jalvavia.flier_customer_android.views.component

interface JalvaviaHolidayListener {
    fun onJalvaviaHoliday(isHoliday: Boolean)
}
