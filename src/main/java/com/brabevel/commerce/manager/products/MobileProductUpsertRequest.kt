package com.brabevel.commerce.manager.products

import java.math.BigDecimal

/**
 * Request de escritura usado para crear y actualizar productos desde móvil.
 */
data class MobileProductUpsertRequest(
    val name: String,
    val shippingName: String,
    val weightKg: BigDecimal,
    val categoryId: Int,
    val price: BigDecimal,
    val oldPrice: BigDecimal?,
    val stockQuantity: Int,
    val shortDescription: String?,
    val description: String?,
    val sizes: String? = null,
    val colors: String? = null,
    val seoTitle: String? = null,
    val seoDescription: String? = null,
    val isActive: Boolean = true,
    val isFeatured: Boolean = false,
    val imageUrl: String? = null,
    val images: List<String>? = null,
    val videoUrl: String? = null,
    val options: List<MobileProductOptionDto>? = null,
    val variants: List<MobileProductVariantDto>? = null,
    val expectedRevision: Long? = null,
    val productType: String = "Simple",
    val media: List<MobileProductMediaReferenceDto>? = null
)
