/*
 * Maps each sort choice to its wire string, and Newest carries null.
 */
package com.brabevel.commerce.manager.products

enum class ProductSort(val wireValue: String?) {
    Newest(null),
    Highest("highest"),
    Lowest("lowest"),
    LowStock("lowstock"),
}
