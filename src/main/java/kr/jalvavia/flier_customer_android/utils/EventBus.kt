/*
 * Routes events by integer code to subscribers and lets each owner cancel all of its subscriptions
 * at once. Both publish and subscribe go through subjectBus, which creates one io.reactivex.subjects.PublishSubject per code
 * the first time that code is used. Each subscription it returns is filed under its owner in
 * lifecycleDisposables until unregister removes and disposes that whole group.
 */
package kr.jalvavia.flier_customer_android.utils

import android.os.Bundle
import android.util.SparseArray

class EventBus {
    // One subject per code; subscriptions are grouped per lifecycle owner so they can be disposed together
    companion object {
        private val subjects = SparseArray<io.reactivex.subjects.PublishSubject<Any>>()
        private val lifecycleDisposables = mutableMapOf<Any, io.reactivex.disposables.CompositeDisposable>()

        private fun lifecycleSubscriptions(lifecycle: Any): io.reactivex.disposables.CompositeDisposable {
            var lifecycleSubscriptions = lifecycleDisposables[lifecycle]
            if (lifecycleSubscriptions == null) {
                lifecycleSubscriptions = io.reactivex.disposables.CompositeDisposable()
                lifecycleDisposables[lifecycle] = lifecycleSubscriptions
            }
            return lifecycleSubscriptions
        }

        private fun subjectBus(subject: Int): io.reactivex.subjects.PublishSubject<Any> {
            var bus = subjects[subject]
            if (bus == null) {
                bus = io.reactivex.subjects.PublishSubject.create()
                subjects.put(subject, bus)
            }
            return bus
        }

        fun publish(subject: Int, event: Any? = null) {
            // A null event is replaced by an empty Bundle, so subscribers always receive a
            // non-null value.
            subjectBus(subject).onNext(event ?: Bundle())
        }

        fun subscribe(subject: Int, lifecycle: Any, action: ((Any)->Unit)) {
            val subscribe = subjectBus(subject).subscribe(ActionConsumer(action))
            // Owners are map keys compared with equals, and each call adds a separate entry to
            // that owner's group.
            lifecycleSubscriptions(lifecycle).add(subscribe)
        }

        fun unregister(lifecycle: Any) {
            // An unknown owner is a no-op, and an owner that subscribes again after this starts a
            // fresh group.
            lifecycleDisposables.remove(lifecycle)?.dispose()
        }
    }
}
