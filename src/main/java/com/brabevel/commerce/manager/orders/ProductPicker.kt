/*
 * Shows a dialog for searching and picking one catalog product. Typing updates the query state,
 * which restarts a debounced effect. That effect fetches the first page of up to 50 products from
 * the repository and keeps only active, in-stock ones. The filtered list feeds a lazy list whose
 * rows report the tapped product through onSelect, while closing is left to onDismiss.
 */
package com.brabevel.commerce.manager.orders

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.ListItem
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.brabevel.commerce.manager.R
import com.brabevel.commerce.manager.products.MobileProductListItemDto
import com.brabevel.commerce.manager.products.ProductQuery
import com.brabevel.commerce.manager.products.ProductRepository
import kotlinx.coroutines.delay
import kotlin.coroutines.cancellation.CancellationException

/**
 * Starts by showing initial as the list. onSelect does not close the dialog here, so the caller
 * decides what happens after a pick.
 */
@Composable
fun ProductPickerDialog(
    repository: ProductRepository,
    initial: List<MobileProductListItemDto>,
    onDismiss: () -> Unit,
    onSelect: (MobileProductListItemDto) -> Unit,
) {
    var query by remember { mutableStateOf("") }
    var results by remember { mutableStateOf(initial) }
    var loading by remember { mutableStateOf(false) }

    // Keyed on query, so each keystroke cancels the running fetch and waits 400 ms again. It also
    // runs on first composition, so after the delay the initial list is replaced by a fetch with
    // no search text.
    LaunchedEffect(query) {
        delay(400)
        loading = true
        // A failed fetch falls back to the previous results, which still pass through the active
        // and stock filter. Cancellation is rethrown so that a superseded search never overwrites
        // newer state.
        results = runCatching {
            // Blank input becomes null: for example, "  mug " is sent as "mug" and "   " is sent
            // as null.
            repository.page(1, 50, ProductQuery(query.trim().ifEmpty { null }, null, true, false, null)).items
        }.onFailure { if (it is CancellationException) throw it }
            .getOrDefault(results).filter { it.isActive && it.availableStockQuantity > 0 }
        loading = false
    }

    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {},
        dismissButton = { TextButton(onDismiss) { Text("Close") } },
        title = { Text("Catalog products") },
        text = {
            Column(Modifier.fillMaxWidth()) {
                OutlinedTextField(
                    value = query,
                    onValueChange = { query = it },
                    label = { Text("Search") },
                    leadingIcon = { Icon(Icons.Default.Search, contentDescription = null) },
                    modifier = Modifier.fillMaxWidth(),
                    singleLine = true,
                    shape = RoundedCornerShape(16.dp),
                )
                if (loading) LinearProgressIndicator(Modifier.fillMaxWidth())
                LazyColumn(Modifier.heightIn(max = 380.dp)) {
                    // Rows are keyed by product id, so ids must be unique within results.
                    items(results, key = { it.id }) { product ->
                        ListItem(
                            headlineContent = { Text(product.name) },
                            supportingContent = { Text(product.categoryName.orEmpty()) },
                            trailingContent = { Text(stringResource(R.string.price_from, product.price)) },
                            modifier = Modifier.fillMaxWidth().clickable { onSelect(product) },
                        )
                    }
                }
            }
        },
    )
}
