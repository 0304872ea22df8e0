package com.brabevel.commerce.manager.orders

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.brabevel.commerce.manager.R
import com.brabevel.commerce.manager.orders.`ComposableSingletons$OrdersWorkspaceKt` as Lambdas
import com.brabevel.commerce.manager.products.MobileProductListItemDto
import com.brabevel.commerce.manager.products.MobileProductVariantDto
import com.brabevel.commerce.manager.products.ProductHttpException
import com.brabevel.commerce.manager.products.SafeProductType
import com.brabevel.commerce.manager.ui.theme.Danger
import java.math.BigDecimal
import java.net.HttpURLConnection
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.launch

internal const val CreateUncertain = "The order may not have been created. Submit again: the same request key is sent, so no second order is made."

/**
 * Sends the wizard's order under its idempotency key. A created order opens in the details; a
 * refusal frees the key; an unknown outcome keeps it for the next submission.
 */
internal fun ordersWorkspaceSubmitOrder(states: OrdersWorkspaceStates, message: (String?) -> Unit) = with(states) {
    if (!wizard.canContinue || wizard.step != CreateOrderStep.Review) return@with
    val request = wizard.request()
    val key = wizard.beginSubmission()
    message(null)
    scope.launch {
        val outcome = repository.create(request, key) { message("Checking whether the order was created…") }
        when (outcome) {
            is MutationOutcome.Applied, is MutationOutcome.Reconciled -> {
                wizard.finishDefinitive()
                wizard.clear()
                show(if (outcome is MutationOutcome.Applied) outcome.value else (outcome as MutationOutcome.Reconciled).value)
                refresh()
            }
            is MutationOutcome.Rejected -> {
                wizard.finishDefinitive()
                if (outcome.httpCode == HttpURLConnection.HTTP_UNAUTHORIZED) onSessionExpired()
                else message("The store refused this order (HTTP ${outcome.httpCode}).")
            }
            is MutationOutcome.Uncertain -> {
                wizard.finishUncertain()
                message(CreateUncertain)
            }
        }
    }
}

@Composable
private fun ReviewSection(title: String, onEdit: () -> Unit, content: @Composable () -> Unit) = OrdersCard {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(title, Modifier.weight(1f))
        TextButton(onEdit, content = Lambdas.editStepTextButton)
    }
    content()
}

private val ManualOrderLine.label get() = product.name + (variant?.let { " · ${it.displayName}" } ?: "")

