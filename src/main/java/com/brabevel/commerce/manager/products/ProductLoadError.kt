/*
 * Kinds of failure reported when loading the product list.
 */
package com.brabevel.commerce.manager.products

internal enum class ProductLoadError {
    Offline,
    Unauthorized,
    Forbidden,
    RateLimited,
    Server,
    InvalidResponse,
}
