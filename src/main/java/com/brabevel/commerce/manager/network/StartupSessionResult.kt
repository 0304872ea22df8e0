package com.brabevel.commerce.manager.network

/**
 * retryable tells whether stored credentials were kept after the failure, so the start may be retried.
 */
sealed interface StartupSessionResult {
    data object NoSession : StartupSessionResult
    data class Authenticated(val session: SessionSnapshot) : StartupSessionResult
    data class Failed(val failure: ApiFailure, val retryable: Boolean) : StartupSessionResult
}
