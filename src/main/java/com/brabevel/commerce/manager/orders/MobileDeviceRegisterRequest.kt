/*
 * Holds a required token string plus optional device fields; platform defaults to "android", the
 * rest to null.
 */
package com.brabevel.commerce.manager.orders

data class MobileDeviceRegisterRequest(
    val fcmToken: String,
    val firebaseInstallationId: String? = null,
    val platform: String = "android",
    val deviceName: String? = null,
    val appVersion: String? = null,
    val locale: String? = null,
)
