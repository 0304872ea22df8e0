/*
 * Renders one row of a lazy list: it looks up the item by index, shows its label as full-width
 * clickable text, and passes the item to select on tap.
 */
package com.brabevel.commerce.manager.orders

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

class SelectionDialogItemContent(
    private val items: List<Any?>,
    private val label: @Composable (Any?) -> String,
    private val select: (Any?) -> Unit
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int) {
        val item = items[index]
        val text = label(item)
        Text(
            text,
            Modifier
                .fillMaxWidth()
                .clickable(onClick = remember(select, item) { { select(item) } })
                .padding(14.dp)
        )
    }
}
