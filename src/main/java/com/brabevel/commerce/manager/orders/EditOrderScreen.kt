package com.brabevel.commerce.manager.orders

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.brabevel.commerce.manager.R
import com.brabevel.commerce.manager.orders.`ComposableSingletons$OrdersWorkspaceKt` as Lambdas
import com.brabevel.commerce.manager.ui.theme.Danger
import kotlinx.coroutines.launch

internal const val EditUncertain = "The changes may not have been saved: the order was reloaded, check it and save again."

@Composable
internal fun OrderTextField(state: MutableState<String>, label: String, lines: Int = 1) =
    OrderTextField(state.value, { state.value = it }, label, lines)

@Composable
internal fun OrderTextField(value: String, onChange: (String) -> Unit, label: String, lines: Int = 1) =
    OutlinedTextField(value, onChange, Modifier.fillMaxWidth(), label = { Text(label) }, singleLine = lines == 1, minLines = lines)

/** The store's wilayas once loaded; meanwhile a loading card, or the failure with a retry. */
internal fun LazyListScope.deliveryItem(states: OrdersWorkspaceStates, content: @Composable (List<ShippingCheckoutWilayaDto>) -> Unit) {
    val wilayas = states.locations.value
    when {
        wilayas != null -> item("delivery") { content(wilayas) }
        states.locationsError.value.isNotEmpty() -> item("delivery") {
            EmptyCard(states.locationsError.value)
            OutlinedButton({ states.scope.launch { states.loadLocations() } }, content = Lambdas.retryButtonContent)
        }
        else -> item("delivery", content = Lambdas.deliveryLoadingItem)
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun EditOrderScreen(states: OrdersWorkspaceStates, order: MobileOrderDetailsDto) = with(states) {
    val name = remember(order.id) { mutableStateOf(order.customerName) }
    val phone = remember(order.id) { mutableStateOf(order.phone) }
    val wilayaCode = remember(order.id) { mutableStateOf(order.wilayaCode) }
    val commune = remember(order.id) { mutableStateOf<String?>(order.commune) }
    val address = remember(order.id) { mutableStateOf(order.address.orEmpty()) }
    val deliveryType = remember(order.id) { mutableStateOf(order.deliveryType) }
    val customerNote = remember(order.id) { mutableStateOf(order.customerNote.orEmpty()) }
    val adminNote = remember(order.id) { mutableStateOf(order.adminNote.orEmpty()) }
    val error = remember { mutableStateOf<String?>(null) }
    val saving = remember { mutableStateOf(false) }
    val back = { destination.value = OrdersDestination.Details }
    BackHandler(onBack = back)
    LaunchedEffect(Unit) { loadLocations() }
    val save = {
        val request = MobileEditOrderRequest(
            name.value.trim(), phone.value.trim(), wilayaCode.value, commune.value.orEmpty(), address.value.trim().ifEmpty { null },
            deliveryType.value, customerNote.value.trim().ifEmpty { null }, adminNote.value.trim().ifEmpty { null },
        )
        editOrderSetSaving(saving, true)
        editOrderSetError(error, null)
        scope.launch {
            saveEditedOrder(repository, order, request, { details.value = it; back(); refresh() }, EditUncertain, error, saving)
            // A refused or unknown save re-reads the order; a 401 there ends the session.
            if (error.value != null) reloadDetails(order.id)
        }
        Unit
    }
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.edit_order)) },
                navigationIcon = { IconButton(back, content = Lambdas.editBackIcon) },
            )
        },
    ) { padding ->
        LazyColumn(
            Modifier.padding(padding).fillMaxSize(),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            item {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    OrderTextField(name, "Customer name")
                    OrderTextField(phone, "Phone")
                }
            }
            deliveryItem(states) { wilayas ->
                DeliveryFields(
                    wilayas, wilayas.find { it.wilayaCode == wilayaCode.value }, commune.value, deliveryType.value,
                    { wilayaCode.value = it.wilayaCode; commune.value = null }, { commune.value = it }, { deliveryType.value = it },
                )
            }
            item {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    OrderTextField(address, "Address")
                    OrderTextField(customerNote, "Customer note", lines = 2)
                    OrderTextField(adminNote, stringResource(R.string.admin_note), lines = 2)
                    error.value?.let { Text(it, color = Danger) }
                    Button(
                        save, Modifier.fillMaxWidth(),
                        enabled = !saving.value && name.value.isNotBlank() && phone.value.isNotBlank() && !commune.value.isNullOrBlank(),
                        content = Lambdas.saveChangesButtonContent,
                    )
                }
            }
        }
    }
}
