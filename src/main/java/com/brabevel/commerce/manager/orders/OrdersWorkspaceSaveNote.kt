/*
 * Saves the admin note draft for one order, then releases that order and refreshes the list. On
 * success, the returned details replace the shown ones. On any other outcome, the uncertain
 * message is shown and the details are reloaded. Afterwards, the per-order gate and mutation flag
 * are released, the note editor is closed, and a list refresh starts.
 */
package com.brabevel.commerce.manager.orders

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

internal suspend fun ordersWorkspaceSaveNote(
    repository: OrdersRepository,
    id: Int,
    uncertainText: String,
    mutationGate: PerOrderMutationGate,
    noteDraft: MutableState<String>,
    details: MutableState<MobileOrderDetailsDto?>,
    mutationMessage: MutableState<String?>,
    onSessionExpired: () -> Unit,
    genericError: String,
    detailLoading: MutableState<Boolean>,
    detailError: MutableState<String>,
    mutationActive: MutableState<Boolean>,
    showNote: MutableState<Boolean>,
    scope: CoroutineScope,
    refreshing: MutableState<Boolean>,
    loading: MutableState<Boolean>,
    totalPages: MutableIntState,
    pageError: MutableState<String>,
    appliedSearch: MutableState<String>,
    filterStatus: MutableState<OrderStatus?>,
    sort: MutableState<String>,
    itemsState: MutableState<List<MobileOrderListItemDto>>,
    page: MutableIntState,
) {
    // The draft is read once here, so typing during the request is not sent.
    when (val outcome = repository.updateAdminNote(id, ordersWorkspaceNoteDraft(noteDraft))) {
        is MutationOutcome.Applied ->
            ordersWorkspaceSetDetails(details, outcome.value)
        is MutationOutcome.Reconciled ->
            ordersWorkspaceSetDetails(details, outcome.value)
        else -> {
            ordersWorkspaceSetMutationMessage(mutationMessage, uncertainText)
            // Reloading replaces details that may be stale once the write's result is unknown.
            ordersWorkspaceLoadDetails(
                repository, onSessionExpired, genericError, detailLoading, detailError, details, id,
            )
        }
    }
    // This is reached after both branches, so the gate for id is freed whatever the outcome,
    // unless a call above throws.
    mutationGate.release(id)
    ordersWorkspaceSetMutationActive(mutationActive, false)
    ordersWorkspaceSetShowNote(showNote, false)
    // The list is refreshed after every save attempt, whatever its outcome.
    ordersWorkspaceRefresh(
        scope, refreshing, repository, onSessionExpired, genericError,
        loading, totalPages, pageError, appliedSearch, filterStatus, sort, itemsState, page,
    )
}
