/*
 * Builds a no-argument handler for deleting an order that hands every captured state holder and
 * string to ordersWorkspaceExecuteDelete. Detail, selection, dialog, and list paging state all
 * travel together.
 */
package com.brabevel.commerce.manager.orders

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/**
 * Building this does no work. Each call reruns the delete with whatever the captured MutableState
 * holders contain at that moment. Arguments are positional and several share a type, such as
 * MutableState<Boolean> or String, so reordering them still compiles but swaps flags.
 */
internal fun ordersWorkspaceDeleteAction(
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
): () -> Unit = {
    ordersWorkspaceExecuteDelete(
        gate, scope, details, mutationActive, mutationMessage, repository, deleteError, uncertainText,
        selectedOrderId, destination, onSessionExpired, genericError, loading, totalPages, pageError,
        appliedSearch, filterStatus, sort, itemsState, page, refreshing, showDeleteConfirmation,
    )
}
