package com.brabevel.commerce.manager.orders

/**
 * The order navigation keys.
 */
private enum class OrdersDestination {
    /**
     * Keys for the order screens; private, so visible only within this file.
     */
    List,
    Details,
    Create,
    Edit,
}
