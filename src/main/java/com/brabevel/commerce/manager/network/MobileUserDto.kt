/*
 * Holds a user's id, name, email, owner flag and optional last-login time.
 */
package com.brabevel.commerce.manager.network

data class MobileUserDto(
    val id: Int = 0,
    val fullName: String = "",
    val email: String = "",
    val isOwner: Boolean = false,
    val lastLoginAtUtc: String? = null)
