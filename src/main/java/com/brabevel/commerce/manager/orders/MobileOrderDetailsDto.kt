/*
 * Holds one order's details as plain values: customer, delivery location, items, money totals,
 * notes, tracking fields and shipment state, with status kept as a raw string.
 */
package com.brabevel.commerce.manager.orders

import java.math.BigDecimal

/**
 * Only cancellationResult has a default, so callers may leave it out when constructing.
 */
data class MobileOrderDetailsDto(
    val id: Int,
    val number: String,
    val status: String,
    val createdAtUtc: String,
    val customerName: String,
    val phone: String,
    val secondaryPhone: String?,
    val wilayaCode: Int,
    val wilayaName: String,
    val commune: String,
    val address: String?,
    val deliveryType: String,
    val estimatedDelivery: String,
    val items: List<MobileOrderItemDto>,
    val subtotal: BigDecimal,
    val deliveryPrice: BigDecimal,
    val total: BigDecimal,
    val customerNote: String?,
    val adminNote: String?,
    val utmSource: String?,
    val utmCampaign: String?,
    val shippingProviderName: String?,
    val deliveryPricingSource: String,
    val providerWilayaName: String?,
    val providerCommuneName: String?,
    val shipmentCreated: Boolean?,
    val shippingConfirmationSafeErrorCode: String?,
    val utmMedium: String?,
    val landingPage: String?,
    val shipment: MobileOrderShipmentDto?,
    val shippingLocked: Boolean,
    val cancellationResult: String? = null,
) {
    /**
     * Recomputed on each read and not a constructor property, so it takes no part in equals,
     * hashCode or copy.
     */
    val typedStatus: OrderStatus get() = OrderStatus.fromWire(status)
}
