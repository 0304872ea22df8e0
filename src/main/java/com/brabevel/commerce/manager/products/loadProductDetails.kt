/*
 * Fetches details for one list item by handing its id to loadDetails, along with the loading,
 * error and result holders.
 */
package com.brabevel.commerce.manager.products

import androidx.compose.runtime.MutableState

internal suspend fun loadProductDetails(
    product: MobileProductListItemDto,
    repository: ProductRepository,
    onSessionExpired: () -> Unit,
    detailsLoading: MutableState<Boolean>,
    detailsError: MutableState<ProductLoadError?>,
    details: MutableState<MobileProductDetailsDto?>
) {
    loadDetails(repository, onSessionExpired, detailsLoading, detailsError, details, product.id)
}
