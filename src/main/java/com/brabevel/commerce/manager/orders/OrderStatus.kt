package com.brabevel.commerce.manager.orders

/**
 * The mobile order status. Any value outside the known vocabulary is kept
 * as [Unknown] instead of being rejected.
 */
sealed interface OrderStatus {
    /** The value the server sent, to display verbatim when unknown. */
    val wireValue: String

    /**
     * Matching in fromWire ignores case, so "NEW" maps here, but this wireValue is always the
     * canonical "New" rather than what the server sent.
     */
    data object New : OrderStatus { override val wireValue = "New" }

    data object Confirmed : OrderStatus { override val wireValue = "Confirmed" }

    data object Processing : OrderStatus { override val wireValue = "Processing" }

    data object Shipped : OrderStatus { override val wireValue = "Shipped" }

    data object Delivered : OrderStatus { override val wireValue = "Delivered" }

    /**
     * Cancelled ends an order and is offered as a target from New, Confirmed and Processing, but
     * not once Shipped.
     */
    data object Cancelled : OrderStatus { override val wireValue = "Cancelled" }

    /** A status outside the mobile vocabulary, kept with its raw value. */
    data class Unknown(override val wireValue: String) : OrderStatus

    /**
     * Unknown keeps the original casing, so the raw value can be shown exactly as received.
     */
    companion object {
        /** Total mapping: any inbound value becomes a status. */
        fun fromWire(value: String): OrderStatus = when (value.lowercase()) {
            "new" -> New
            "confirmed" -> Confirmed
            "processing" -> Processing
            "shipped" -> Shipped
            "delivered" -> Delivered
            "cancelled" -> Cancelled
            else -> Unknown(value)
        }
    }
}
