/*
 * Carries one product variant's stock counts, active and default flags, display name and value
 * indexes; every field has a default, so it can be built from any subset of arguments.
 */
package com.brabevel.commerce.manager.products

data class MobileProductVariantDto(
    val id: Int? = null,
    val sku: String? = null,
    val stockQuantity: Int = 0,
    val reservedStockQuantity: Int = 0,
    val availableStockQuantity: Int = 0,
    val isActive: Boolean = true,
    val isDefault: Boolean = false,
    val displayName: String = "",
    val valueIndexes: List<Int> = emptyList()
)
