/*
 * Builds the product workspace screens: a paged, searchable product list with a filter sheet, a
 * product details view with an active switch, and the cards, images, prices and error texts they
 * share. All loads and saves run in the CoroutineScope the caller passes in, so leaving a screen
 * does not cancel them. The list screen and the details screen share four MutableState holders:
 * the selected product id, the details loading flag, the details error and the loaded details.
 * List rows receive all four, and the details screen reads them back. The filter sheet keeps draft
 * choices in its own states and writes them into ProductListState only when the user applies or
 * resets. The plain functions at the end call stored composable lambdas with the caller's Composer
 * and changed flags; the lazy-list row classes use them for labels and radio rows.
 */
package com.brabevel.commerce.manager.products

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Image
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil3.compose.SubcomposeAsyncImage
import com.brabevel.commerce.manager.R
import com.brabevel.commerce.manager.ui.theme.AppMuted
import com.brabevel.commerce.manager.ui.theme.Danger
import com.brabevel.commerce.manager.ui.theme.Success
import java.math.BigDecimal
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private typealias Lambdas = `ComposableSingletons$ProductsWorkspaceKt`

/** Descriptions longer than this show folded, with show more. */
private const val FOLDED_DESCRIPTION = 160

/**
 * Colour of the card borders; the loading placeholder also uses it for its image and text blocks.
 */
internal val ProductBorder = Color(0xFFE3E0F5)

