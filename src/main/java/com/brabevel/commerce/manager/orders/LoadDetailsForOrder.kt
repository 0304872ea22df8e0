/*
 * Loads one order's details by forwarding its id, the repository, the session-expiry callback, the
 * fallback error text and the three detail state holders unchanged to loadDetails.
 */
package com.brabevel.commerce.manager.orders

import androidx.compose.runtime.MutableState

internal suspend fun loadDetailsForOrder(
    orderId: Int,
    repository: OrdersRepository,
    onSessionExpired: () -> Unit,
    genericError: String,
    detailLoading: MutableState<Boolean>,
    detailError: MutableState<String>,
    details: MutableState<MobileOrderDetailsDto?>
) = loadDetails(
    repository = repository,
    onSessionExpired = onSessionExpired,
    genericError = genericError,
    detailLoading = detailLoading,
    detailError = detailError,
    details = details,
    orderId = orderId
)
