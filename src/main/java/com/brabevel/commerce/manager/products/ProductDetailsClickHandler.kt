/*
 * Serves as a click callback for one product row. Invoking it marks that product's id as selected,
 * then launches the details load in the given scope. Progress, errors and results come back
 * through the three details state holders.
 */
package com.brabevel.commerce.manager.products

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ProductDetailsClickHandler(
    private val product: MobileProductListItemDto,
    private val scope: CoroutineScope,
    private val selectedProductId: MutableState<Int?>,
    private val repository: ProductRepository,
    private val onSessionExpired: () -> Unit,
    private val detailsLoading: MutableState<Boolean>,
    private val detailsError: MutableState<ProductLoadError?>,
    private val details: MutableState<MobileProductDetailsDto?>
) : () -> Unit {
    override fun invoke() {
        // Selection is set before the launch, so the selected id changes at once while the details
        // arrive later.
        setSelectedProductId(selectedProductId, product.id)
        scope.launch {
            loadProductDetails(
                product,
                repository,
                onSessionExpired,
                detailsLoading,
                detailsError,
                details
            )
        }
    }
}
