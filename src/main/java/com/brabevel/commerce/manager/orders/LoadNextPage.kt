/*
 * Asks loadPage for the next page of orders, deriving both the page number and whether to rebuild
 * the list from current state, so it also serves as the first load when the list is empty.
 */
package com.brabevel.commerce.manager.orders

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

internal suspend fun loadNextPage(
    page: MutableIntState,
    itemsState: MutableState<List<MobileOrderListItemDto>>,
    repository: OrdersRepository,
    onSessionExpired: () -> Unit,
    genericError: String,
    loading: MutableState<Boolean>,
    totalPages: MutableIntState,
    pageError: MutableState<String>,
    appliedSearch: MutableState<String>,
    filterStatus: MutableState<OrderStatus?>,
    sort: MutableState<String>,
    refreshing: MutableState<Boolean>
) {
    // The target is clamped to at least 1: page 0 requests 1, and page -1 gives 0, which is raised
    // to 1.
    loadPage(
        repository = repository,
        onSessionExpired = onSessionExpired,
        genericError = genericError,
        loading = loading,
        totalPages = totalPages,
        pageError = pageError,
        appliedSearch = appliedSearch,
        filterStatus = filterStatus,
        sort = sort,
        itemsState = itemsState,
        page = page,
        refreshing = refreshing,
        targetPage = (page.intValue + 1).coerceAtLeast(1),
        // Nothing loaded yet: start a fresh list instead of appending.
        resetItems = itemsState.value.isEmpty()
    )
}