/**
 * Shows the search field, the create and categories buttons, and the product list in a
 * pull-to-refresh box. Search text goes straight into state.query. The filter sheet opens from the
 * top bar, and its badge shows while state.filtersActive is true. Paging, refresh and retry all
 * launch in the scope parameter, so they outlive this composition. The selection and details
 * states are only passed on to each list row.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun ProductListScreen(
    scope: CoroutineScope,
    listState: LazyListState,
    state: ProductListState,
    repository: ProductRepository,
    storeDomain: String,
    onSessionExpired: () -> Unit,
    onBack: () -> Unit,
    onAccount: () -> Unit,
    onCreate: () -> Unit,
    onCategories: () -> Unit,
    selectedProductId: MutableState<Int?>,
    detailsLoading: MutableState<Boolean>,
    detailsError: MutableState<ProductLoadError?>,
    details: MutableState<MobileProductDetailsDto?>,
) {
    // Visibility of the filter sheet; it is also the key of the category fetch below.
    var showFilters by remember { mutableStateOf(false) }
    // Starts empty, and the sheet hides its category section while this is empty. A failed fetch
    // leaves the earlier value in place.
    var categories by remember { mutableStateOf(emptyList<MobileCategoryDto>()) }
    // The key is showFilters, so each opening fetches categories again. Closing the sheet changes
    // the key and cancels a fetch that is still running.
    LaunchedEffect(showFilters) {
        if (showFilters) try {
            categories = repository.categories()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // The failure and onSessionExpired go to productLoadError. Its result is dropped here,
            // so the sheet opens with the categories it already had.
            productLoadError(e, onSessionExpired)
        }
    }
    // The next page loads once the last rows come into view; a failed append waits for its retry.
    // Loads run in the workspace's scope, so neither this effect nor leaving the list cancels them.
    val nearEnd by remember {
        // derivedStateOf recomputes on scroll, but readers see a change only when the boolean
        // flips. Example: with 20 rows, a last visible index of 17 gives 17 >= 17, so nearEnd is
        // true. An empty list gives 0 >= -3, which is also true, so canLoadNext alone decides
        // whether anything loads.
        derivedStateOf {
            val info = listState.layoutInfo
            (info.visibleItemsInfo.lastOrNull()?.index ?: 0) >= info.totalItemsCount - 3
        }
    }
    // The effect runs again only when nearEnd or canLoadNext changes. appendError is checked but
    // is not a key, so clearing it does not by itself start a load.
    LaunchedEffect(nearEnd, state.canLoadNext) {
        if (nearEnd && state.canLoadNext && state.appendError == null) scope.launch { loadNextPage(state, repository, onSessionExpired) }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Products") },
                navigationIcon = { IconButton(onClick = onBack, content = Lambdas.listBackIcon) },
                actions = {
                    BadgedBox(badge = { if (state.filtersActive) Badge() }) {
                        // Opening the sheet also starts the category fetch, through the effect
                        // keyed on showFilters.
                        IconButton(onClick = { showFilters = true }, content = Lambdas.filtersIcon)
                    }
                    IconButton(onClick = onAccount, content = Lambdas.accountIcon)
                },
            )
        },
    ) { padding ->
        Column(Modifier.padding(padding).padding(horizontal = 16.dp)) {
            // The clear icon shows only while the query has text, and tapping it sets the query
            // back to the empty string.
            OutlinedTextField(
                value = state.query,
                onValueChange = { state.query = it },
                modifier = Modifier.fillMaxWidth(),
                label = Lambdas.searchLabel,
                leadingIcon = Lambdas.searchIcon,
                trailingIcon = if (state.query.isEmpty()) null else {
                    { IconButton(onClick = { state.query = "" }, content = Lambdas.clearSearchIcon) }
                },
                singleLine = true,
            )
            // These buttons only call the navigation callbacks; neither touches the list state.
            Row(Modifier.padding(vertical = 8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Button(onClick = onCreate, content = Lambdas.createProductButtonContent)
                OutlinedButton(onClick = onCategories, content = Lambdas.categoriesButtonContent)
            }
            // weight(1f) gives the refresh box all the height left under the search field and
            // buttons, so the LazyColumn scrolls inside it. Pull to refresh uses
            // reloadFirstPageOnSessionExpired, while the error card's retry uses reloadFirstPage.
            PullToRefreshBox(
                isRefreshing = state.refreshing,
                onRefresh = { scope.launch { reloadFirstPageOnSessionExpired(state, repository, onSessionExpired) } },
                modifier = Modifier.weight(1f),
            ) {
                LazyColumn(
                    state = listState,
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(bottom = 16.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    val error = state.error
                    val items = state.items
                    // The branches are checked in order: initial loading, then error, then empty.
                    // So while initialLoading is true, three placeholder rows show even if an
                    // error or items are also present.
                    when {
                        state.initialLoading -> repeat(3) { item(content = Lambdas.listLoadingItem) }
                        error != null -> item {
                            ProductErrorCard(error) { scope.launch { reloadFirstPage(state, repository, onSessionExpired) } }
                        }
                        items.isEmpty() -> item {
                            Text("No products found", Modifier.padding(16.dp), color = AppMuted)
                        }
                        else -> {
                            // Row keys come from each product's id through ItemKeyAt. Every row
                            // gets the shared selection and details states along with its index
                            // and the current list.
                            items(items.size, ItemKeyAt({ it.id }, items), ItemContentTypeAt(NullContentType, items)) { index ->
                                productListItem(
                                    index, items, storeDomain, scope, repository, onSessionExpired,
                                    selectedProductId, detailsLoading, detailsError, details,
                                )
                            }
                            // The appending spinner and the append error come after the last
                            // product row. The error's retry calls loadNextPage directly, without
                            // waiting for the nearEnd effect.
                            if (state.appending) item(content = Lambdas.appendingItem)
                            state.appendError?.let { appendError ->
                                item {
                                    ProductErrorCard(appendError) { scope.launch { loadNextPage(state, repository, onSessionExpired) } }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
    // Reset and apply both end in this lambda. It hides the sheet first, then reloads the first
    // page with the filters that are now in state.
    if (showFilters) {
        ProductFilterSheet(state, categories, onDismiss = { showFilters = false }) {
            showFilters = false
            scope.launch { reloadFirstPage(state, repository, onSessionExpired) }
        }
    }
}

/**
 * Category, status and sort choices stay in the sheet until apply copies them into the list state;
 * reset clears the list's filters. Either one then reloads through onApply.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun ProductFilterSheet(
    state: ProductListState,
    categories: List<MobileCategoryDto>,
    onDismiss: () -> Unit,
    onApply: () -> Unit,
) {
    // These drafts are seeded from the list state when the sheet enters composition. The sheet
    // leaves composition on close, so each opening starts from the current filters, and dismissing
    // without apply throws the drafts away.
    val category = remember { mutableStateOf(state.categoryId) }
    val status = remember { mutableStateOf(state.status) }
    val sort = remember { mutableStateOf(state.sort) }
    var lowStock by remember { mutableStateOf(state.lowStock) }
    // Every status and sort enum value gets a radio row.
    val statuses = ProductStatusFilter.entries
    val sorts = ProductSort.entries
    ModalBottomSheet(onDismissRequest = onDismiss, sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)) {
        LazyColumn(contentPadding = PaddingValues(start = 20.dp, end = 20.dp, bottom = 24.dp)) {
            item(content = Lambdas.filtersTitle)
            // Without categories, for example before the first fetch returns or after it fails,
            // neither the category title nor its rows are added.
            if (categories.isNotEmpty()) {
                item(content = Lambdas.categoriesSectionTitle)
                // Each radio section hands over the item count together with key, content-type and
                // row objects built around its list and its draft state.
                radioItems(
                    categories.size, CategoryItemsKey(CategoryItemsNullKey, categories),
                    CategoryItemsContentType(NullContentType, categories), CategoryItemsContent(categories, category),
                )
            }
            item(content = Lambdas.statusSectionTitle)
            radioItems(
                statuses.size, StatusItemsKey(StatusItemsNullKey, statuses),
                StatusItemsContentType(NullContentType, statuses), StatusItemsContent(statuses, status),
            )
            item(content = Lambdas.sortSectionTitle)
            radioItems(
                sorts.size, SortItemsKey(SortItemsNullKey, sorts),
                SortItemsContentType(NullContentType, sorts), SortItemsContent(sorts, sort),
            )
            item {
                // The whole row is the toggle target with the checkbox role. The Checkbox's
                // onCheckedChange is null, so a tap toggles lowStock once, through the row.
                Row(
                    Modifier.fillMaxWidth().toggleable(lowStock, role = Role.Checkbox) { lowStock = it }.padding(vertical = 8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Checkbox(checked = lowStock, onCheckedChange = null)
                    Spacer(Modifier.width(8.dp))
                    Text("Low stock only")
                }
            }
            item {
                Row(Modifier.padding(top = 12.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    // Reset clears the filters in the list state itself and leaves the drafts
                    // alone. The sheet then closes through onApply, so the drafts are not seen
                    // again.
                    OutlinedButton(
                        onClick = { state.resetFilters(); onApply() },
                        modifier = Modifier.weight(1f),
                        content = Lambdas.resetFiltersTextButton,
                    )
                    // Apply copies all four drafts into the list state before onApply reloads, so
                    // the reload reads the new filters.
                    Button(
                        onClick = {
                            state.categoryId = readCategoryFilter(category)
                            state.status = readStatusFilter(status)
                            state.sort = readSortFilter(sort)
                            state.lowStock = lowStock
                            onApply()
                        },
                        modifier = Modifier.weight(1f),
                        content = Lambdas.applyFiltersTextButton,
                    )
                }
            }
        }
    }
}

/** Hands the lowered row classes to items(); Kotlin's types need the unchecked casts. */
@Suppress("UNCHECKED_CAST")
private fun LazyListScope.radioItems(
    count: Int,
    key: (Int) -> Any?,
    contentType: (Int) -> Any?,
    content: (LazyItemScope, Int, Composer, Int) -> Unit,
) = items(count, key as (Int) -> Any, contentType, content as @Composable LazyItemScope.(Int) -> Unit)

