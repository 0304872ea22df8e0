/*
 * Click action that passes its sort option and the shared sort state to writeSortFilter on each
 * invocation.
 */
package com.brabevel.commerce.manager.products

import androidx.compose.runtime.MutableState

internal class SelectSortAction(
    private val item: ProductSort,
    private val selectedSort: MutableState<ProductSort>,
) : () -> Unit {
    override fun invoke() {
        writeSortFilter(selectedSort, item)
    }
}
