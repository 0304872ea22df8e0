/*
 * Packages the logout step as a no-argument function object capturing the scope, context and state
 * it needs.
 */
package com.brabevel.commerce.manager

import android.content.Context
import androidx.compose.runtime.MutableState
import com.brabevel.commerce.manager.network.AuthSessionCoordinator
import kotlinx.coroutines.CoroutineScope

internal class LogoutAction(
    private val scope: CoroutineScope,
    private val savedDomain: MutableState<String?>,
    private val context: Context,
    private val authCoordinator: AuthSessionCoordinator,
    private val currentStep: MutableState<AppStep>
) : () -> Unit {
    override fun invoke() {
        // currentStep and savedDomain are passed as MutableState, so scManagerAppLogout can change
        // the visible step and the stored domain in place.
        scManagerAppLogout(scope, savedDomain, context, authCoordinator, currentStep)
    }
}
