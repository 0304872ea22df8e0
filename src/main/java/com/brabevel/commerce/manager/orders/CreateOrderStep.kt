/*
 * Fixed order of the manual-order wizard steps, from first to last.
 */
package com.brabevel.commerce.manager.orders

internal enum class CreateOrderStep { Customer, Products, Delivery, Review }
