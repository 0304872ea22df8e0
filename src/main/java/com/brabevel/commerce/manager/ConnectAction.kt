/*
 * Packages the store connection step as a no-argument function object that captures everything the
 * connect routine needs.
 */
package com.brabevel.commerce.manager

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

internal class ConnectAction(
    private val requiredMessage: String,
    private val scope: CoroutineScope,
    private val domain: MutableState<String?>,
    private val errorMessage: MutableState<String?>,
    private val isConnecting: MutableState<Boolean>,
    private val onDomainSaved: (String) -> Unit,
    private val failedMessage: String
) : () -> Unit {
    override fun invoke() {
        // Passes all captured values unchanged to storeSetupScreenConnect; the MutableState
        // arguments are shared references, so any state it writes is visible to their holders.
        storeSetupScreenConnect(requiredMessage, scope, domain, errorMessage, isConnecting, onDomainSaved, failedMessage)
    }
}
