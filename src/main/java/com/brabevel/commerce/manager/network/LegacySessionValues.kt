/*
 * Raw session fields from an older store, any of which may be null.
 */
package com.brabevel.commerce.manager.network

internal data class LegacySessionValues(
    val accessToken: String?,
    val refreshToken: String?,
    val userName: String?,
    val userEmail: String?,
)
