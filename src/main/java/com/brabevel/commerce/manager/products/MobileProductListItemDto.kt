/*
 * Carries one product row for a mobile list; only id, name and categoryId have no default and must
 * be passed.
 */
package com.brabevel.commerce.manager.products

import java.math.BigDecimal

/**
 * Each stock count is kept exactly as given, so availableStockQuantity is not worked out from the
 * other two here.
 */
data class MobileProductListItemDto(
    val id: Int,
    val name: String,
    val categoryId: Int,
    val categoryName: String? = null,
    val price: BigDecimal = BigDecimal.ZERO,
    val oldPrice: BigDecimal? = null,
    val stockQuantity: Int = 0,
    val isActive: Boolean = false,
    val isFeatured: Boolean = false,
    val imageUrl: String = "",
    val reservedStockQuantity: Int = 0,
    val availableStockQuantity: Int = 0,
    val productType: String = "Simple"
)
