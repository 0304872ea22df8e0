/*
 * The orders list screen: a search field, a status and sort filter dialog, pull-to-refresh and a
 * paged list, all reading and writing the shared OrdersWorkspaceStates. Typing writes search; an
 * effect hands it on to appliedSearch, and any change of appliedSearch, status filter or sort
 * reloads page 1 and replaces the rows. After the rows, the list shows at most one trailing item:
 * an error with retry, a first-load spinner, an empty message with a hint, or a loader that
 * fetches the next page when it is composed. The filter dialog edits local copies and writes them
 * to shared state only on Apply, which starts the reload effect.
 */
package com.brabevel.commerce.manager.orders

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.brabevel.commerce.manager.orders.`ComposableSingletons$OrdersWorkspaceKt` as Lambdas
import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun OrdersListScreen(states: OrdersWorkspaceStates, onBack: () -> Unit, onAccount: () -> Unit) = with(states) {
    // Local to this screen: whether the filter dialog is open.
    var showFilter by remember { mutableStateOf(false) }
    // System back does the same as the top bar's back icon.
    BackHandler(onBack = onBack)
    // Each change of search restarts this effect and cancels the run before it, then hands search
    // and appliedSearch to ordersWorkspaceDebouncedSearch.
    LaunchedEffect(search.value) { ordersWorkspaceDebouncedSearch(search, appliedSearch) }
    // Keyed on the three query inputs, so any change reloads page 1 with resetItems and the old
    // rows are replaced. It also runs on first composition, which gives the initial load.
    LaunchedEffect(appliedSearch.value, filterStatus.value, sort.value) {
        loadPage(
            repository, onSessionExpired, GenericError, loading, totalPages, pageError, appliedSearch,
            filterStatus, sort, itemsState, page, refreshing, targetPage = 1, resetItems = true,
        )
    }
    // The floating button only switches destination to Create; OrdersWorkspace then draws the
    // wizard in place of this screen.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Orders") },
                navigationIcon = { IconButton(onBack, content = Lambdas.listBackIcon) },
                actions = { IconButton(onAccount, content = Lambdas.accountIcon) },
            )
        },
        floatingActionButton = {
            ExtendedFloatingActionButton(
                text = Lambdas.addOrderText,
                icon = Lambdas.addOrderIcon,
                onClick = { destination.value = OrdersDestination.Create },
            )
        },
    ) { padding ->
        Column(Modifier.padding(padding).fillMaxSize()) {
            Row(Modifier.padding(horizontal = 16.dp), verticalAlignment = Alignment.CenterVertically) {
                // Writes every keystroke straight into search. The query follows only through the
                // effect above.
                OutlinedTextField(
                    value = search.value,
                    onValueChange = { search.value = it },
                    label = Lambdas.searchLabel,
                    leadingIcon = Lambdas.searchIcon,
                    singleLine = true,
                    modifier = Modifier.weight(1f).testTag("orders-search"),
                )
                // Opens the filter dialog drawn at the end of this screen.
                IconButton({ showFilter = true }, content = Lambdas.filterIcon)
            }
            // The indicator follows refreshing. refresh() sets it before launching the page-1
            // load, and loadPage clears it in its finally block.
            PullToRefreshBox(isRefreshing = refreshing.value, onRefresh = { refresh() }, modifier = Modifier.fillMaxSize()) {
                OrdersList(states)
            }
        }
    }
    // Drawn outside the Scaffold, and closed by clearing showFilter, whether the user applies or
    // cancels.
    if (showFilter) OrdersFilterDialog(states) { showFilter = false }
}

