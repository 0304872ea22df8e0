/*
 * Token pair, expiry and user from an auth call; expiry stays a raw string.
 */
package com.brabevel.commerce.manager.network

data class MobileAuthResponse(
    val accessToken: String,
    val refreshToken: String,
    val expiresAtUtc: String,
    val user: MobileUserDto)
