/*
 * Holds one page of items with its page number, page size and overall totals.
 */
package com.brabevel.commerce.manager.orders

data class MobilePagedResponse<T>(
    val items: List<T>,
    val page: Int,
    val pageSize: Int,
    val totalCount: Int,
    val totalPages: Int
)
