package com.brabevel.commerce.manager

import android.content.Context
import androidx.compose.runtime.MutableState
import com.brabevel.commerce.manager.network.ApiFailureKind
import com.brabevel.commerce.manager.network.ApiFailureMapper
import com.brabevel.commerce.manager.network.AuthOperationResult
import com.brabevel.commerce.manager.network.AuthSessionCoordinator
import com.brabevel.commerce.manager.network.MobileApi
import com.brabevel.commerce.manager.network.SessionManager
import com.brabevel.commerce.manager.network.StoreConnectionService
import com.brabevel.commerce.manager.notifications.DeviceRegistrationManager
import com.google.gson.JsonObject
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Checks the typed domain against the store's health endpoint; on success hands the normalized
 * domain to onDomainSaved, which saves it and moves on.
 */
internal fun storeSetupScreenConnect(
    requiredMessage: String,
    scope: CoroutineScope,
    domain: MutableState<String?>,
    errorMessage: MutableState<String?>,
    isConnecting: MutableState<Boolean>,
    onDomainSaved: (String) -> Unit,
    failedMessage: String,
) {
    val typed = domain.value?.trim().orEmpty()
    if (typed.isEmpty()) {
        errorMessage.value = requiredMessage
        return
    }
    errorMessage.value = null
    isConnecting.value = true
    scope.launch {
        try {
            val result = StoreConnectionService.testStore(typed)
            if (result.success) onDomainSaved(result.storeDomain)
            else errorMessage.value = result.message?.takeIf { it.isNotBlank() } ?: failedMessage
        } finally {
            isConnecting.value = false
        }
    }
}

/**
 * Signs in to the saved store; each failure kind shows its own message.
 */
internal fun loginScreenLogin(
    required: String,
    scope: CoroutineScope,
    email: MutableState<String?>,
    password: MutableState<String?>,
    error: MutableState<String?>,
    isLoading: MutableState<Boolean>,
    authCoordinator: AuthSessionCoordinator,
    domain: String,
    onLoginSuccess: () -> Unit,
    invalid: String,
    rateLimited: String,
    permissionDenied: String,
    storeUnavailable: String,
    connectionError: String,
    invalidResponse: String,
    sessionSaveFailed: String,
) {
    val typedEmail = email.value?.trim().orEmpty()
    val typedPassword = password.value.orEmpty()
    if (typedEmail.isEmpty() || typedPassword.isEmpty()) {
        error.value = required
        return
    }
    error.value = null
    isLoading.value = true
    scope.launch {
        try {
            when (val result = authCoordinator.login(domain, typedEmail, typedPassword)) {
                is AuthOperationResult.Success -> onLoginSuccess()
                is AuthOperationResult.Failure -> error.value = when (result.failure.kind) {
                    ApiFailureKind.InvalidCredentials -> invalid
                    ApiFailureKind.RateLimited -> rateLimited
                    ApiFailureKind.PermissionDenied -> permissionDenied
                    ApiFailureKind.Offline, ApiFailureKind.Timeout -> connectionError
                    ApiFailureKind.MalformedResponse -> invalidResponse
                    ApiFailureKind.SessionSaveFailed -> sessionSaveFailed
                    else -> storeUnavailable
                }
            }
        } finally {
            isLoading.value = false
        }
    }
}

/**
 * Removes this device's push registration, ends the session on the store and returns to sign-in;
 * the saved domain is kept for the next sign-in.
 */
internal fun scManagerAppLogout(
    scope: CoroutineScope,
    savedDomain: MutableState<String?>,
    context: Context,
    authCoordinator: AuthSessionCoordinator,
    currentStep: MutableState<AppStep>,
) {
    scope.launch {
        val domain = savedDomain.value ?: return@launch
        // Unregistering needs the session, so it runs before logout clears it.
        DeviceRegistrationManager(context).unregisterCurrent(domain)
        authCoordinator.logout(domain)
        currentStep.value = AppStep.Login
    }
}

/**
 * Loads one order as JSON into selectedOrder. A 401 ends the session unless a transient refresh
 * failure keeps it; other failures set detailError to the message of their kind.
 */
internal suspend fun loadOrderDetails(
    session: SessionManager,
    onSessionExpired: () -> Unit,
    api: MobileApi,
    authCoordinator: AuthSessionCoordinator,
    unavailableError: String,
    permissionError: String,
    rateLimitError: String,
    loadDetailError: String,
    offlineError: String,
    timeoutError: String,
    detailLoading: MutableState<Boolean>,
    detailError: MutableState<String?>,
    actionError: MutableState<String?>,
    selectedOrder: MutableState<JsonObject?>,
    orderId: Int,
) {
    detailLoading.value = true
    detailError.value = null
    actionError.value = null
    fun message(kind: ApiFailureKind) = when (kind) {
        ApiFailureKind.StoreUnavailable -> unavailableError
        ApiFailureKind.PermissionDenied -> permissionError
        ApiFailureKind.RateLimited -> rateLimitError
        ApiFailureKind.Offline -> offlineError
        ApiFailureKind.Timeout -> timeoutError
        else -> loadDetailError
    }
    try {
        val response = api.orderDetails(orderId)
        val body = response.body()
        when {
            response.isSuccessful && body != null -> selectedOrder.value = body
            response.isSuccessful -> detailError.value = loadDetailError
            response.code() == 401 && authCoordinator.shouldRetainSessionAfterUnauthorized() ->
                detailError.value = unavailableError
            response.code() == 401 -> {
                session.clear()
                onSessionExpired()
            }
            else -> detailError.value =
                message(ApiFailureMapper.fromHttp(response.code(), response.headers()["Retry-After"]).kind)
        }
    } catch (cancelled: CancellationException) {
        throw cancelled
    } catch (error: Throwable) {
        detailError.value = message(ApiFailureMapper.fromThrowable(error).kind)
    } finally {
        detailLoading.value = false
    }
}