/**
 * Shows the selected product's details, or nothing when no product is selected. Details are used
 * only when their id matches the selection, so a previous product's data never shows under a new
 * selection. Back and the navigation icon both clear the selection. Toggling the active switch
 * saves the product's status, replaces the details with the server's reply and reloads the list's
 * first page.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun ProductDetailsScreen(
    scope: CoroutineScope,
    state: ProductListState,
    repository: ProductRepository,
    storeDomain: String,
    onSessionExpired: () -> Unit,
    onEdit: () -> Unit,
    selectedProductId: MutableState<Int?>,
    detailsLoading: MutableState<Boolean>,
    detailsError: MutableState<ProductLoadError?>,
    details: MutableState<MobileProductDetailsDto?>,
) {
    // A null selection leaves this screen empty.
    val id = selectedProductId.value ?: return
    // Example: with product 42 selected while details still hold product 17, product is null and
    // the screen shows the loading item until product 42 arrives.
    val product = details.value?.takeIf { it.id == id }
    var expanded by remember { mutableStateOf(false) }
    var saving by remember { mutableStateOf(false) }
    var statusError by remember { mutableStateOf<String?>(null) }
    // The system back button and the top-bar icon both use this.
    val close = { setSelectedProductId(selectedProductId, null) }
    // Reloads the id read in this composition; both the error card's retry and a concurrency
    // conflict call it.
    val reload = { scope.launch { loadSelectedProductDetails(repository, onSessionExpired, detailsLoading, detailsError, details, id) } }
    BackHandler(onBack = close)
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(product?.name.orEmpty(), maxLines = 1, overflow = TextOverflow.Ellipsis) },
                navigationIcon = { IconButton(onClick = close, content = Lambdas.detailsBackIcon) },
                actions = { if (product != null) TextButton(onClick = onEdit) { Text(stringResource(R.string.edit)) } },
            )
        },
    ) { padding ->
        LazyColumn(
            Modifier.padding(padding).fillMaxSize(),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            val error = detailsError.value
            if (product == null) {
                // The error card shows only when there is an error and no load is running;
                // otherwise the loading item shows. return@LazyColumn stops the rest of the items
                // from being added.
                if (error != null && !detailsLoading.value) item { ProductErrorCard(error) { reload() } }
                else item(content = Lambdas.detailsLoadingItem)
                return@LazyColumn
            }
            // Order is the main image, then images, then media by sortOrder. Each URL is resolved
            // against storeDomain, nulls are dropped, and distinct keeps the first copy. Example:
            // imageUrl a.jpg with images a.jpg and b.jpg gives two pictures.
            val images = (listOf(product.imageUrl) + product.images + product.media.sortedBy { it.sortOrder }.map { it.url })
                .mapNotNull { resolveProductImageUrl(storeDomain, it).url }.distinct()
            if (images.isNotEmpty()) item {
                LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    items(images) { url -> ProductImage(url, product.name, Modifier.size(160.dp)) }
                }
            }
            item {
                Text(product.name, style = MaterialTheme.typography.titleLarge)
                product.categoryName?.let { Text(it, color = AppMuted) }
                PriceText(product.price, product.oldPrice, product.productType)
                // Shows the total stock with the reserved count in brackets.
                Text("${stringResource(R.string.stock)}: ${product.stockQuantity} (${product.reservedStockQuantity} reserved)")
            }
            item {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(stringResource(R.string.product_active), Modifier.weight(1f), fontWeight = FontWeight.SemiBold)
                    // The switch is disabled while a save runs, which stops a second toggle from
                    // sending a stale revision.
                    Switch(checked = product.isActive, enabled = !saving, onCheckedChange = { active ->
                        saving = true
                        statusError = null
                        scope.launch {
                            try {
                                // The product's revision goes with the update. The reply replaces
                                // the details, so the switch shows the status the server stored.
                                details.value = repository.updateStatus(product.id, active, product.revision)
                                // The list reload is launched as a child and is not awaited, so
                                // the finally block re-enables the switch without waiting for it.
                                launch { reloadFirstPageOnSessionExpired(state, repository, onSessionExpired) }
                            } catch (e: CancellationException) {
                                throw e
                            } catch (e: Exception) {
                                // On a product_concurrency_conflict code the details reload and
                                // the user is asked to try again. Any other failure is turned into
                                // its load-error text.
                                statusError = if (e is ProductHttpException && e.safeCode == "product_concurrency_conflict") {
                                    reload()
                                    "This product was changed elsewhere and has been reloaded. Try again."
                                } else productLoadErrorText(productLoadError(e, onSessionExpired))
                            } finally {
                                // Runs after success and after failure alike, so a failed save
                                // never leaves the switch disabled.
                                saving = false
                            }
                        }
                    })
                }
                statusError?.let { Text(it, color = Danger) }
            }
            if (product.description.isNotBlank()) item {
                // Example: a 200-character description shows its first 160 characters, trailing
                // spaces trimmed, plus an ellipsis. A description of exactly 160 characters is not
                // foldable and shows no button.
                val foldable = product.description.length > FOLDED_DESCRIPTION
                Text(stringResource(R.string.description), fontWeight = FontWeight.SemiBold)
                Text(if (foldable && !expanded) product.description.take(FOLDED_DESCRIPTION).trimEnd() + "…" else product.description)
                if (foldable) TextButton(
                    onClick = { expanded = !expanded },
                    content = if (expanded) Lambdas.showLessTextButton else Lambdas.showMoreTextButton,
                )
            }
            // The variants heading and rows are added only when the product has variants. Each row
            // calls the content object with its item scope and index.
            if (product.variants.isNotEmpty()) {
                item { Text(stringResource(R.string.review_variants), fontWeight = FontWeight.SemiBold) }
                val variantItem = ProductOptionItemContent(product.variants)
                items(product.variants.size) { index -> variantItem(this, index) }
            }
        }
    }
}

/**
 * One list row: the image, the name on up to two lines, the category, the price, the stock and the
 * active state, all inside a single clickable card.
 */
