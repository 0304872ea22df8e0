/*
 * Returns the same forwarding back action as manualOrderBackHandler, passing wizard, back callback
 * and discard flag to manualOrderRequestBack.
 */
package com.brabevel.commerce.manager.orders

import androidx.compose.runtime.MutableState

internal fun manualOrderBackHandlerSecond(
    wizard: CreateOrderWizardState,
    onBack: () -> Unit,
    showDiscard: MutableState<Boolean>,
): () -> Unit = { manualOrderRequestBack(wizard, onBack, showDiscard) }
