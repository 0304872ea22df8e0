/*
 * Holds one product image in an editing draft, with a random stableId for matching, optional
 * references, a primary flag and an upload state.
 */
package com.brabevel.commerce.manager.products

import java.util.UUID

data class ProductMediaDraft(
    val stableId: String = UUID.randomUUID().toString(),
    val mediaId: Int? = null,
    val stagedToken: String? = null,
    val previewUrl: String? = null,
    val localUri: String? = null,
    val isPrimary: Boolean = false,
    val state: DraftMediaState = DraftMediaState.Ready,
)
