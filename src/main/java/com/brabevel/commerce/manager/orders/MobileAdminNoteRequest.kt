/*
 * Request body carrying an order's admin note, which may be null.
 */
package com.brabevel.commerce.manager.orders

data class MobileAdminNoteRequest(
    val adminNote: String?,
)
