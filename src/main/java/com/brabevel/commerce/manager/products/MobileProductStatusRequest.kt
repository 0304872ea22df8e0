/*
 * Pairs a requested active flag with the revision the caller expects.
 */
package com.brabevel.commerce.manager.products

data class MobileProductStatusRequest(val isActive: Boolean, val expectedRevision: Long)
