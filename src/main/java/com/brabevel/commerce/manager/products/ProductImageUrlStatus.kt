/*
 * Five module-internal image URL outcomes: Resolved plus four other cases.
 */
package com.brabevel.commerce.manager.products

internal enum class ProductImageUrlStatus {
    Resolved,
    Missing,
    Invalid,
    UnsupportedScheme,
    UnsafeAuthority
}
