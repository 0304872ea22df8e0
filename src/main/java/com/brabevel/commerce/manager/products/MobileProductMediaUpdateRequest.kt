/*
 * Pairs a whole list of media references with the revision number the caller expects.
 */
package com.brabevel.commerce.manager.products

data class MobileProductMediaUpdateRequest(
    val media: List<MobileProductMediaReferenceDto>,
    val expectedRevision: Long
)
