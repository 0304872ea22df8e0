/*
 * Lists the two draft kinds, each paired with its exact wire string.
 */
package com.brabevel.commerce.manager.products

enum class ProductDraftType(val wire: String) {
    Simple("Simple"),
    Variants("Variants")
}
