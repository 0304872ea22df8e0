/*
 * Logout body holding only the refresh token, with no device name.
 */
package com.brabevel.commerce.manager.network

data class MobileLogoutRequest(
    val refreshToken: String)