@Composable
internal fun ProductCard(domain: String, product: MobileProductListItemDto, onClick: () -> Unit) {
    Card(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
        border = BorderStroke(1.dp, ProductBorder),
    ) {
        Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            ProductImage(resolveProductImageUrl(domain, product.imageUrl).url, product.name, Modifier.size(64.dp))
            Spacer(Modifier.width(12.dp))
            Column(Modifier.weight(1f)) {
                Text(product.name, fontWeight = FontWeight.SemiBold, maxLines = 2, overflow = TextOverflow.Ellipsis)
                product.categoryName?.let { Text(it, style = MaterialTheme.typography.bodySmall, color = AppMuted) }
                PriceText(product.price, product.oldPrice, product.productType)
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text("${stringResource(R.string.stock)}: ${product.stockQuantity}", style = MaterialTheme.typography.bodySmall)
                    Text(
                        if (product.isActive) stringResource(R.string.product_active) else "Inactive",
                        style = MaterialTheme.typography.bodySmall,
                        color = if (product.isActive) Success else AppMuted,
                    )
                }
            }
        }
    }
}

/** A product picture, or a plain placeholder when there is no usable URL or it fails to load. */
@Composable
private fun ProductImage(url: String?, name: String, modifier: Modifier) {
    // The clip and background apply both to the placeholder box and to the loaded image.
    val shaped = modifier.clip(RoundedCornerShape(12.dp)).background(Color(0xFFF1F4F9))
    // A missing URL shows the icon placeholder and never starts an image request.
    if (url == null) {
        Box(shaped, contentAlignment = Alignment.Center) { Icon(Icons.Rounded.Image, null, tint = AppMuted) }
        return
    }
    // A load failure shows the same icon as a missing URL.
    SubcomposeAsyncImage(
        model = url,
        contentDescription = name,
        modifier = shaped,
        contentScale = ContentScale.Crop,
        loading = Lambdas.imageLoading,
        success = Lambdas.imageSuccess,
        error = { Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { Icon(Icons.Rounded.Image, null, tint = AppMuted) } },
    )
}

