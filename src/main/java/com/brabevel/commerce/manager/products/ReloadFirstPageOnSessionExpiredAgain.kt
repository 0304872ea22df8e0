/*
 * Makes the same call as reloadFirstPageOnSessionExpired: loadFirst with showPullRefresh always
 * true.
 */
package com.brabevel.commerce.manager.products

internal suspend fun reloadFirstPageOnSessionExpiredAgain(
    state: ProductListState,
    repository: ProductRepository,
    onSessionExpired: () -> Unit,
) {
    loadFirst(state, repository, onSessionExpired, showPullRefresh = true)
}
