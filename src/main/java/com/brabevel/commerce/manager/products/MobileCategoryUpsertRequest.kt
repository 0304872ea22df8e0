/*
 * Data class carrying the category fields for a request; only name is required, and by default
 * there is no staged image token and removeImage is false.
 */
package com.brabevel.commerce.manager.products

data class MobileCategoryUpsertRequest(
    val name: String,
    val imageUrl: String? = null,
    val sortOrder: Int = 0,
    val isActive: Boolean = true,
    val stagedImageToken: String? = null,
    val removeImage: Boolean = false
)
