package com.brabevel.commerce.manager.products

import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import java.io.IOException
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/** Rows per product page, the API's own default. */
internal const val PRODUCT_PAGE_SIZE = 24

/*
 * This file holds no composable lambda that captures nothing: the compiler would gather such lambdas
 * into a class named ComposableSingletons$ProductsWorkspaceKt, which is the object of
 * ComposableSingletonsProductsWorkspaceKt.kt. The screens live in ProductsWorkspaceScreens.kt.
 */

/**
 * The products tab: the list with search, filters and details; the wizard and the categories screen
 * open in its place. startCreate opens the wizard first (the dashboard's quick create).
 */
@Composable
internal fun ProductsWorkspace(
    repository: ProductRepository,
    storeDomain: String,
    onSessionExpired: () -> Unit,
    onBack: () -> Unit,
    onAccount: () -> Unit,
    startCreate: Boolean = false,
) {
    // Keyed on repository, so a different repository starts from an empty list state.
    val state = remember(repository) { ProductListState() }
    val scope = rememberCoroutineScope()
    val listState = rememberLazyListState()
    var mode by remember { mutableStateOf(if (startCreate) ProductMutationMode.Create else ProductMutationMode.List) }
    val selectedProductId = remember { mutableStateOf<Int?>(null) }
    val detailsLoading = remember { mutableStateOf(false) }
    val detailsError = remember { mutableStateOf<ProductLoadError?>(null) }
    val details = remember { mutableStateOf<MobileProductDetailsDto?>(null) }

    // The first load runs at once; a changed search waits for typing to pause, then loads page 1.
    LaunchedEffect(state, state.query) {
        // Generation 0 means no load has begun, so the first load skips the wait.
        if (state.generation > 0) {
            // A query whose trimmed text equals the applied search, such as one with an added
            // trailing space, starts no load.
            if (state.query.trim() == state.appliedQuery) return@LaunchedEffect
            // Each change of query restarts this effect and cancels the wait. Only a pause of 400
            // ms after the last keystroke loads.
            delay(400)
        }
        loadFirstPage(state, repository, onSessionExpired)
    }

    val backToList: () -> Unit = { mode = ProductMutationMode.List }
    when (mode) {
        // Edit hands over the loaded details. After a save the wizard returns to the list and page
        // 1 reloads.
        ProductMutationMode.Create, ProductMutationMode.Edit -> ProductWizard(
            repository = repository,
            storeDomain = storeDomain,
            editing = if (mode == ProductMutationMode.Edit) details.value else null,
            onSessionExpired = onSessionExpired,
            onClose = backToList,
            onSaved = { saved ->
                if (mode == ProductMutationMode.Edit) details.value = saved
                mode = ProductMutationMode.List
                scope.launch { reloadFirstPage(state, repository, onSessionExpired) }
            },
        )
        // Closing the categories screen also reloads page 1.
        ProductMutationMode.Categories -> CategoriesScreen(repository, storeDomain, onSessionExpired, onClose = {
            mode = ProductMutationMode.List
            scope.launch { reloadFirstPage(state, repository, onSessionExpired) }
        })
        // The details screen replaces the list while a product is selected.
        ProductMutationMode.List -> if (selectedProductId.value == null) {
            ProductListScreen(
                scope, listState, state, repository, storeDomain, onSessionExpired, onBack, onAccount,
                onCreate = { mode = ProductMutationMode.Create },
                onCategories = { mode = ProductMutationMode.Categories },
                selectedProductId, detailsLoading, detailsError, details,
            )
        } else {
            ProductDetailsScreen(
                scope, state, repository, storeDomain, onSessionExpired,
                onEdit = { mode = ProductMutationMode.Edit },
                selectedProductId, detailsLoading, detailsError, details,
            )
        }
    }
}

internal fun setSelectedProductId(selectedProductId: MutableState<Int?>, id: Int?) {
    selectedProductId.value = id
}

/**
 * What a failed product request means for the screen; a 401 also ends the session.
 */
internal fun productLoadError(error: Exception, onSessionExpired: () -> Unit): ProductLoadError {
    val failure = when {
        error is ProductHttpException -> when (error.statusCode) {
            401 -> ProductLoadError.Unauthorized
            403 -> ProductLoadError.Forbidden
            429 -> ProductLoadError.RateLimited
            else -> ProductLoadError.Server
        }
        // Checked before IOException, so a malformed response never shows as Offline.
        error is ProductMalformedResponseException -> ProductLoadError.InvalidResponse
        error is IOException -> ProductLoadError.Offline
        else -> ProductLoadError.InvalidResponse
    }
    // Only a 401 ends the session. The caller still receives Unauthorized.
    if (failure == ProductLoadError.Unauthorized) onSessionExpired()
    return failure
}

/**
 * Loads page 1 under a new generation. showPullRefresh keeps the list shown under the refresh
 * indicator; withSegment first takes the typed search text as the applied search.
 */
internal suspend fun loadFirst(
    state: ProductListState,
    repository: ProductRepository,
    onSessionExpired: () -> Unit,
    showPullRefresh: Boolean = false,
    withSegment: Boolean = false,
) {
    // The applied search is set before beginReload and the request, so page 1 is fetched for the
    // new text.
    if (withSegment) state.appliedQuery = state.query.trim()
    // The token is passed to completeReload and failReload, so a result can be matched to the load
    // that asked for it.
    val token = state.beginReload(isRefresh = showPullRefresh)
    try {
        state.completeReload(token, repository.page(1, PRODUCT_PAGE_SIZE, state.currentQuery))
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        state.failReload(token, productLoadError(e, onSessionExpired))
    }
}

/** Appends the next page when there is one and nothing else is loading. */
internal suspend fun loadNext(state: ProductListState, repository: ProductRepository, onSessionExpired: () -> Unit) {
    // beginNext returns null when there is no next page or a load is running.
    val (token, next) = state.beginNext() ?: return
    try {
        state.completeNext(token, repository.page(next, PRODUCT_PAGE_SIZE, state.currentQuery))
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        state.failNext(token, productLoadError(e, onSessionExpired))
    }
}

/** Loads one product's details into details; a failure goes to detailsError. */
internal suspend fun loadDetails(
    repository: ProductRepository,
    onSessionExpired: () -> Unit,
    detailsLoading: MutableState<Boolean>,
    detailsError: MutableState<ProductLoadError?>,
    details: MutableState<MobileProductDetailsDto?>,
    id: Int,
) {
    detailsLoading.value = true
    detailsError.value = null
    // The shown product is cleared only when another one is asked for. Reloading the same product
    // keeps its data on screen.
    if (details.value?.id != id) details.value = null
    try {
        details.value = repository.details(id)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        detailsError.value = productLoadError(e, onSessionExpired)
    } finally {
        // Loading ends on success, failure and cancellation alike.
        detailsLoading.value = false
    }
}
