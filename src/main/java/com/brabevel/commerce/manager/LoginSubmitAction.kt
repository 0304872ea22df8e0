/*
 * Packages the login submit step as a no-argument function object, so a caller can hold and pass
 * one value instead of sixteen captured arguments.
 */
package com.brabevel.commerce.manager

import androidx.compose.runtime.MutableState
import com.brabevel.commerce.manager.network.AuthSessionCoordinator
import kotlinx.coroutines.CoroutineScope

/**
 * Apart from the MutableState fields, all values are fixed at construction; domain is a plain
 * String, not state, so later changes to the stored domain do not reach this instance.
 */
internal class LoginSubmitAction(
    private val required: String,
    private val scope: CoroutineScope,
    private val email: MutableState<String?>,
    private val password: MutableState<String?>,
    private val error: MutableState<String?>,
    private val isLoading: MutableState<Boolean>,
    private val authCoordinator: AuthSessionCoordinator,
    private val domain: String,
    private val onLoginSuccess: () -> Unit,
    private val invalid: String,
    private val rateLimited: String,
    private val permissionDenied: String,
    private val storeUnavailable: String,
    private val connectionError: String,
    private val invalidResponse: String,
    private val sessionSaveFailed: String
) : () -> Unit {
    override fun invoke() {
        // Argument order mirrors the constructor exactly, and many parameters are Strings of the
        // same type, so reordering either side would swap values without a compile error.
        loginScreenLogin(required, scope, email, password, error, isLoading, authCoordinator, domain, onLoginSuccess, invalid, rateLimited, permissionDenied, storeUnavailable, connectionError, invalidResponse, sessionSaveFailed)
    }
}
