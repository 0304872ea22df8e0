/*
 * Request body with a new order status and an optional shipping account id.
 */
package com.brabevel.commerce.manager.orders

data class MobileOrderStatusRequest(
    val status: String,
    val shippingAccountId: Int? = null
)