/**
 * Formats prices in DZD. The old price is shown struck through next to the price.
 */
@Composable
private fun PriceText(price: BigDecimal, oldPrice: BigDecimal?, productType: String) {
    // stripTrailingZeros alone would turn 1500.00 into 1.5E+3, and toPlainString brings it back to
    // 1500, so the text reads 1500 DZD.
    val amount = "${price.stripTrailingZeros().toPlainString()} DZD"
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // For products whose type maps to Variants, the amount is wrapped in the price_from
        // string.
        Text(
            if (SafeProductType.fromWire(productType) == SafeProductType.Variants) stringResource(R.string.price_from, amount) else amount,
            fontWeight = FontWeight.Bold,
            color = MaterialTheme.colorScheme.primary,
        )
        // An old price that is equal to or lower than the price is not shown.
        if (oldPrice != null && oldPrice > price) {
            Text("${oldPrice.stripTrailingZeros().toPlainString()} DZD", color = AppMuted, textDecoration = TextDecoration.LineThrough)
        }
    }
}

/**
 * Shows the error's text with a retry button that calls onRetry.
 */
@Composable
private fun ProductErrorCard(error: ProductLoadError, onRetry: () -> Unit) {
    Card(Modifier.fillMaxWidth(), colors = CardDefaults.cardColors(containerColor = Color(0xFFFFF1F0))) {
        Column(Modifier.padding(16.dp)) {
            Text(productLoadErrorText(error), color = Danger)
            TextButton(onClick = onRetry, content = Lambdas.retryButtonContent)
        }
    }
}

