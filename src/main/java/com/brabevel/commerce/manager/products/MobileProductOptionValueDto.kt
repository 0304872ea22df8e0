package com.brabevel.commerce.manager.products

/**
 * DTO para valores de una opción.
 */
data class MobileProductOptionValueDto(
    val id: Int? = null,
    val value: String = "",
    val displayOrder: Int = 0,
    val isActive: Boolean = true
)
