/*
 * Delivery choices for an order: to the home or a desk.
 */
package com.brabevel.commerce.manager.orders

internal enum class DeliveryType { Home, Desk }
