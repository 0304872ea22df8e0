package com.brabevel.commerce.manager.network

/**
 * sessionRetained tells whether stored credentials were kept after the failure.
 */
internal sealed interface StartupSessionResult {
    data object NoSession : StartupSessionResult
    data class Authenticated(val session: SessionSnapshot) : StartupSessionResult
    data class Failed(val failure: ApiFailure, val sessionRetained: Boolean) : StartupSessionResult
}
