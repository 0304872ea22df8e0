/*
 * Shared pieces of the orders screens: a bordered card that the loading, empty and order-row cards
 * fill, a coloured status label, money text, radio rows, a generic list-picking dialog and the
 * delivery picker. DeliveryFields keeps which picker is open in local state and opens
 * SelectionDialog with key, label and select callbacks that cast the untyped items back to wilayas
 * or communes. Every choice or dismissal closes the dialog. OrderField and OrdersSectionTitle lay
 * out the label/value lines and headings of the detail screens.
 */
package com.brabevel.commerce.manager.orders

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.selection.selectable
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.brabevel.commerce.manager.orders.`ComposableSingletons$OrdersWorkspaceKt` as Lambdas
import com.brabevel.commerce.manager.ui.theme.AppBorder
import com.brabevel.commerce.manager.ui.theme.AppMuted
import com.brabevel.commerce.manager.ui.theme.BrandBlue
import com.brabevel.commerce.manager.ui.theme.Danger
import com.brabevel.commerce.manager.ui.theme.Success
import java.math.BigDecimal

/**
 * One muted text colour for the orders files, taken from the app theme.
 */
internal val OrdersMuted = AppMuted

/** Amounts in Algerian dinars, without trailing zeros. */
internal fun money(value: BigDecimal) = "${value.stripTrailingZeros().toPlainString()} DZD"

/**
 * The Card overload that takes onClick is used only when a handler is given, so cards without one
 * get no click handling or ripple; both branches share colours, the 1dp border and full width.
 */
@Composable
internal fun OrdersCard(modifier: Modifier = Modifier, onClick: (() -> Unit)? = null, content: @Composable () -> Unit) {
    val colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface)
    // Built once so both Card branches lay out the content the same way: a 14dp padded column with
    // 4dp between children.
    val inner: @Composable () -> Unit = { Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) { content() } }
    if (onClick == null) Card(modifier.fillMaxWidth(), colors = colors, border = BorderStroke(1.dp, AppBorder)) { inner() }
    else Card(onClick, modifier.fillMaxWidth(), colors = colors, border = BorderStroke(1.dp, AppBorder)) { inner() }
}

/**
 * A card holding only a centred progress spinner, used while a page is loading.
 */
@Composable
internal fun LoadingCard() = OrdersCard {
    Box(Modifier.fillMaxWidth().padding(12.dp), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
}

/**
 * A card holding one full-width muted message.
 */
@Composable
internal fun EmptyCard(text: String) = OrdersCard {
    Text(text, Modifier.fillMaxWidth().padding(12.dp), color = OrdersMuted)
}

/**
 * The raw status string is shown as given, but its colour comes from the parsed status: Cancelled
 * is Danger, Delivered is Success, an unparsed value is muted, and every other known status is
 * BrandBlue.
 */
@Composable
internal fun OrderStatusLabel(status: String) {
    val color = when (OrderStatus.fromWire(status)) {
        OrderStatus.Cancelled -> Danger
        OrderStatus.Delivered -> Success
        is OrderStatus.Unknown -> AppMuted
        else -> BrandBlue
    }
    // The background is the same colour at 12% alpha, so the full-colour text stands out on a tint
    // of itself.
    Surface(color = color.copy(alpha = 0.12f), shape = MaterialTheme.shapes.small) {
        Text(status, Modifier.padding(horizontal = 8.dp, vertical = 2.dp), color = color, style = MaterialTheme.typography.labelLarge)
    }
}

/**
 * The whole card is the tap target that opens the order.
 */
@Composable
internal fun OrderRow(order: MobileOrderListItemDto, onOpen: () -> Unit) = OrdersCard(onClick = onOpen) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // The order number takes the free width and pushes the status label to the right edge.
        Text(order.number, Modifier.weight(1f), style = MaterialTheme.typography.titleMedium)
        OrderStatusLabel(order.status)
    }
    Text(order.customerName)
    Row {
        // Location, item count and delivery type share the free width, and the total keeps its
        // natural width on the right.
        Text("${order.wilayaName} · ${order.itemsCount} items · ${order.deliveryType}", Modifier.weight(1f), color = OrdersMuted)
        Text(money(order.total), fontWeight = FontWeight.SemiBold)
    }
    // Keeps the first 16 characters, the date plus hours and minutes of an ISO-style timestamp,
    // and swaps the T separator for a space. Seconds and any zone suffix are dropped, and no
    // time-zone conversion is done.
    Text(order.createdAtUtc.take(16).replace('T', ' '), color = OrdersMuted, style = MaterialTheme.typography.bodySmall)
}

/**
 * The whole row is selectable, so a tap on the text selects as well; the RadioButton calls the
 * same onClick.
 */
