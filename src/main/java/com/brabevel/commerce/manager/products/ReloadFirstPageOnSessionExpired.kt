/*
 * Calls loadFirst for the given state and repository, always with showPullRefresh set to true.
 */
package com.brabevel.commerce.manager.products

internal suspend fun reloadFirstPageOnSessionExpired(
    state: ProductListState,
    repository: ProductRepository,
    onSessionExpired: () -> Unit,
) {
    loadFirst(state, repository, onSessionExpired, showPullRefresh = true)
}
