package com.brabevel.commerce.manager.orders

/**
 * One option value chosen for an order item's variant, e.g. Size: M.
 */
data class MobileSelectedOptionDto(
    val optionName: String,
    val value: String,
)
