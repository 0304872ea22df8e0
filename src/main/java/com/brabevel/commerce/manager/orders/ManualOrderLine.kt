/*
 * One cart entry in the wizard: a product, its quantity and an optional variant.
 */
package com.brabevel.commerce.manager.orders

import com.brabevel.commerce.manager.products.MobileProductListItemDto
import com.brabevel.commerce.manager.products.MobileProductVariantDto

internal data class ManualOrderLine(
    val product: MobileProductListItemDto,
    val quantity: Int,
    val variant: MobileProductVariantDto? = null,
)
