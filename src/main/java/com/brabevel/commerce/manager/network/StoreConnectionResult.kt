/*
 * Outcome of a store connectivity check, with an optional message.
 */
package com.brabevel.commerce.manager.network

data class StoreConnectionResult(
    val success: Boolean,
    val storeDomain: String,
    val apiBaseUrl: String,
    val message: String? = null,
)
