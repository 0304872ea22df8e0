/*
 * Waits briefly, then applies the trimmed search text as the active search.
 */
package com.brabevel.commerce.manager.orders

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

internal suspend fun ordersWorkspaceDebouncedSearch(search: MutableState<String>, appliedSearch: MutableState<String>) {
    // If the coroutine is cancelled during this 400 ms wait, appliedSearch is left unchanged.
    delay(400) // Debounce
    ordersWorkspaceSetAppliedSearch(appliedSearch, ordersWorkspaceSearch(search).trim())
}
