package com.brabevel.commerce.manager

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.core.content.ContextCompat
import com.brabevel.commerce.manager.network.ApiUrlResolver
import com.brabevel.commerce.manager.network.AuthSessionCoordinator
import com.brabevel.commerce.manager.network.MobileApiFactory
import com.brabevel.commerce.manager.network.SessionManager
import com.brabevel.commerce.manager.network.StartupSessionResult
import com.brabevel.commerce.manager.notifications.ContinueButtonText
import com.brabevel.commerce.manager.notifications.DeviceRegistrationManager
import com.brabevel.commerce.manager.notifications.EnableOrderNotificationsExplanationText
import com.brabevel.commerce.manager.notifications.EnableOrderNotificationsText
import com.brabevel.commerce.manager.notifications.NotNowButtonText
import com.brabevel.commerce.manager.orders.MobileOrderDetailsDto
import com.brabevel.commerce.manager.orders.OrdersRepository
import com.brabevel.commerce.manager.orders.OrdersWorkspace
import com.brabevel.commerce.manager.products.ProductRepository
import com.brabevel.commerce.manager.products.ProductsWorkspace
import com.google.gson.Gson
import com.google.gson.JsonObject
import kotlinx.coroutines.launch

private val SignedInSteps = setOf(AppStep.Dashboard, AppStep.Orders, AppStep.Products, AppStep.Account)

/**
 * The app: walks AppStep from the saved store domain and session to the signed-in screens, opens
 * an order from a notification (initialOrderId) once signed in and asks for order notifications.
 */