@Composable
internal fun OrdersRadioRow(text: String, selected: Boolean, onClick: () -> Unit) {
    Row(Modifier.fillMaxWidth().selectable(selected, onClick = onClick), verticalAlignment = Alignment.CenterVertically) {
        RadioButton(selected, onClick)
        Text(text)
    }
}

/** A dialog listing [items]; a tap hands the item to [onSelect]. */
@Composable
internal fun SelectionDialog(
    title: String,
    items: List<Any?>,
    key: (Any?) -> Any,
    label: @Composable (Any?) -> String,
    onSelect: (Any?) -> Unit,
    onDismiss: () -> Unit,
) = AlertDialog(
    onDismissRequest = onDismiss,
    confirmButton = Lambdas.noConfirmButton,
    dismissButton = { TextButton(onDismiss, content = Lambdas.cancelSelectionTextButton) },
    title = { Text(title) },
    text = {
        val content = SelectionDialogItemContent(items, label, onSelect)
        LazyColumn(Modifier.heightIn(max = 420.dp)) {
            // Rows are addressed by their index in items and drawn by the content built above.
            items(items.size, SelectionDialogItemKey(key, items), SelectionDialogItemContentType(SelectionDialogItemsDefaultContentType, items)) {
                content(this, it)
            }
        }
    },
)

/**
 * Wilaya and commune pickers from the store's locations, and Home or Desk delivery. A new wilaya
 * is handed over before the commune it resets.
 */
@Composable
internal fun DeliveryFields(
    wilayas: List<ShippingCheckoutWilayaDto>,
    wilaya: ShippingCheckoutWilayaDto?,
    commune: String?,
    deliveryType: String,
    onWilaya: (ShippingCheckoutWilayaDto) -> Unit,
    onCommune: (String) -> Unit,
    onDeliveryType: (String) -> Unit,
) {
    // null means no picker is open; "wilaya" or "commune" chooses which SelectionDialog the when
    // below shows.
    var picking by remember { mutableStateOf<String?>(null) }
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        OutlinedButton({ picking = "wilaya" }, Modifier.fillMaxWidth()) {
            // Once a wilaya is chosen, the button shows its code and name instead of the prompt.
            Text(wilaya?.let { "Wilaya: ${it.wilayaCode} - ${it.wilayaName}" } ?: "Choose a wilaya")
        }
        // Disabled until a wilaya is chosen, because the commune list comes from that wilaya's
        // communes.
        OutlinedButton({ picking = "commune" }, Modifier.fillMaxWidth(), enabled = wilaya != null) {
            Text(commune?.let { "Commune: $it" } ?: "Choose a commune")
        }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // One chip per DeliveryType. Selection compares names ignoring case, so "home" selects
            // Home. Desk shows deskPrice and every other type homePrice; with no wilaya chosen,
            // both show money(ZERO), which is "0 DZD".
            DeliveryType.entries.forEach { type ->
                FilterChip(
                    selected = deliveryType.equals(type.name, ignoreCase = true),
                    onClick = { onDeliveryType(type.name) },
                    label = { Text("${type.name} · ${money(if (type == DeliveryType.Desk) wilaya?.deskPrice ?: BigDecimal.ZERO else wilaya?.homePrice ?: BigDecimal.ZERO)}") },
                )
            }
        }
    }
    // Items are untyped, so each callback casts back to its DTO. A choice calls onWilaya or
    // onCommune before closing the picker, and dismissing closes it without a callback. With no
    // wilaya the commune list is empty through orEmpty().
    when (picking) {
        "wilaya" -> SelectionDialog(
            "Wilaya", wilayas, { (it as ShippingCheckoutWilayaDto).wilayaCode },
            { (it as ShippingCheckoutWilayaDto).let { w -> "${w.wilayaCode} - ${w.wilayaName}" } },
            { onWilaya(it as ShippingCheckoutWilayaDto); picking = null },
        ) { picking = null }
        "commune" -> SelectionDialog(
            "Commune", wilaya?.communes.orEmpty(), { (it as ShippingCheckoutCommuneDto).name },
            { (it as ShippingCheckoutCommuneDto).name },
            { onCommune((it as ShippingCheckoutCommuneDto).name); picking = null },
        ) { picking = null }
    }
}

/** Labelled value line of the details and review screens. */
@Composable
internal fun OrderField(label: String, value: String?, color: Color = Color.Unspecified) {
    // A null or blank value hides the whole line, label included.
    if (value.isNullOrBlank()) return
    Row {
        // The label takes 40% of the width and the value 60%, so values line up across lines.
        Text(label, Modifier.weight(0.4f), color = OrdersMuted)
        Text(value, Modifier.weight(0.6f), color = color)
    }
}

/**
 * A medium title with a 6dp gap above, to separate sections.
 */
@Composable
internal fun OrdersSectionTitle(text: String) =
    Text(text, Modifier.padding(top = 6.dp), style = MaterialTheme.typography.titleMedium)
