/*
 * Result of a write call: applied, rejected with an HTTP code, uncertain with its cause, or
 * reconciled.
 */
package com.brabevel.commerce.manager.orders

sealed interface MutationOutcome<out T> {
    data class Applied<T>(val value: T) : MutationOutcome<T>
    /**
     * Typed as Nothing, so with the out variance this case fits any MutationOutcome<T>.
     */
    data class Rejected(val httpCode: Int, val safeCode: String? = null) : MutationOutcome<Nothing>
    data class Uncertain(val reason: Throwable) : MutationOutcome<Nothing>
    data class Reconciled<T>(val value: T) : MutationOutcome<T>
}
