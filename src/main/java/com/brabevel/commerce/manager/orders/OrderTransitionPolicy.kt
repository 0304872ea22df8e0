package com.brabevel.commerce.manager.orders

/**
 * The transition policy: decides which target statuses are offered for a
 * given order status.
 */
object OrderTransitionPolicy {

    /**
     * Offered target statuses for a status. Only explicitly-known transitions
     * are offered: New→Confirmed/Cancelled, Confirmed→Processing/Cancelled,
     * Processing→Shipped/Cancelled, Shipped→Delivered, terminal states→none.
     * Unknown statuses offer nothing.
     */
    fun allowed(status: OrderStatus): List<OrderStatus> = when (status) {
        // Each list's order is the order the targets are offered in; Confirmed comes before
        // Cancelled.
        OrderStatus.New -> listOf(OrderStatus.Confirmed, OrderStatus.Cancelled)
        OrderStatus.Confirmed -> listOf(OrderStatus.Processing, OrderStatus.Cancelled)
        OrderStatus.Processing -> listOf(OrderStatus.Shipped, OrderStatus.Cancelled)
        // Shipped offers only Delivered, so a shipped order can no longer be cancelled.
        OrderStatus.Shipped -> listOf(OrderStatus.Delivered)
        OrderStatus.Delivered,
        OrderStatus.Cancelled,
        is OrderStatus.Unknown -> emptyList()
    }
}
