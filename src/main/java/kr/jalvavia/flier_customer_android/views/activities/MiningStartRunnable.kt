/*
 * Deferred task passing the consumer's mining model to its activity's first-mining handler.
 */
package kr.jalvavia.flier_customer_android.views.activities

class MiningStartRunnable(private val consumer: UserInfoConsumer) : Runnable {
    override fun run() {
        consumer.activity.handleFirstMiningEvent(consumer.miningModel)
    }
}
