package com.brabevel.commerce.manager.orders

/**
 * The order navigation keys.
 */
internal enum class OrdersDestination {
    /**
     * Keys for the order screens.
     */
    List,
    Details,
    Create,
    Edit,
}
