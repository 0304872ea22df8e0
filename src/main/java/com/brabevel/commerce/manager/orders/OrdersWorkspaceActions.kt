package com.brabevel.commerce.manager.orders

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import java.net.HttpURLConnection
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Rows requested per page.
 */
internal const val OrdersPageSize = 20

/**
 * A 401 ends the session; any other failure leaves [genericError] in [error]. Cancellation passes.
 */
internal fun reportFailure(cause: Exception, onSessionExpired: () -> Unit, error: MutableState<String>, genericError: String) {
    // Rethrown so coroutine cancellation completes instead of showing an error.
    if (cause is CancellationException) throw cause
    // A 401 ends the session and leaves the error text as it was.
    if (cause is OrderHttpException && cause.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) onSessionExpired()
    else error.value = genericError
}

/**
 * Loads [targetPage] of the orders under the applied search, status filter and sort. [resetItems]
 * replaces the list, otherwise the page is appended. A failed reset empties the list back to page
 * 0, so a retry through loadNextPage starts again at page 1.
 */
internal suspend fun loadPage(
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
    page: MutableIntState,
    refreshing: MutableState<Boolean>,
    targetPage: Int,
    resetItems: Boolean,
) {
    loading.value = true
    pageError.value = ""
    try {
        val result = repository.page(targetPage, OrdersPageSize, appliedSearch.value, filterStatus.value, sort.value)
        // A row that moved onto the next page since the last load would repeat: ids stay unique.
        itemsState.value = if (resetItems) result.items else (itemsState.value + result.items).distinctBy { it.id }
        // The page advances only on success, so a failed append keeps the last good page and a
        // retry asks for the same page again.
        page.intValue = targetPage
        totalPages.intValue = result.totalPages
    } catch (cause: Exception) {
        // A cancelled reset leaves the list as it was, since a newer load has taken over.
        if (resetItems && cause !is CancellationException) {
            itemsState.value = emptyList()
            page.intValue = 0
        }
        reportFailure(cause, onSessionExpired, pageError, genericError)
    } finally {
        // Both flags clear on success, failure and cancellation alike.
        loading.value = false
        refreshing.value = false
    }
}

internal suspend fun loadDetails(
    repository: OrdersRepository,
    onSessionExpired: () -> Unit,
    genericError: String,
    detailLoading: MutableState<Boolean>,
    detailError: MutableState<String>,
    details: MutableState<MobileOrderDetailsDto?>,
    orderId: Int,
) {
    detailLoading.value = true
    detailError.value = ""
    try {
        details.value = repository.details(orderId)
    } catch (cause: Exception) {
        reportFailure(cause, onSessionExpired, detailError, genericError)
    } finally {
        detailLoading.value = false
    }
}

internal suspend fun ordersWorkspaceLoadDetails(
    repository: OrdersRepository,
    onSessionExpired: () -> Unit,
    genericError: String,
    detailLoading: MutableState<Boolean>,
    detailError: MutableState<String>,
    details: MutableState<MobileOrderDetailsDto?>,
    orderId: Int,
) = loadDetails(repository, onSessionExpired, genericError, detailLoading, detailError, details, orderId)

/**
 * Shows the details screen for [orderId] at once and loads the order into it; another order's
 * details are dropped so they never show under this id.
 */
internal fun openDetails(
    scope: CoroutineScope,
    selectedOrderId: MutableState<Int?>,
    destination: MutableState<OrdersDestination>,
    repository: OrdersRepository,
    onSessionExpired: () -> Unit,
    genericError: String,
    detailLoading: MutableState<Boolean>,
    detailError: MutableState<String>,
    details: MutableState<MobileOrderDetailsDto?>,
    orderId: Int,
) {
    selectedOrderId.value = orderId
    // The same order's details stay on screen while they reload.
    if (details.value?.id != orderId) details.value = null
    destination.value = OrdersDestination.Details
    scope.launch {
        loadDetailsForOrder(orderId, repository, onSessionExpired, genericError, detailLoading, detailError, details)
    }
}

/** Reloads the list from page 1 under the pull-to-refresh indicator. */
internal fun ordersWorkspaceRefresh(
    scope: CoroutineScope,
    refreshing: MutableState<Boolean>,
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
    page: MutableIntState,
) {
    // Set before launching so the indicator shows at once.
    refreshing.value = true
    scope.launch {
        loadPage(
            repository, onSessionExpired, genericError, loading, totalPages, pageError, appliedSearch,
            filterStatus, sort, itemsState, page, refreshing, targetPage = 1, resetItems = true,
        )
    }
}

/**
 * Deletes the shown order when the policy allows it and no other change of it is running. A
 * deleted order leaves the details for the refreshed list; a refusal shows [deleteError], an
 * unknown outcome [uncertainText].
 */
