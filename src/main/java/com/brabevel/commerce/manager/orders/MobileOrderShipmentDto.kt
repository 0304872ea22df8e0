/*
 * Describes one order shipment as a flat record: carrier and tracking details, BigDecimal weight
 * and amount, capability flags, and timestamps stored as strings.
 */
package com.brabevel.commerce.manager.orders

import java.math.BigDecimal

/**
 * Status, parcel content and creation time are non-null; the other string fields may be null.
 */
data class MobileOrderShipmentDto(
    val id: Long,
    val providerName: String,
    val accountName: String?,
    val trackingNumber: String?,
    val status: String,
    val providerStatus: String?,
    val parcelContent: String,
    val weightKg: BigDecimal,
    val amountToCollect: BigDecimal,
    val trackingUrl: String?,
    val supportsTracking: Boolean,
    val supportsCancellation: Boolean,
    val supportsLabel: Boolean,
    val isMissingExternally: Boolean,
    val createdAtUtc: String,
    val lastSyncedAtUtc: String?
)