@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun CreateOrderWizard(states: OrdersWorkspaceStates) = with(states) {
    val showDiscard = remember { mutableStateOf(false) }
    var picking by remember { mutableStateOf(false) }
    var variantsOf by remember { mutableStateOf<Pair<MobileProductListItemDto, List<MobileProductVariantDto>>?>(null) }
    var message by remember { mutableStateOf<String?>(null) }
    val leave = { wizard.clear(); destination.value = OrdersDestination.List }
    val requestBack = manualOrderBackHandler(wizard, leave, showDiscard)
    BackHandler(onBack = requestBack)
    LaunchedEffect(Unit) { loadLocations() }
    val step = wizard.step
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.add_order)) },
                navigationIcon = { IconButton(requestBack, content = Lambdas.createBackIcon) },
            )
        },
        bottomBar = {
            Row(Modifier.navigationBarsPadding().padding(16.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                if (step != CreateOrderStep.Customer) OutlinedButton({ wizard.back() }, content = Lambdas.backTextButton)
                Spacer(Modifier.weight(1f))
                if (step == CreateOrderStep.Review) Button({ ordersWorkspaceSubmitOrder(states) { message = it } }, enabled = wizard.canContinue) { Text("Create order") }
                else Button({ wizard.next() }, enabled = wizard.canContinue) { Text(stringResource(R.string.continue_label)) }
            }
        },
    ) { padding ->
        LazyColumn(
            Modifier.padding(padding).fillMaxSize(),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            item { Text("Step ${step.ordinal + 1} of ${CreateOrderStep.entries.size}: ${step.name}", color = OrdersMuted) }
            message?.let { item { Text(it, color = Danger) } }
            when (step) {
                CreateOrderStep.Customer -> item {
                    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        OrderTextField(wizard.customerName, { wizard.customerName = it }, "Customer name")
                        OrderTextField(wizard.phone, { wizard.phone = it }, "Phone")
                        OrderTextField(wizard.customerNote, { wizard.customerNote = it }, "Customer note", lines = 2)
                        OrderTextField(wizard.adminNote, { wizard.adminNote = it }, stringResource(R.string.admin_note), lines = 2)
                    }
                }
                CreateOrderStep.Products -> {
                    items(wizard.lines, key = { "${it.product.id}-${it.variant?.id}" }) { line ->
                        OrdersCard {
                            Text(line.label)
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                IconButton({ wizard.changeQuantity(line, -1) }, content = Lambdas.decreaseQuantityIcon)
                                Text("${line.quantity}")
                                IconButton({ wizard.changeQuantity(line, 1) }, content = Lambdas.increaseQuantityIcon)
                                Spacer(Modifier.weight(1f))
                                Text(money(line.product.price.multiply(BigDecimal(line.quantity))))
                            }
                        }
                    }
                    item { OutlinedButton({ picking = true }, Modifier.fillMaxWidth(), content = Lambdas.addProductButtonContent) }
                }
                CreateOrderStep.Delivery -> {
                    deliveryItem(states) { wilayas ->
                        DeliveryFields(
                            wilayas, wizard.selectedWilaya, wizard.selectedCommune, wizard.deliveryType,
                            wizard::selectWilaya, wizard::selectCommune, { wizard.deliveryType = it },
                        )
                    }
                    item { OrderTextField(wizard.address, { wizard.address = it }, "Address") }
                }
                CreateOrderStep.Review -> item {
                    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                        ReviewSection("Customer", { wizard.edit(CreateOrderStep.Customer) }) {
                            OrderField("Name", wizard.customerName)
                            OrderField("Phone", wizard.phone)
                            OrderField("Customer note", wizard.customerNote)
                            OrderField("Admin note", wizard.adminNote)
                        }
                        ReviewSection("Products", { wizard.edit(CreateOrderStep.Products) }) {
                            wizard.lines.forEach { OrderField("${it.quantity} ×", it.label) }
                        }
                        ReviewSection("Delivery", { wizard.edit(CreateOrderStep.Delivery) }) {
                            OrderField("Wilaya", wizard.selectedWilaya?.wilayaName)
                            OrderField("Commune", wizard.selectedCommune)
                            OrderField("Address", wizard.address)
                            OrderField("Delivery", wizard.deliveryType)
                        }
                        OrdersCard {
                            OrderField("Subtotal", money(wizard.subtotal))
                            OrderField("Delivery", money(wizard.deliveryPrice))
                            OrderField("Estimated total", money(wizard.estimatedTotal))
                        }
                    }
                }
            }
        }
    }
    if (picking) ProductPickerDialog(productRepository, emptyList(), { picking = false }) { product ->
        picking = false
        if (SafeProductType.fromWire(product.productType) != SafeProductType.Variants) wizard.addLine(ManualOrderLine(product, 1))
        else scope.launch {
            // A product with variants is ordered as one of its variants that has stock.
            try {
                variantsOf = product to productRepository.details(product.id).variants.filter { it.isActive && it.availableStockQuantity > 0 }
            } catch (cause: Exception) {
                if (cause is CancellationException) throw cause
                if ((cause as? ProductHttpException)?.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) onSessionExpired()
                else message = GenericError
            }
        }
    }
    variantsOf?.let { (product, variants) ->
        SelectionDialog(
            product.name, variants, { (it as MobileProductVariantDto).id ?: it.displayName }, { (it as MobileProductVariantDto).displayName },
            { wizard.addLine(ManualOrderLine(product, 1, it as MobileProductVariantDto)); variantsOf = null },
        ) { variantsOf = null }
    }
    if (showDiscard.value) AlertDialog(
        onDismissRequest = { showDiscard.value = false },
        title = Lambdas.discardOrderTitle,
        text = Lambdas.discardOrderMessage,
        confirmButton = { TextButton({ showDiscard.value = false; leave() }, content = Lambdas.discardTextButton) },
        dismissButton = { TextButton({ showDiscard.value = false }, content = Lambdas.keepEditingTextButton) },
    )
}
