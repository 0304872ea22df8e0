/*
 * Lists the two quick create choices: a new order or product.
 */
package com.brabevel.commerce.manager

internal enum class QuickCreateAction {
    CreateOrder,
    CreateProduct
}