@Composable
private fun OrdersList(states: OrdersWorkspaceStates) = with(states) {
    // Read once, so the count, keys, content and the checks below all use the same list in this
    // pass.
    val items = itemsState.value
    LazyColumn(
        Modifier.fillMaxSize().testTag("orders-list"),
        contentPadding = PaddingValues(16.dp, 8.dp, 16.dp, 96.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // Builds each order's row from the list and the scope, repository and detail states passed
        // in.
        val content = OrdersWorkspaceItemsContent(
            items, scope, repository, onSessionExpired, GenericError, selectedOrderId, destination,
            detailLoading, detailError, details,
        )
        // The suppression covers the cast of the id-based key lookup to the (Int) -> Any that
        // items expects.
        @Suppress("UNCHECKED_CAST")
        items(
            count = items.size,
            key = OrdersWorkspaceItemsKeyLookup({ it.id }, items) as (Int) -> Any,
            contentType = OrdersWorkspaceItemsContentTypeLookup(OrdersWorkspaceItemsDefaultContentType, items),
        ) { index -> content(this, index) }
        when {
            // The first matching branch wins, so a page error hides the spinner, the empty message
            // and the more-loader. Retry launches loadNextPage on the shared scope.
            pageError.value.isNotEmpty() -> item("error") {
                Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
                    Text(pageError.value, color = OrdersMuted)
                    OutlinedButton(
                        { scope.launch { loadNextPage(page, itemsState, repository, onSessionExpired, GenericError, loading, totalPages, pageError, appliedSearch, filterStatus, sort, refreshing) } },
                        content = Lambdas.retryButtonContent,
                    )
                }
            }
            // The spinner shows only on a load with no rows that is not a pull-to-refresh, so it
            // never doubles the pull indicator.
            items.isEmpty() && loading.value && !refreshing.value -> item("loading", content = Lambdas.listLoadingItem)
            // The empty message and the pull hint show only once loading has ended with no rows
            // and no error.
            items.isEmpty() && !loading.value -> {
                item("empty", content = Lambdas.emptyListItem)
                item("hint") { Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally, content = Lambdas.pullToRefreshHint) }
            }
            // Shown only once at least one page is loaded and more remain: page 2 of 5 passes,
            // page 5 of 5 fails. The key holds the page number, so each new page makes a new item
            // and its LaunchedEffect(Unit) runs again.
            page.intValue in 1 until totalPages.intValue -> item("more-${page.intValue}") {
                // Reaching the end of the list asks for the page after the last one loaded.
                LaunchedEffect(Unit) {
                    // Skipped while another load runs, for example the page-1 reset after a filter
                    // change, so two loads never write the rows at once.
                    if (!loading.value) loadFollowingPage(page, repository, onSessionExpired, GenericError, loading, totalPages, pageError, appliedSearch, filterStatus, sort, itemsState, refreshing)
                }
                // Shows a spinner card while the next page loads.
                LoadingCard()
            }
        }
    }
}

@Composable
private fun OrdersFilterDialog(states: OrdersWorkspaceStates, onDismiss: () -> Unit) = with(states) {
    // Local copies seeded from the shared filter. A change here stays out of the query until
    // Apply, and Cancel drops it.
    var status by remember { mutableStateOf(filterStatus.value) }
    var order by remember { mutableStateOf(sort.value) }
    // null comes first and stands for no status filter, shown as "All".
    val statuses = listOf<OrderStatus?>(null, OrderStatus.New, OrderStatus.Confirmed, OrderStatus.Processing, OrderStatus.Shipped, OrderStatus.Delivered, OrderStatus.Cancelled)
    AlertDialog(
        onDismissRequest = onDismiss,
        title = Lambdas.filterOrdersTitle,
        text = {
            Column(Modifier.verticalScroll(rememberScrollState())) {
                Text("Status", color = OrdersMuted)
                // Rows are labelled by wire value, and each row's handler is built from a setter
                // of the local status and that row's value.
                statuses.forEach { OrdersRadioRow(it?.wireValue ?: "All", status == it, SelectionDialogSelectOption({ value -> status = value as OrderStatus? }, it)) }
                Text("Sort", color = OrdersMuted, modifier = Modifier.padding(top = 12.dp))
                // Each pair is split into the sort value sent to the store and its label;
                // selection compares the value.
                OrderSorts.forEach { (value, label) -> OrdersRadioRow(label, order == value, SelectionDialogSelectOption({ order = it as String }, value)) }
            }
        },
        confirmButton = {
            TextButton({ filterStatus.value = status; sort.value = order; onDismiss() }, content = Lambdas.applyFilterTextButton)
        },
        dismissButton = { TextButton(onDismiss, content = Lambdas.cancelFilterTextButton) },
    )
}
