package com.brabevel.commerce.manager.orders

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.brabevel.commerce.manager.orders.`ComposableSingletons$OrdersWorkspaceKt` as Lambdas
import com.brabevel.commerce.manager.ui.theme.Danger
import kotlinx.coroutines.launch

/** Starts [intent]; a device without an app for it keeps the screen as it is. */
private fun Context.startOrderIntent(intent: Intent) {
    runCatching { startActivity(intent) }
}

/** WhatsApp wants the international number: a local 0 becomes Algeria's 213. */
internal fun whatsAppUri(phone: String): Uri =
    Uri.parse("https://wa.me/" + phone.filter(Char::isDigit).let { if (it.startsWith("0")) "213" + it.drop(1) else it })

@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun OrderDetailsScreen(states: OrdersWorkspaceStates) = with(states) {
    val context = LocalContext.current
    var pendingStatus by remember { mutableStateOf<OrderStatus?>(null) }
    val showDelete = remember { mutableStateOf(false) }
    val showNote = remember { mutableStateOf(false) }
    val noteDraft = remember { mutableStateOf("") }
    val toList = { mutationMessage.value = null; destination.value = OrdersDestination.List }
    BackHandler(onBack = toList)
    val order = details.value?.takeIf { it.id == selectedOrderId.value }
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(order?.number ?: "Order") },
                navigationIcon = { IconButton(toList, content = Lambdas.detailsBackIcon) },
            )
        },
    ) { padding ->
        LazyColumn(
            Modifier.padding(padding).fillMaxSize(),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            if (order == null) {
                if (detailError.value.isNotEmpty()) item {
                    EmptyCard(detailError.value)
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        OutlinedButton(toList, content = Lambdas.backTextButton)
                        Button({ selectedOrderId.value?.let { scope.launch { reloadDetails(it) } } }, content = Lambdas.retryButtonContent)
                    }
                } else item(content = Lambdas.detailsLoadingItem)
                return@LazyColumn
            }
            item {
                OrdersCard {
                    Row {
                        Text(money(order.total), Modifier.weight(1f))
                        OrderStatusLabel(order.status)
                    }
                    OrderField("Created", order.createdAtUtc.take(16).replace('T', ' '))
                    mutationMessage.value?.let { ListItem(headlineContent = { Text(it) }, leadingContent = Lambdas.infoIcon) }
                    FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        OrderTransitionPolicy.allowed(order.typedStatus).forEach { target ->
                            Button({ pendingStatus = target }, enabled = !mutationActive.value) { Text(target.wireValue) }
                        }
                    }
                }
            }
            item {
                OrdersCard {
                    OrdersSectionTitle("Customer")
                    OrderField("Name", order.customerName)
                    OrderField("Phone", order.phone)
                    OrderField("Second phone", order.secondaryPhone)
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        OutlinedButton({ context.startOrderIntent(Intent(Intent.ACTION_DIAL, Uri.parse("tel:${order.phone}"))) }, content = Lambdas.callButtonContent)
                        OutlinedButton({ context.startOrderIntent(Intent(Intent.ACTION_VIEW, whatsAppUri(order.phone))) }, content = Lambdas.whatsAppButtonContent)
                    }
                    OrdersSectionTitle("Delivery")
                    OrderField("Wilaya", "${order.wilayaCode} - ${order.wilayaName}")
                    OrderField("Commune", order.commune)
                    OrderField("Address", order.address)
                    OrderField("Delivery", order.deliveryType)
                    OrderField("Estimated", order.estimatedDelivery)
                    OrderField("Provider", order.shippingProviderName)
                }
            }
            order.shipment?.let { shipment ->
                item {
                    OrdersCard {
                        OrdersSectionTitle("Shipment")
                        OrderField("Provider", listOfNotNull(shipment.providerName, shipment.accountName).joinToString(" · "))
                        OrderField("Tracking", shipment.trackingNumber)
                        OrderField("Status", listOfNotNull(shipment.status, shipment.providerStatus).joinToString(" · "))
                        OrderField("Content", shipment.parcelContent)
                        OrderField("Weight", "${shipment.weightKg.stripTrailingZeros().toPlainString()} kg")
                        OrderField("To collect", money(shipment.amountToCollect))
                        if (shipment.isMissingExternally) Text("Missing at the provider", color = Danger)
                    }
                }
            }
            item {
                OrdersCard {
                    OrdersSectionTitle("Items")
                    order.items.forEach { line ->
                        Column(Modifier.padding(vertical = 4.dp)) {
                            Text(line.productName)
                            val options = line.selectedOptions.orEmpty().joinToString(" · ") { "${it.optionName}: ${it.value}" }
                            Text(listOf(options.ifEmpty { line.variantDisplayName.orEmpty() }, line.sku.orEmpty()).filter { it.isNotBlank() }.joinToString(" · "), color = OrdersMuted)
                            Text("${line.quantity} × ${money(line.unitPrice)} = ${money(line.lineTotal)}")
                        }
                    }
                    OrderField("Subtotal", money(order.subtotal))
                    OrderField("Delivery", money(order.deliveryPrice))
                    OrderField("Total", money(order.total))
                }
            }
            item {
                OrdersCard {
                    OrdersSectionTitle("Notes")
                    OrderField("Customer", order.customerNote)
                    OrderField("Admin", order.adminNote)
                    TextButton({ noteDraft.value = order.adminNote.orEmpty(); showNote.value = true }, content = Lambdas.editAdminNoteTextButton)
                }
            }
            item {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    OutlinedButton({ destination.value = OrdersDestination.Edit }, Modifier.fillMaxWidth(), content = Lambdas.editOrderButtonContent)
                    if (OrderDeletionPolicy.canDelete(order.typedStatus)) Button(
                        { showDelete.value = true }, Modifier.fillMaxWidth(), enabled = !mutationActive.value,
                        colors = ButtonDefaults.buttonColors(containerColor = Danger), content = Lambdas.deleteOrderButtonContent,
                    )
                }
            }
        }
    }
    val target = pendingStatus
    if (order != null && target != null) AlertDialog(
        onDismissRequest = { pendingStatus = null },
        title = Lambdas.confirmStatusChangeTitle,
        text = { Text("${order.number}: ${order.status} → ${target.wireValue}") },
        confirmButton = { TextButton({ pendingStatus = null; ordersWorkspaceChangeStatus(states, order, target) }, content = Lambdas.confirmStatusTextButton) },
        dismissButton = { TextButton({ pendingStatus = null }, content = Lambdas.cancelStatusTextButton) },
    )
    if (showDelete.value) AlertDialog(
        onDismissRequest = { showDelete.value = false },
        title = Lambdas.deleteOrderTitle,
        text = Lambdas.deleteCancelledOrderWarning,
        confirmButton = {
            TextButton(
                ordersWorkspaceDeleteAction(
                    gate, scope, details, mutationActive, mutationMessage, repository, DeleteError, UncertainText,
                    selectedOrderId, destination, onSessionExpired, GenericError, loading, totalPages, pageError,
                    appliedSearch, filterStatus, sort, itemsState, page, refreshing, showDelete,
                ),
                content = Lambdas.deleteOrderTextButton,
            )
        },
        dismissButton = { TextButton({ showDelete.value = false }, content = Lambdas.cancelDeleteTextButton) },
    )
    if (order != null && showNote.value) AlertDialog(
        onDismissRequest = { showNote.value = false },
        title = Lambdas.adminNoteTitle,
        text = { OutlinedTextField(noteDraft.value, { noteDraft.value = it }, Modifier.fillMaxWidth(), minLines = 3) },
        confirmButton = {
            TextButton({
                if (gate.tryAcquire(order.id)) {
                    mutationActive.value = true
                    mutationMessage.value = null
                    scope.launch {
                        ordersWorkspaceSaveNote(
                            repository, order.id, UncertainText, gate, noteDraft, details, mutationMessage, onSessionExpired,
                            GenericError, detailLoading, detailError, mutationActive, showNote, scope, refreshing, loading,
                            totalPages, pageError, appliedSearch, filterStatus, sort, itemsState, page,
                        )
                    }
                }
            }, enabled = !mutationActive.value, content = Lambdas.saveNoteTextButton)
        },
        dismissButton = { TextButton({ showNote.value = false }, content = Lambdas.cancelNoteTextButton) },
    )
}
