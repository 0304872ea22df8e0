/*
 * Delegates straight to loadNext, passing the list state, repository and expiry callback.
 */
package com.brabevel.commerce.manager.products

internal suspend fun loadNextPage(
    state: ProductListState,
    repository: ProductRepository,
    onSessionExpired: () -> Unit
) {
    loadNext(state, repository, onSessionExpired)
}
