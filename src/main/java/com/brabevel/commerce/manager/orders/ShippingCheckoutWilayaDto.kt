/*
 * Holds a wilaya's shipping quote: home and desk prices, delivery estimate, pricing source and its
 * communes.
 */
package com.brabevel.commerce.manager.orders

import java.math.BigDecimal

data class ShippingCheckoutWilayaDto(
    val wilayaCode: Int,
    val wilayaName: String,
    val providerWilayaId: Int?,
    val homePrice: BigDecimal,
    val deskPrice: BigDecimal,
    val estimatedDelivery: String,
    val pricingSource: String,
    val communes: List<ShippingCheckoutCommuneDto>
)
