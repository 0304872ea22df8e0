/*
 * Holds the optional code, error and message fields of an API error body.
 */
package com.brabevel.commerce.manager.network

data class SafeApiErrorEnvelope(
    val code: String? = null,
    val error: String? = null,
    val message: String? = null)
