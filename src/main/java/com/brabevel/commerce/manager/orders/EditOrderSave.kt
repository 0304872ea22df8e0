/*
 * Sends an order edit through the repository, passes the returned details to onSaved on success,
 * otherwise shows the uncertain message, then clears the saving flag.
 */
package com.brabevel.commerce.manager.orders

import androidx.compose.runtime.MutableState

internal suspend fun saveEditedOrder(
    repository: OrdersRepository,
    order: MobileOrderDetailsDto,
    request: MobileEditOrderRequest,
    onSaved: (MobileOrderDetailsDto) -> Unit,
    uncertain: String,
    errorState: MutableState<String?>,
    savingState: MutableState<Boolean>,
) {
    // Applied and Reconciled both carry fresh details; every other outcome gets the same uncertain
    // text.
    when (val outcome = repository.edit(order.id, request)) {
        is MutationOutcome.Applied -> onSaved(outcome.value)
        is MutationOutcome.Reconciled -> onSaved(outcome.value)
        else -> editOrderSetError(errorState, uncertain)
    }
    // Runs after every branch of the when, so saving drops either way.
    editOrderSetSaving(savingState, false)
}
