/*
 * Points to a media item by stored id or by staged token; both may be null.
 */
package com.brabevel.commerce.manager.products

data class MobileProductMediaReferenceDto(
    val mediaId: Int? = null,
    val stagedMediaToken: String? = null,
    val sortOrder: Int,
    val isPrimary: Boolean
)
