package com.brabevel.commerce.manager.notifications

object OrderNotificationContract {
    const val CHANNEL_ID = "sc_manage_new_orders_v1"
    const val TYPE = "new_order"
    const val EXTRA_ORDER_ID = "order_id"

    /**
     * Returns null unless the payload is a new-order message with a positive integer orderId, such
     * as "42".
     */
    fun orderId(data: Map<String, String>): Int? {
        if (data["type"] != TYPE) return null
        val raw = data["orderId"] ?: return null
        // Zero, negative or non-numeric ids are rejected.
        return raw.toIntOrNull()?.takeIf { it > 0 }
    }

    // Maps an order id into a fixed id range reserved for order notifications.
    fun notificationId(orderId: Int): Int = 0x53000000 xor orderId
}
