/*
 * One page of product list items with its position and overall totals.
 */
package com.brabevel.commerce.manager.products

data class ProductPage(
    val items: List<MobileProductListItemDto>,
    val page: Int,
    val pageSize: Int,
    val totalCount: Int,
    val totalPages: Int,
)
