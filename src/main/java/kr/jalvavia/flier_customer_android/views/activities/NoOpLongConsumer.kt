/*
 * Function taking a Long that ignores it and does nothing.
 */
package kr.jalvavia.flier_customer_android.views.activities

internal object NoOpLongConsumer : (Long) -> Unit {
    override fun invoke(value: Long) {}
}
