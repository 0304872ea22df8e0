/*
 * Builds a no-argument back action that forwards the wizard, back callback and discard flag to
 * manualOrderRequestBack.
 */
package com.brabevel.commerce.manager.orders

import androidx.compose.runtime.MutableState

internal fun manualOrderBackHandler(
    wizard: CreateOrderWizardState,
    onBack: () -> Unit,
    showDiscard: MutableState<Boolean>,
): () -> Unit = { manualOrderRequestBack(wizard, onBack, showDiscard) }
