/*
 * Click action that passes its category item's id and the shared category state to
 * writeCategoryFilter.
 */
package com.brabevel.commerce.manager.products

import androidx.compose.runtime.MutableState

internal class SelectCategoryAction(
    private val item: MobileCategoryDto,
    private val category: MutableState<Int?>,
) : () -> Unit {
    override fun invoke() {
        writeCategoryFilter(category, item.id)
    }
}
