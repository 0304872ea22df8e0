/*
 * Pairs a URL that may be null with its resolution status, visible only inside this module.
 */
package com.brabevel.commerce.manager.products

internal data class ProductImageUrlResolution(
    val url: String?,
    val status: ProductImageUrlStatus
)
