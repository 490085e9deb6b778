/*
 * Wraps a Kotlin function as a g.a.v0.g_2 so that EventBus subscriptions forward each event to it.
 */
package kr.jalvavia.flier_customer_android.utils

internal class ActionConsumer(private val action: ((Any)->Unit)) : io.reactivex.functions.Consumer<Any> {
    override fun accept(event: Any) {
        action.invoke(event)
    }
}
