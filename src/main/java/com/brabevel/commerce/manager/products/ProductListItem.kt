/*
 * Renders one row of the product list as a ProductCard whose click action is a
 * ProductDetailsClickHandler, built from the row's product, the coroutine scope, the repository
 * and the shared selection and details states.
 */
package com.brabevel.commerce.manager.products

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import kotlinx.coroutines.CoroutineScope

@Composable
internal fun LazyItemScope.productListItem(
    index: Int,
    items: List<MobileProductListItemDto>,
    domain: String,
    scope: CoroutineScope,
    repository: ProductRepository,
    onSessionExpired: () -> Unit,
    selectedProductId: MutableState<Int?>,
    detailsLoading: MutableState<Boolean>,
    detailsError: MutableState<ProductLoadError?>,
    details: MutableState<MobileProductDetailsDto?>,
) {
    val product = items[index]
    // The handler is rebuilt only when product, scope, repository or onSessionExpired changes; the
    // state holders are not keys, so new ones passed in would keep the old handler.
    val openProduct = remember(product, scope, repository, onSessionExpired) {
        ProductDetailsClickHandler(
            product,
            scope,
            selectedProductId,
            repository,
            onSessionExpired,
            detailsLoading,
            detailsError,
            details,
        )
    }
    ProductCard(
        domain,
        product,
        openProduct,
    )
}
