/*
 * Holds one commune's name, optional provider ID and whether desk delivery is offered.
 */
package com.brabevel.commerce.manager.orders

data class ShippingCheckoutCommuneDto(
    val name: String,
    val providerCommuneId: String?,
    val supportsDeskDelivery: Boolean
)