@Composable
internal fun SCManagerApp(activity: ComponentActivity, initialOrderId: Int?, onInitialOrderOpened: () -> Unit) {
    val context = activity.applicationContext
    val preferences = remember { context.getSharedPreferences("sc_manager_preferences", Context.MODE_PRIVATE) }
    val session = remember { SessionManager(context) }
    val coordinator = remember { AuthSessionCoordinator(session) }
    val savedDomain = remember { mutableStateOf(preferences.getString("store_domain", null)?.takeIf { it.isNotBlank() }) }
    val step = remember { mutableStateOf(if (savedDomain.value == null) AppStep.Landing else AppStep.SessionLoading) }
    val scope = rememberCoroutineScope()
    val domain = savedDomain.value
    // The repositories below are keyed by the domain, not by api: a Retrofit proxy never equals itself.
    val api = remember(domain) { domain?.let { MobileApiFactory.createForStore(it, coordinator) } }
    var quickCreate by remember { mutableStateOf<QuickCreateAction?>(null) }
    var openOrder by remember { mutableStateOf<MobileOrderDetailsDto?>(null) }
    var askNotifications by remember { mutableStateOf(false) }
    val signedIn = step.value in SignedInSteps && domain != null && api != null
    val onSessionExpired = {
        coordinator.clearSession()
        step.value = AppStep.Login
    }
    val home = {
        quickCreate = null
        step.value = AppStep.Dashboard
    }
    val onTab = { tab: DashboardTab ->
        quickCreate = null
        step.value = when (tab) {
            DashboardTab.Home -> AppStep.Dashboard
            DashboardTab.Orders -> AppStep.Orders
            DashboardTab.Products -> AppStep.Products
            DashboardTab.More -> AppStep.Account
        }
    }

    val registerDevice = { domain?.let { scope.launch { DeviceRegistrationManager(context).registerCurrent(it) } } }
    val permissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) registerDevice()
    }
    LaunchedEffect(signedIn) {
        if (!signedIn) return@LaunchedEffect
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ||
            ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED
        ) registerDevice() else askNotifications = true
    }

    val detailLoading = remember { mutableStateOf(false) }
    val detailError = remember { mutableStateOf<String?>(null) }
    val actionError = remember { mutableStateOf<String?>(null) }
    val selectedOrder = remember { mutableStateOf<JsonObject?>(null) }
    LaunchedEffect(initialOrderId, signedIn) {
        val orderId = initialOrderId ?: return@LaunchedEffect
        if (!signedIn) return@LaunchedEffect
        selectedOrder.value = null
        loadOrderDetailsAction(
            orderId, session, onSessionExpired, api, coordinator,
            unavailableError = "The store is unavailable right now",
            permissionError = "You do not have access to this order",
            rateLimitError = "Too many requests. Try again later.",
            loadDetailError = "Could not load the order",
            offlineError = "You are offline. Check your connection.",
            timeoutError = "The store took too long to answer",
            detailLoading, detailError, actionError, selectedOrder,
        )
        val order = selectedOrder.value?.let { runCatching { Gson().fromJson(it, MobileOrderDetailsDto::class.java) }.getOrNull() }
        if (order == null) {
            if (selectedOrder.value != null) detailError.value = "Could not load the order"
            onInitialOrderOpened()
        } else {
            openOrder = order
            quickCreate = null
            step.value = AppStep.Orders
        }
    }

    BackHandler(enabled = step.value == AppStep.Account || step.value == AppStep.ConnectStore) {
        step.value = when {
            step.value == AppStep.Account -> AppStep.Dashboard
            domain == null -> AppStep.Landing
            else -> AppStep.Login
        }
    }
    when (step.value) {
        AppStep.Landing -> LandingScreen { step.value = AppStep.ConnectStore }
        AppStep.ConnectStore -> StoreSetupScreen { connected ->
            val normalized = ApiUrlResolver.normalizeStoreDomain(connected)
            preferences.edit().putString("store_domain", normalized).apply()
            savedDomain.value = normalized
            step.value = AppStep.Login
        }
        AppStep.Login -> LoginScreen(domain.orEmpty(), coordinator, home) { step.value = AppStep.ConnectStore }
        AppStep.SessionLoading -> {
            var failed by remember { mutableStateOf<String?>(null) }
            var attempt by remember { mutableIntStateOf(0) }
            LaunchedEffect(attempt) {
                failed = null
                when (val result = coordinator.restoreAndValidate(domain.orEmpty())) {
                    is StartupSessionResult.Authenticated -> step.value = AppStep.Dashboard
                    StartupSessionResult.NoSession -> step.value = AppStep.Login
                    is StartupSessionResult.Failed ->
                        if (result.retryable) failed = "Could not reach the store. Check your connection and retry."
                        else step.value = AppStep.Login
                }
            }
            SessionLoadingScreen(failed) { attempt++ }
        }
        AppStep.Dashboard -> api?.let { DashboardScreen(it, onSessionExpired, onTab) { action ->
            quickCreate = action
            step.value = if (action == QuickCreateAction.CreateOrder) AppStep.Orders else AppStep.Products
        } }
        AppStep.Orders -> api?.let {
            OrdersWorkspace(
                repository = remember(domain) { OrdersRepository(it) },
                onSessionExpired = onSessionExpired,
                onBack = home,
                onAccount = { step.value = AppStep.Account },
                startCreate = quickCreate == QuickCreateAction.CreateOrder,
                openOrder = openOrder,
                onOpenOrderShown = {
                    openOrder = null
                    onInitialOrderOpened()
                },
            )
        }
        AppStep.Products -> api?.let {
            ProductsWorkspace(
                repository = remember(domain) { ProductRepository(it) },
                storeDomain = domain.orEmpty(),
                onSessionExpired = onSessionExpired,
                onBack = home,
                onAccount = { step.value = AppStep.Account },
                startCreate = quickCreate == QuickCreateAction.CreateProduct,
            )
        }
        AppStep.Account -> AccountScreen(session.userName, session.userEmail, domain.orEmpty(), onTab,
            LogoutAction(scope, savedDomain, context, coordinator, step))
    }

    if (detailLoading.value) Box(Modifier.fillMaxSize(), Alignment.Center) { CircularProgressIndicator() }
    detailError.value?.let { message ->
        AlertDialog(
            onDismissRequest = { detailError.value = null },
            text = { Text(message) },
            confirmButton = { TextButton(onClick = { detailError.value = null }) { Text("OK") } },
        )
    }
    if (askNotifications && signedIn) AlertDialog(
        onDismissRequest = { askNotifications = false },
        title = { EnableOrderNotificationsText() },
        text = { EnableOrderNotificationsExplanationText() },
        confirmButton = {
            Button(onClick = {
                askNotifications = false
                permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
            }) { ContinueButtonText() }
        },
        dismissButton = { TextButton(onClick = { askNotifications = false }) { NotNowButtonText() } },
    )
}