/**
 * The when covers all six load errors with no else branch. The error cards and the details
 * switch's failure message both use these texts.
 */
internal fun productLoadErrorText(error: ProductLoadError): String = when (error) {
    ProductLoadError.Offline -> "No connection to the store. Check the network and retry."
    ProductLoadError.Unauthorized -> "Your session has ended. Sign in again."
    ProductLoadError.Forbidden -> "This account may not manage products."
    ProductLoadError.RateLimited -> "Too many requests. Wait a moment and retry."
    ProductLoadError.Server -> "The store could not answer. Retry later."
    ProductLoadError.InvalidResponse -> "The store sent a reply the app cannot read."
}

/** Placeholder card shown while products load. */
@Composable
internal fun ProductLoadingCard() {
    // Its 64 dp block and 12 dp padding match ProductCard, so placeholders take the same space as
    // real rows.
    Card(Modifier.fillMaxWidth(), border = BorderStroke(1.dp, ProductBorder)) {
        Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            Box(Modifier.size(64.dp).clip(RoundedCornerShape(12.dp)).background(ProductBorder))
            Spacer(Modifier.width(12.dp))
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Box(Modifier.fillMaxWidth(0.7f).height(14.dp).background(ProductBorder))
                Box(Modifier.fillMaxWidth(0.4f).height(12.dp).background(ProductBorder))
            }
        }
    }
}

/**
 * Adds 16 dp above each filter section title and 4 dp below it.
 */
@Composable
internal fun FilterSectionTitle(text: String) {
    Text(
        text,
        modifier = Modifier.padding(top = 16.dp, bottom = 4.dp),
        style = MaterialTheme.typography.titleMedium,
    )
}

