package com.brabevel.commerce.manager.orders

/**
 * Carries only the device identifier and whether it is active.
 */
internal data class MobileDeviceDto(
    val id: Long,
    val isActive: Boolean,
)
