/*
 * Holds one product's details as an immutable value. Only id and name must be given; every other
 * field defaults to zero, an empty string or list, or null, with "Simple" as the product type and
 * 1 as the revision.
 */
package com.brabevel.commerce.manager.products

import java.math.BigDecimal

/**
 * Stores values exactly as passed: availableStockQuantity is not derived from stockQuantity and
 * reservedStockQuantity. The generated equals compares the BigDecimal fields with
 * BigDecimal.equals, which also checks scale, so 1.0 and 1.00 differ.
 */
data class MobileProductDetailsDto(
    val id: Int,
    val name: String,
    val shippingName: String = "",
    val weightKg: BigDecimal = BigDecimal.ZERO,
    val slug: String = "",
    val categoryId: Int = 0,
    val categoryName: String? = null,
    val shortDescription: String = "",
    val description: String = "",
    val price: BigDecimal = BigDecimal.ZERO,
    val oldPrice: BigDecimal? = null,
    val stockQuantity: Int = 0,
    val isActive: Boolean = false,
    val isFeatured: Boolean = false,
    val sizes: String = "",
    val colors: String = "",
    val imageUrl: String = "",
    val images: List<String> = emptyList(),
    val videoUrl: String? = null,
    val seoTitle: String? = null,
    val seoDescription: String? = null,
    val createdAtUtc: String? = null,
    val reservedStockQuantity: Int = 0,
    val availableStockQuantity: Int = 0,
    val productType: String = "Simple",
    val options: List<MobileProductOptionDto> = emptyList(),
    val variants: List<MobileProductVariantDto> = emptyList(),
    val revision: Long = 1L,
    val media: List<MobileProductMediaDto> = emptyList()
)
