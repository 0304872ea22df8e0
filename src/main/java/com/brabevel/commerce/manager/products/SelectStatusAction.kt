/*
 * Click action that passes its status option and the shared status state to writeStatusFilter on
 * each invocation.
 */
package com.brabevel.commerce.manager.products

import androidx.compose.runtime.MutableState

internal class SelectStatusAction(
    private val item: ProductStatusFilter,
    private val status: MutableState<ProductStatusFilter>,
) : () -> Unit {
    override fun invoke() {
        writeStatusFilter(status, item)
    }
}
