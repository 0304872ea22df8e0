/*
 * Product type parsed from its wire string, with a fallback for unrecognised values.
 */
package com.brabevel.commerce.manager.products

enum class SafeProductType {
    Simple,
    Variants,
    Unknown;

    companion object {
        /**
         * Matches case-insensitively, and null or any other value gives Unknown rather than
         * throwing.
         */
        fun fromWire(value: String?): SafeProductType = when {
            value.equals("Simple", ignoreCase = true) -> Simple
            value.equals("Variants", ignoreCase = true) -> Variants
            else -> Unknown
        }
    }
}
