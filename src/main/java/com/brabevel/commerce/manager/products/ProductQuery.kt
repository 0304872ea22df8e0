/*
 * Search, category, status, low-stock and sort criteria for listing products.
 */
package com.brabevel.commerce.manager.products

data class ProductQuery(
    val search: String?,
    val categoryId: Int?,
    val isActive: Boolean?,
    val lowStock: Boolean,
    val sort: String?,
)
