/*
 * Four modes of product handling: List, Create, Edit and Categories.
 */
package com.brabevel.commerce.manager.products

internal enum class ProductMutationMode { List, Create, Edit, Categories }
