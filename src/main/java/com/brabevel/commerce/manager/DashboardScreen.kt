package com.brabevel.commerce.manager

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ReceiptLong
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material.icons.rounded.Home
import androidx.compose.material.icons.rounded.Inventory2
import androidx.compose.material.icons.rounded.MoreHoriz
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.brabevel.commerce.manager.network.MobileApi
import com.brabevel.commerce.manager.ui.theme.AppMuted
import com.google.gson.JsonObject
import java.math.RoundingMode
import kotlinx.coroutines.CancellationException

/** The dashboard and account screens, with the bottom navigation of DashboardTab. */
@Composable
private fun TabPage(title: String, selected: DashboardTab, onTab: (DashboardTab) -> Unit, content: @Composable ColumnScope.() -> Unit) {
    Scaffold(bottomBar = {
        NavigationBar {
            DashboardTab.entries.forEach { tab ->
                val label = when (tab) {
                    DashboardTab.Home -> "Home"
                    DashboardTab.Orders -> "Orders"
                    DashboardTab.Products -> "Products"
                    DashboardTab.More -> "More"
                }
                val icon = when (tab) {
                    DashboardTab.Home -> Icons.Rounded.Home
                    DashboardTab.Orders -> Icons.AutoMirrored.Rounded.ReceiptLong
                    DashboardTab.Products -> Icons.Rounded.Inventory2
                    DashboardTab.More -> Icons.Rounded.MoreHoriz
                }
                NavigationBarItem(tab == selected, { onTab(tab) }, { Icon(icon, null) }, label = { Text(label) })
            }
        }
    }) { padding ->
        Column(
            Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()).padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Text(title, style = MaterialTheme.typography.headlineMedium)
            content()
        }
    }
}

@Composable
private fun InfoCard(label: String, value: String, modifier: Modifier = Modifier) {
    Card(
        modifier,
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
        border = CardDefaults.outlinedCardBorder(),
    ) {
        Column(Modifier.padding(16.dp)) {
            Text(label, color = AppMuted, style = MaterialTheme.typography.bodyMedium)
            Text(value, style = MaterialTheme.typography.titleLarge)
        }
    }
}

/** Reads one figure of the dashboard JSON; money keeps two decimals. */
private fun dashboardFigure(figures: JsonObject, key: String): String {
    val value = figures.get(key)?.takeIf { it.isJsonPrimitive }?.asBigDecimal ?: return "-"
    return if (key == "totalRevenue") value.setScale(2, RoundingMode.HALF_UP).toPlainString() else value.toPlainString()
}

@Composable
internal fun DashboardScreen(
    api: MobileApi,
    onSessionExpired: () -> Unit,
    onTab: (DashboardTab) -> Unit,
    onQuickCreate: (QuickCreateAction) -> Unit,
) = TabPage(stringResource(R.string.app_name), DashboardTab.Home, onTab) {
    var figures by remember { mutableStateOf<JsonObject?>(null) }
    var error by remember { mutableStateOf<String?>(null) }
    var attempt by remember { mutableIntStateOf(0) }
    LaunchedEffect(attempt) {
        error = null
        try {
            val response = api.dashboard()
            when {
                response.code() == 401 -> onSessionExpired()
                response.isSuccessful && response.body() != null -> figures = response.body()
                else -> error = "Could not load the dashboard"
            }
        } catch (cancelled: CancellationException) {
            throw cancelled
        } catch (_: Exception) {
            error = "Could not reach the store. Check your connection."
        }
    }
    val shown = figures
    when {
        error != null -> {
            Text(error.orEmpty(), color = MaterialTheme.colorScheme.error)
            Button(onClick = { attempt++ }) { Text(stringResource(R.string.retry)) }
        }
        shown == null -> CircularProgressIndicator()
        else -> listOf(
            "Total orders" to "totalOrders", "Pending orders" to "pendingOrders",
            "Today's orders" to "todayOrders", "Revenue" to "totalRevenue",
            "Low stock products" to "lowStockProducts",
        ).chunked(2).forEach { row ->
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                row.forEach { (label, key) -> InfoCard(label, dashboardFigure(shown, key), Modifier.weight(1f)) }
                if (row.size == 1) Column(Modifier.weight(1f)) {}
            }
        }
    }
    Text("Quick create", style = MaterialTheme.typography.titleMedium)
    Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
        QuickCreateAction.entries.forEach { action ->
            OutlinedButton(onClick = { onQuickCreate(action) }, modifier = Modifier.weight(1f)) {
                Icon(Icons.Rounded.Add, null)
                Text(stringResource(if (action == QuickCreateAction.CreateOrder) R.string.add_order else R.string.add_product))
            }
        }
    }
}

@Composable
internal fun AccountScreen(
    name: String?,
    email: String?,
    domain: String,
    onTab: (DashboardTab) -> Unit,
    onLogout: () -> Unit,
) = TabPage(stringResource(R.string.account), DashboardTab.More, onTab) {
    InfoCard("Name", name.orEmpty().ifBlank { "-" }, Modifier.fillMaxWidth())
    InfoCard("Email", email.orEmpty().ifBlank { "-" }, Modifier.fillMaxWidth())
    InfoCard("Store", domain, Modifier.fillMaxWidth())
    Button(onClick = onLogout, modifier = Modifier.fillMaxWidth()) { Text("Log out") }
}
