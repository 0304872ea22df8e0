/*
 * Holds the full set of editable order fields; only address and the two notes accept null.
 */
package com.brabevel.commerce.manager.orders

data class MobileEditOrderRequest(
    val customerName: String,
    val phone: String,
    val wilayaCode: Int,
    val commune: String,
    val address: String?,
    val deliveryType: String,
    val customerNote: String?,
    val adminNote: String?,
)
