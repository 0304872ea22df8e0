/*
 * Same customer fields as MobileEditOrderRequest, plus source and a list of
 * MobileManualOrderItemRequest lines; no field has a default.
 */
package com.brabevel.commerce.manager.orders

data class MobileManualOrderRequest(
    val customerName: String,
    val phone: String,
    val wilayaCode: Int,
    val commune: String,
    val address: String?,
    val deliveryType: String,
    val source: String,
    val customerNote: String?,
    val adminNote: String?,
    val items: List<MobileManualOrderItemRequest>,
)
