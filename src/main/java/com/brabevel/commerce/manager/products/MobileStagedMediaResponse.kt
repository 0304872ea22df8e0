/*
 * Holds a media token with its preview URL, UTC expiry text, length and content type.
 */
package com.brabevel.commerce.manager.products

data class MobileStagedMediaResponse(
    val token: String,
    val previewUrl: String,
    val expiresAtUtc: String,
    val length: Long,
    val contentType: String
)
