/*
 * Login body; unless overridden it sends rememberMe true and a fixed device name.
 */
package com.brabevel.commerce.manager.network

data class MobileLoginRequest(
    val email: String,
    val password: String,
    val rememberMe: Boolean = true,
    val deviceName: String = "SC Manager Android")
