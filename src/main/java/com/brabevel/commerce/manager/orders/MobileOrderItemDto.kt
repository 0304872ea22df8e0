package com.brabevel.commerce.manager.orders

import java.math.BigDecimal

// ==============================
// DTOs de Ítems
// ==============================

data class MobileOrderItemDto(
    val productId: Int,
    val productName: String,

    val shippingProductName: String,
    val unitWeightKg: BigDecimal,
    val totalWeightKg: BigDecimal,

    // (opcionales)
    val size: String?,
    val color: String?,

    val quantity: Int,
    val unitPrice: BigDecimal,
    val lineTotal: BigDecimal,

    // Datos de la variante seleccionada
    val productVariantId: Int?,
    val variantDisplayName: String?,
    val sku: String?,
    val selectedOptions: List<MobileSelectedOptionDto>?,

    // Estado físico de la variante (reserva / compromiso de inventario)
    val stockState: String,
    val stockReservedAtUtc: String?,
    val stockReleasedAtUtc: String?,
    val stockCommittedAtUtc: String?
)