internal fun ordersWorkspaceExecuteDelete(
    gate: PerOrderMutationGate,
    scope: CoroutineScope,
    details: MutableState<MobileOrderDetailsDto?>,
    mutationActive: MutableState<Boolean>,
    mutationMessage: MutableState<String?>,
    repository: OrdersRepository,
    deleteError: String,
    uncertainText: String,
    selectedOrderId: MutableState<Int?>,
    destination: MutableState<OrdersDestination>,
    onSessionExpired: () -> Unit,
    genericError: String,
    loading: MutableState<Boolean>,
    totalPages: MutableIntState,
    pageError: MutableState<String>,
    appliedSearch: MutableState<String>,
    filterStatus: MutableState<OrderStatus?>,
    sort: MutableState<String>,
    itemsState: MutableState<List<MobileOrderListItemDto>>,
    page: MutableIntState,
    refreshing: MutableState<Boolean>,
    showDeleteConfirmation: MutableState<Boolean>,
) {
    // The confirmation closes first, even when the delete does not go ahead.
    showDeleteConfirmation.value = false
    val order = details.value ?: return
    // Returns silently when the policy refuses or another change of this order is running.
    if (!OrderDeletionPolicy.canDelete(order.typedStatus) || !gate.tryAcquire(order.id)) return
    mutationActive.value = true
    mutationMessage.value = null
    scope.launch {
        try {
            when (val outcome = repository.delete(order.id)) {
                is MutationOutcome.Applied, is MutationOutcome.Reconciled -> {
                    // The row leaves the list at once, before the refresh returns.
                    itemsState.value = itemsState.value.filterNot { it.id == order.id }
                    details.value = null
                    selectedOrderId.value = null
                    destination.value = OrdersDestination.List
                    ordersWorkspaceRefresh(
                        scope, refreshing, repository, onSessionExpired, genericError, loading, totalPages,
                        pageError, appliedSearch, filterStatus, sort, itemsState, page,
                    )
                }
                is MutationOutcome.Rejected ->
                    if (outcome.httpCode == HttpURLConnection.HTTP_UNAUTHORIZED) onSessionExpired()
                    else mutationMessage.value = deleteError
                is MutationOutcome.Uncertain -> mutationMessage.value = uncertainText
            }
        } finally {
            // Released in finally so a thrown failure or cancellation still frees the order for
            // later changes.
            gate.release(order.id)
            mutationActive.value = false
        }
    }
}

/**
 * Moves the shown order to [target] once no other change of it is running. A refused or unknown
 * outcome shows its text and reloads the order, so the screen shows what the store holds.
 */
internal fun ordersWorkspaceChangeStatus(states: OrdersWorkspaceStates, order: MobileOrderDetailsDto, target: OrderStatus) = with(states) {
    // A second change of the same order while one runs is ignored.
    if (!gate.tryAcquire(order.id)) return@with
    mutationActive.value = true
    mutationMessage.value = null
    scope.launch {
        try {
            when (val outcome = repository.updateStatus(order.id, target)) {
                is MutationOutcome.Applied -> details.value = outcome.value
                is MutationOutcome.Reconciled -> details.value = outcome.value
                is MutationOutcome.Rejected -> {
                    // Returning here still releases the gate in finally, but skips the message,
                    // the reload and the list refresh below.
                    if (outcome.httpCode == HttpURLConnection.HTTP_UNAUTHORIZED) return@launch onSessionExpired()
                    mutationMessage.value = StatusError
                    reloadDetails(order.id)
                }
                is MutationOutcome.Uncertain -> {
                    mutationMessage.value = UncertainText
                    reloadDetails(order.id)
                }
            }
        } finally {
            gate.release(order.id)
            mutationActive.value = false
        }
        // The list refreshes after the gate is released, so the row shows the new status.
        refresh()
    }
}

internal fun ordersWorkspaceSearch(search: MutableState<String>) = search.value
internal fun ordersWorkspaceSetAppliedSearch(appliedSearch: MutableState<String>, value: String) { appliedSearch.value = value }
internal fun ordersWorkspaceNoteDraft(noteDraft: MutableState<String>) = noteDraft.value
internal fun ordersWorkspaceSetDetails(details: MutableState<MobileOrderDetailsDto?>, value: MobileOrderDetailsDto?) { details.value = value }
internal fun ordersWorkspaceSetMutationMessage(mutationMessage: MutableState<String?>, value: String?) { mutationMessage.value = value }
internal fun ordersWorkspaceSetMutationActive(mutationActive: MutableState<Boolean>, value: Boolean) { mutationActive.value = value }
internal fun ordersWorkspaceSetShowNote(showNote: MutableState<Boolean>, value: Boolean) { showNote.value = value }
internal fun editOrderSetError(errorState: MutableState<String?>, value: String?) { errorState.value = value }
internal fun editOrderSetSaving(savingState: MutableState<Boolean>, value: Boolean) { savingState.value = value }

/** Leaving the wizard with a meaningful draft asks first whether to discard it. */
internal fun manualOrderRequestBack(wizard: CreateOrderWizardState, onBack: () -> Unit, showDiscard: MutableState<Boolean>) {
    // With no meaningful draft, back leaves at once.
    if (wizard.hasMeaningfulDraft) showDiscard.value = true else onBack()
}
