/*
 * Data class holding one category's values; only id and name must be given, and every other field
 * has a default.
 */
package com.brabevel.commerce.manager.products

data class MobileCategoryDto(
    val id: Int,
    val name: String,
    val slug: String = "",
    val imageUrl: String? = null,
    val sortOrder: Int = 0,
    val isActive: Boolean = true,
    val productCount: Int = 0
)
