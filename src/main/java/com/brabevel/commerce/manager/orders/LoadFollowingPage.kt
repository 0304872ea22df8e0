/*
 * Asks loadPage for the page after the current one and appends it to the list, passing all of the
 * caller's state holders through for loadPage to read and update.
 */
package com.brabevel.commerce.manager.orders

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

internal suspend fun loadFollowingPage(
    page: MutableIntState,
    repository: OrdersRepository,
    onSessionExpired: () -> Unit,
    genericError: String,
    loading: MutableState<Boolean>,
    totalPages: MutableIntState,
    pageError: MutableState<String>,
    appliedSearch: MutableState<String>,
    filterStatus: MutableState<OrderStatus?>,
    sort: MutableState<String>,
    itemsState: MutableState<List<MobileOrderListItemDto>>,
    refreshing: MutableState<Boolean>
) {
    // page.intValue is read once at call time, so page 2 requests page 3, and resetItems is fixed
    // to false, so results are appended, never replacing the list.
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
        targetPage = page.intValue + 1,
        resetItems = false
    )
}
