/*
 * Loads one order's details by forwarding to loadOrderDetails, taking the order id first so
 * callers can supply it up front.
 */
package com.brabevel.commerce.manager

import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject
import com.brabevel.commerce.manager.network.AuthSessionCoordinator
import com.brabevel.commerce.manager.network.MobileApi
import com.brabevel.commerce.manager.network.SessionManager

/**
 * Suspends for as long as loadOrderDetails does, so it must be called from a coroutine.
 */
internal suspend fun loadOrderDetailsAction(
    orderId: Int,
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
    selectedOrder: MutableState<JsonObject?>
) {
    // Same arguments in a different order: orderId moves from first to last, and the rest keep
    // their order.
    loadOrderDetails(session, onSessionExpired, api, authCoordinator, unavailableError, permissionError, rateLimitError, loadDetailError, offlineError, timeoutError, detailLoading, detailError, actionError, selectedOrder, orderId)
}
