/*
 * Forwards to loadNext with the same state, repository and callback.
 */
package com.brabevel.commerce.manager.products

private suspend fun loadMorePage(state: ProductListState, repository: ProductRepository, onSessionExpired: () -> Unit) {
    loadNext(state, repository, onSessionExpired)
}
