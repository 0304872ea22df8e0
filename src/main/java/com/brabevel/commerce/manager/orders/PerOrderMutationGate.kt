/*
 * Keeps a synchronized set of busy order IDs so each ID can be held once.
 */
package com.brabevel.commerce.manager.orders

class PerOrderMutationGate {
    private val active = mutableSetOf<Int>()

    @Synchronized
    fun tryAcquire(orderId: Int): Boolean = active.add(orderId)

    @Synchronized
    fun release(orderId: Int) {
        active.remove(orderId)
    }

    @Synchronized
    fun isActive(orderId: Int): Boolean = orderId in active
}
