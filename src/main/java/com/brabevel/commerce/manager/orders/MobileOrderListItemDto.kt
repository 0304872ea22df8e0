package com.brabevel.commerce.manager.orders

import java.math.BigDecimal

/**
 * Order summary row for the mobile list; source and shipmentStatus may be null, and timestamps
 * travel as strings rather than parsed dates.
 */
data class MobileOrderListItemDto(
    val id: Int,
    val number: String,
    val customerName: String,
    val phone: String,
    val wilayaName: String,
    val total: BigDecimal,
    val createdAtUtc: String,
    val status: String,        // string limpio
    val itemsCount: Int,

    val deliveryType: String,

    // Etiqueta de fuente (opcional)
    val source: String?,

    // Estatus del envío (opcional)
    val shipmentStatus: String?
)
