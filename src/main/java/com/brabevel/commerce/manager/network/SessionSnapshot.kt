/*
 * Holds one signed-in store session: endpoints, token pair, expiry text and user.
 */
package com.brabevel.commerce.manager.network

data class SessionSnapshot(
    val storeDomain: String,
    val apiBaseUrl: String,
    val accessToken: String,
    val refreshToken: String,
    val expiresAtUtc: String,
    val user: MobileUserDto,
)
