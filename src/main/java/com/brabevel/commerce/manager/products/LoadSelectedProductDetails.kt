/*
 * Forwards a product id and the shared loading, error and details states to loadDetails unchanged,
 * so the caller's state holders are the ones loadDetails reads and writes.
 */
package com.brabevel.commerce.manager.products

import androidx.compose.runtime.MutableState

internal suspend fun loadSelectedProductDetails(
    repository: ProductRepository,
    onSessionExpired: () -> Unit,
    detailsLoading: MutableState<Boolean>,
    detailsError: MutableState<ProductLoadError?>,
    details: MutableState<MobileProductDetailsDto?>,
    id: Int,
) {
    loadDetails(
        repository = repository,
        onSessionExpired = onSessionExpired,
        detailsLoading = detailsLoading,
        detailsError = detailsError,
        details = details,
        id = id,
    )
}
