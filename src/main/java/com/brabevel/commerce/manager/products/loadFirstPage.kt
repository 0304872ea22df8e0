/*
 * Loads the first product page into state, with withSegment set to true.
 */
package com.brabevel.commerce.manager.products

internal suspend fun loadFirstPage(state: ProductListState, repository: ProductRepository, onSessionExpired: () -> Unit) {
    loadFirst(state, repository, onSessionExpired, withSegment = true)
}