/** One variant: name, SKU, stock and its flags. */
@Composable
internal fun VariantContent(item: MobileProductVariantDto) {
    // Shows total and available stock side by side, with the SKU only when there is one.
    Column(Modifier.fillMaxWidth().padding(12.dp)) {
        Text(item.displayName, fontWeight = FontWeight.SemiBold)
        item.sku?.let { Text("${stringResource(R.string.sku)}: $it", style = MaterialTheme.typography.bodySmall) }
        Text(
            "${stringResource(R.string.stock)}: ${item.stockQuantity} (${item.availableStockQuantity} available)",
            style = MaterialTheme.typography.bodySmall,
        )
        // Example: an inactive default variant gets Inactive, then the primary-variant text,
        // joined by a middle dot. A variant that is active and not default gets no flag line.
        val flags = listOfNotNull(
            if (item.isActive) null else "Inactive",
            if (item.isDefault) stringResource(R.string.primary_variant) else null,
        )
        if (flags.isNotEmpty()) Text(flags.joinToString(" · "), style = MaterialTheme.typography.bodySmall, color = AppMuted)
    }
}

/**
 * Kept as a composable lambda value so that sortLabel can call it through a plain function type.
 */
private val sortText: @Composable (ProductSort) -> String = { sort ->
    when (sort) {
        ProductSort.Newest -> "Newest"
        ProductSort.Highest -> "Highest price"
        ProductSort.Lowest -> "Lowest price"
        ProductSort.LowStock -> "Lowest stock"
    }
}

/**
 * Active uses the shared string resource, while All and Inactive are fixed English texts.
 */
private val statusText: @Composable (ProductStatusFilter) -> String = { status ->
    when (status) {
        ProductStatusFilter.All -> "All"
        ProductStatusFilter.Active -> stringResource(R.string.product_active)
        ProductStatusFilter.Inactive -> "Inactive"
    }
}

/*
 * The lazy-list row classes run in Compose's lowered form, handing their composer on; these plain
 * functions call composable lambdas through the same lowered function types.
 */
internal fun ProductRadioRow(text: String, selected: Boolean, onClick: () -> Unit, composer: Composer, changed: Int) {
    // A composable lambda with parameters is a ComposableLambdaImpl, which Kotlin's cast takes for
    // arity 2; this one captures the row's values and takes none.
    val row: @Composable () -> Unit = {
        Row(
            Modifier.fillMaxWidth().selectable(selected, onClick = onClick, role = Role.RadioButton).padding(vertical = 4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The RadioButton has no click handler of its own, so the row's selectable is the only
            // tap target.
            RadioButton(selected = selected, onClick = null)
            Spacer(Modifier.width(8.dp))
            Text(text)
        }
    }
    // Called with the caller's composer and changed flags, so the row is composed inside the
    // running composition.
    @Suppress("UNCHECKED_CAST")
    (row as (Composer, Int) -> Unit)(composer, changed)
}

/**
 * Calls sortText with the given composer and changed flags, so the stringResource lookups inside
 * it read from the running composition.
 */
@Suppress("UNCHECKED_CAST")
internal fun sortLabel(item: ProductSort, composer: Composer, changed: Int): String =
    (sortText as (ProductSort, Composer, Int) -> String)(item, composer, changed)

/**
 * Works the same way as sortLabel, for status labels.
 */
@Suppress("UNCHECKED_CAST")
internal fun statusLabel(item: ProductStatusFilter, composer: Composer, changed: Int): String =
    (statusText as (ProductStatusFilter, Composer, Int) -> String)(item, composer, changed)

/**
 * Returns the sheet's draft; apply copies it into the list state.
 */
internal fun readCategoryFilter(category: MutableState<Int?>): Int? = category.value

/**
 * Changes only the draft; the list keeps its filter until apply.
 */
internal fun writeCategoryFilter(category: MutableState<Int?>, id: Int?) {
    category.value = id
}

/**
 * Returns the status draft that apply copies into the list state.
 */
internal fun readStatusFilter(status: MutableState<ProductStatusFilter>): ProductStatusFilter = status.value

internal fun writeStatusFilter(status: MutableState<ProductStatusFilter>, value: ProductStatusFilter) {
    status.value = value
}

/**
 * Returns the sort draft that apply copies into the list state.
 */
internal fun readSortFilter(sort: MutableState<ProductSort>): ProductSort = sort.value

internal fun writeSortFilter(sort: MutableState<ProductSort>, value: ProductSort) {
    sort.value = value
}
