package com.brabevel.commerce.manager.orders

import java.util.UUID

internal object ManualOrderIdempotency {
    private const val Prefix = "scmanage-manual-"

    fun newKey() = Prefix + UUID.randomUUID()

    // Valid keys are the prefix followed by a UUID in canonical lowercase form.
    fun isValid(value: String): Boolean {
        if (!value.startsWith(Prefix)) return false
        // Parse failures from fromString become false instead of propagating.
        return runCatching {
            val suffix = value.removePrefix(Prefix)
            // Comparing against the round-tripped form rejects uppercase or non-canonical
            // spellings that fromString still accepts.
            UUID.fromString(suffix).toString() == suffix
        }.getOrDefault(false)
    }
}
