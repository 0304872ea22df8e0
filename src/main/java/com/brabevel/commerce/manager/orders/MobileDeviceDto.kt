/*
 * A device record holding its numeric id and active flag.
 */
package com.brabevel.commerce.manager.orders

data class MobileDeviceDto(
    val id: Long,
    val isActive: Boolean,
)
