/*
 * Allows deleting an order only when its status is Cancelled; every other status returns false.
 */
package com.brabevel.commerce.manager.orders

object OrderDeletionPolicy {
    fun canDelete(status: OrderStatus): Boolean = status == OrderStatus.Cancelled
}
