/*
 * Describes one stored media item of a product, with its sort position and primary flag.
 */
package com.brabevel.commerce.manager.products

data class MobileProductMediaDto(
    val id: Int,
    val url: String,
    val sortOrder: Int,
    val isPrimary: Boolean
)
