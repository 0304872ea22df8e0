/*
 * Calls loadFirst with no withSegment argument, so loadFirst's default applies.
 */
package com.brabevel.commerce.manager.products

internal suspend fun reloadFirstPage(
    state: ProductListState,
    repository: ProductRepository,
    onSessionExpired: () -> Unit
) {
    loadFirst(state, repository, onSessionExpired)
}
