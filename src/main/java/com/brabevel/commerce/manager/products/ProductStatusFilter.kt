/*
 * Maps each status filter to its wire flag, and All carries null.
 */
package com.brabevel.commerce.manager.products

enum class ProductStatusFilter(val wireValue: Boolean?) {
    All(null),
    Active(true),
    Inactive(false),
}
