/*
 * One line of a manual order; productVariantId defaults to null when omitted.
 */
package com.brabevel.commerce.manager.orders

data class MobileManualOrderItemRequest(
    val productId: Int,
    val quantity: Int,
    val productVariantId: Int? = null,
)
