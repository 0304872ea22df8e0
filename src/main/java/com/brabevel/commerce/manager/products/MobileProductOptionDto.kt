/*
 * Describes one product option and its values; every field has a default, and isRequired defaults
 * to true.
 */
package com.brabevel.commerce.manager.products

data class MobileProductOptionDto(
    val id: Int? = null,
    val name: String = "",
    val displayOrder: Int = 0,
    val isRequired: Boolean = true,
    val values: List<MobileProductOptionValueDto> = emptyList()
)
