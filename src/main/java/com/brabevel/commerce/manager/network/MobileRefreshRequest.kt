/*
 * Refresh body whose default device name matches the login request's default.
 */
package com.brabevel.commerce.manager.network

data class MobileRefreshRequest(
    val refreshToken: String,
    val deviceName: String = "SC Manager Android")
