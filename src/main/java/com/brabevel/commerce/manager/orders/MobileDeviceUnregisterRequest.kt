/*
 * Carries only the token string, with no other field.
 */
package com.brabevel.commerce.manager.orders

data class MobileDeviceUnregisterRequest(
    val fcmToken: String,
)
