/*
 * Exercises ProductListState directly. Each beginReload or beginNext returns a token, and
 * completing or failing with a superseded token must leave the state alone. Pages are merged by
 * item id, and beginNext returns null while an append is running or no further page exists. The
 * last test checks how the search and filter fields become the ProductQuery sent to the server.
 */
package com.brabevel.commerce.manager.products

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** ProductListState's generations and paging, on which loadFirst and loadNext rest. */
class ProductListStateTest {
    private fun item(id: Int) = MobileProductListItemDto(id, "P$id", 1)
    /**
     * A page of the given ids with page size 24; its item total is simply the number of ids.
     */
    private fun page(page: Int, totalPages: Int, vararg ids: Int) = ProductPage(ids.map(::item), page, 24, ids.size, totalPages)

    @Test
    fun aSupersededReloadOrAppendIsDropped() {
        val state = ProductListState()
        val old = state.beginReload()
        val current = state.beginReload()
        // Both results for the older token are dropped: loading stays on and no error appears.
        state.completeReload(old, page(1, 1, 9))
        state.failReload(old, ProductLoadError.Offline)
        assertTrue(state.initialLoading)
        assertNull(state.error)
        state.completeReload(current, page(1, 3, 1, 2))
        // Page 1 of 3 has loaded, so the next request is page 2.
        val (token, next) = state.beginNext()!!
        assertEquals(2, next)
        // A refresh drops the running append, so the completion and failure that follow with its
        // token change nothing and the items stay 1, 2.
        state.beginReload(isRefresh = true)
        assertTrue(state.refreshing)
        assertFalse(state.appending)
        state.completeNext(token, page(2, 3, 3))
        state.failNext(token, ProductLoadError.Server)
        assertEquals(listOf(1, 2), state.items.map { it.id })
        assertNull(state.appendError)
    }

    @Test
    fun pagesAppendWithoutRepeatsUntilTheLastAndFailuresWaitForRetry() {
        val state = ProductListState()
        assertNull(state.beginNext())
        // The duplicate id 2 within one page is kept once.
        state.completeReload(state.beginReload(), page(1, 2, 1, 2, 2))
        assertEquals(listOf(1, 2), state.items.map { it.id })
        val (token, next) = state.beginNext()!!
        // A second beginNext is refused while the first is outstanding.
        assertNull(state.beginNext())
        state.failNext(token, ProductLoadError.RateLimited)
        assertEquals(ProductLoadError.RateLimited, state.appendError)
        // After a failure, beginNext works again for a retry. Page 2 brings 2 and 3, and only 3 is
        // new.
        state.completeNext(state.beginNext()!!.first, page(next, 2, 2, 3))
        assertEquals(listOf(1, 2, 3), state.items.map { it.id })
        assertNull(state.beginNext())
        // A total of 0 pages is stored as 1, so there is never a next page to load.
        state.completeReload(state.beginReload(), page(1, 0))
        assertEquals(1, state.totalPages)
        assertFalse(state.canLoadNext)
    }

    @Test
    fun currentQueryCarriesTheAppliedSearchAndFiltersUntilReset() {
        val state = ProductListState()
        state.query = " shirt "
        // currentQuery reads appliedQuery, trimmed; query is the text in the field.
        state.appliedQuery = " shirt "
        state.categoryId = 3
        state.status = ProductStatusFilter.Inactive
        state.lowStock = true
        state.sort = ProductSort.Highest
        // Inactive is sent as isActive = false and Highest as "highest".
        assertEquals(ProductQuery("shirt", 3, false, true, "highest"), state.currentQuery)
        assertTrue(state.filtersActive)
        state.resetFilters()
        state.appliedQuery = ""
        // resetFilters leaves appliedQuery alone, so the test clears it itself. lowStock resets to
        // false, not null.
        assertEquals(ProductQuery(null, null, null, false, null), state.currentQuery)
        assertFalse(state.filtersActive)
    }
}
