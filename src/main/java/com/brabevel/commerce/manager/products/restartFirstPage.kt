/*
 * Same call as loadFirstPage: loadFirst with withSegment set to true.
 */
package com.brabevel.commerce.manager.products

private suspend fun restartFirstPage(state: ProductListState, repository: ProductRepository, onSessionExpired: () -> Unit) {
    loadFirst(state, repository, onSessionExpired, withSegment = true)
}
