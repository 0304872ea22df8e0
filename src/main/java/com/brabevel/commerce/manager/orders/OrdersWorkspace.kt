/*
 * All orders state sits in one OrdersWorkspaceStates object, and its destination decides whether
 * the list, details, edit or create screen is drawn. OrdersWorkspace remembers the states per
 * repository, with the composition's coroutine scope and an expiry callback that always reaches
 * the latest onSessionExpired. It can start in the create wizard or show an order handed in from
 * outside. The helpers on the states pass the right mutable states to top-level load functions.
 */
package com.brabevel.commerce.manager.orders

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import com.brabevel.commerce.manager.products.ProductRepository
import kotlinx.coroutines.CoroutineScope

/**
 * Shown in place of any failure other than a 401.
 */
internal const val GenericError = "Something went wrong. Check the connection and try again."
internal const val UncertainText = "The outcome is not certain: the order was reloaded to show what the store holds."
internal const val StatusError = "The status could not be changed."
internal const val DeleteError = "This order could not be deleted."

/** Sort values of the orders list, as the store reads them, with their labels. */
internal val OrderSorts = listOf("newest" to "Newest first", "oldest" to "Oldest first", "highest" to "Highest total", "lowest" to "Lowest total")

/**
 * Every state of the orders screens, held once per workspace so the list, details and forms
 * share them.
 */
internal class OrdersWorkspaceStates(
    val repository: OrdersRepository,
    val scope: CoroutineScope,
    val onSessionExpired: () -> Unit,
) {
    // Built on the same api as the orders repository.
    val productRepository = ProductRepository(repository.api)
    // Starts on List unless OrdersWorkspace switches to Create when it builds the states.
    val destination = mutableStateOf(OrdersDestination.List)
    val search = mutableStateOf("")
    // search is the typed text; appliedSearch is the value the page queries use.
    val appliedSearch = mutableStateOf("")
    val filterStatus = mutableStateOf<OrderStatus?>(null)
    // Defaults to the first sort value, "newest".
    val sort = mutableStateOf(OrderSorts.first().first)
    val itemsState = mutableStateOf(emptyList<MobileOrderListItemDto>())
    // 0 means no page is loaded yet; the list's more-loader needs page 1 or above.
    val page = mutableIntStateOf(0)
    val totalPages = mutableIntStateOf(0)
    // Starts true, so the list shows its spinner rather than the empty message before the first
    // load runs.
    val loading = mutableStateOf(true)
    val refreshing = mutableStateOf(false)
    val pageError = mutableStateOf("")
    val selectedOrderId = mutableStateOf<Int?>(null)
    val details = mutableStateOf<MobileOrderDetailsDto?>(null)
    val detailLoading = mutableStateOf(false)
    val detailError = mutableStateOf("")
    val mutationMessage = mutableStateOf<String?>(null)
    val mutationActive = mutableStateOf(false)
    // Keeps changes to the same order from running at once, through tryAcquire and release by
    // order id.
    val gate = PerOrderMutationGate()
    val wizard = CreateOrderWizardState()
    // null means the wilayas are not loaded yet.
    val locations = mutableStateOf<List<ShippingCheckoutWilayaDto>?>(null)
    val locationsError = mutableStateOf("")

    /** Loads the store's wilayas once per workspace. */
    suspend fun loadLocations() {
        // Once loaded, later calls return at once. A failure leaves null, so the next call tries
        // again.
        if (locations.value != null) return
        locationsError.value = ""
        try {
            locations.value = repository.locations()
        } catch (cause: Exception) {
            reportFailure(cause, onSessionExpired, locationsError, GenericError)
        }
    }

    fun refresh() = ordersWorkspaceRefresh(
        scope, refreshing, repository, onSessionExpired, GenericError, loading, totalPages, pageError,
        appliedSearch, filterStatus, sort, itemsState, page,
    )

    suspend fun reloadDetails(id: Int) =
        ordersWorkspaceLoadDetails(repository, onSessionExpired, GenericError, detailLoading, detailError, details, id)

    /** Shows an order the app already holds, e.g. one just created. */
    fun show(order: MobileOrderDetailsDto) {
        // details is set before the destination, so the details screen opens with the order
        // already in place.
        details.value = order
        selectedOrderId.value = order.id
        destination.value = OrdersDestination.Details
    }
}

@Composable
internal fun OrdersWorkspace(
    repository: OrdersRepository,
    onSessionExpired: () -> Unit,
    onBack: () -> Unit,
    onAccount: () -> Unit,
    startCreate: Boolean = false,
    openOrder: MobileOrderDetailsDto? = null,
    onOpenOrderShown: () -> Unit = {},
) {
    // The states capture the callback once, so this wrapper keeps them calling the newest
    // onSessionExpired.
    val expired by rememberUpdatedState(onSessionExpired)
    val scope = rememberCoroutineScope()
    // A new repository gets fresh states. startCreate takes effect only when the states are
    // created.
    val states = remember(repository) {
        OrdersWorkspaceStates(repository, scope) { expired() }.also {
            if (startCreate) it.destination.value = OrdersDestination.Create
        }
    }
    // Runs again whenever a different openOrder is passed, then tells the caller it was shown.
    LaunchedEffect(openOrder) {
        if (openOrder != null) {
            states.show(openOrder)
            onOpenOrderShown()
        }
    }
    when (states.destination.value) {
        OrdersDestination.List -> OrdersListScreen(states, onBack, onAccount)
        OrdersDestination.Details -> OrderDetailsScreen(states)
        // Editing needs loaded details. Without them, the effect sends the user back to Details.
        OrdersDestination.Edit -> states.details.value?.let { EditOrderScreen(states, it) }
            ?: LaunchedEffect(Unit) { states.destination.value = OrdersDestination.Details }
        OrdersDestination.Create -> CreateOrderWizard(states)
    }
}
