/*
 * Holds the Compose-observable state of a paged product list: filter inputs, loaded items, paging
 * counters, loading flags and errors. A load starts with beginReload or beginNext, which return
 * the current generation as a token. The matching complete or fail call must pass that token back,
 * and results with an older token are dropped. Only reloads bump the generation, so a reload
 * discards any page load still in flight.
 */
package com.brabevel.commerce.manager.products

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

internal class ProductListState {
    var items by mutableStateOf(emptyList<MobileProductListItemDto>())
        private set
    var query by mutableStateOf("")
    var appliedQuery by mutableStateOf("")
    var categoryId by mutableStateOf<Int?>(null)
    var status by mutableStateOf(ProductStatusFilter.All)
    var lowStock by mutableStateOf(false)
    var sort by mutableStateOf(ProductSort.Newest)
    var page by mutableIntStateOf(0)
        private set
    var totalPages by mutableIntStateOf(1)
        private set
    var totalCount by mutableIntStateOf(0)
        private set
    var initialLoading by mutableStateOf(false)
        private set
    var refreshing by mutableStateOf(false)
        private set
    var appending by mutableStateOf(false)
        private set
    var error by mutableStateOf<ProductLoadError?>(null)
        private set
    var appendError by mutableStateOf<ProductLoadError?>(null)
        private set
    var generation by mutableIntStateOf(0)
        private set

    /**
     * True when any filter differs from the defaults that resetFilters restores; the search text
     * is not counted.
     */
    val filtersActive: Boolean
        get() = categoryId != null ||
            status != ProductStatusFilter.All ||
            lowStock ||
            sort != ProductSort.Newest

    /**
     * Page 0 means nothing is loaded yet, so paging is blocked; on page 3 of 3, 3 is outside 1
     * until 3, so this is false.
     */
    val canLoadNext: Boolean
        get() = page in (1 until totalPages) && !initialLoading && !refreshing && !appending

    val currentQuery: ProductQuery
        get() = ProductQuery(
            search = appliedQuery.trim().ifEmpty { null },
            categoryId = categoryId,
            isActive = status.wireValue,
            lowStock = lowStock,
            sort = sort.wireValue,
        )

    fun beginReload(isRefresh: Boolean = false): Int {
        generation += 1
        // A refresh keeps the current items visible; with nothing shown it falls back to a full
        // initial load.
        if (isRefresh && items.isNotEmpty()) {
            refreshing = true
        } else {
            initialLoading = true
        }
        appending = false
        error = null
        appendError = null
        return generation
    }

    fun completeReload(token: Int, result: ProductPage) {
        if (token != generation) return
        items = result.items.distinctBy { it.id }
        page = result.page
        // A reported total of 0 pages becomes 1.
        totalPages = result.totalPages.coerceAtLeast(1)
        totalCount = result.totalCount
        initialLoading = false
        refreshing = false
        error = null
    }

    fun failReload(token: Int, failure: ProductLoadError) {
        if (token != generation) return
        initialLoading = false
        refreshing = false
        error = failure
    }

    fun beginNext(): Pair<Int, Int>? {
        if (!canLoadNext) return null
        appending = true
        appendError = null
        // Returns the token and the next page number; with generation 4 on page 2 this is (4, 3).
        return generation to page + 1
    }

    fun completeNext(token: Int, result: ProductPage) {
        if (token != generation) return
        // distinctBy keeps the first copy, so an item repeated on the next page stays at its
        // earlier position.
        items = (items + result.items).distinctBy { it.id }
        page = result.page
        totalPages = result.totalPages.coerceAtLeast(1)
        totalCount = result.totalCount
        appending = false
        appendError = null
    }

    fun failNext(token: Int, failure: ProductLoadError) {
        if (token != generation) return
        appending = false
        appendError = failure
    }

    fun resetFilters() {
        categoryId = null
        status = ProductStatusFilter.All
        lowStock = false
        sort = ProductSort.Newest
    }
}
