/*
 * Shows the store's categories and lets the user create, edit or delete them through dialogs laid
 * over the list. categoriesWorkspaceReload fills a shared MutableState list from the repository,
 * and the first composition and the refresh button both go through it. Dialog visibility comes
 * from three states: pendingDelete for the delete confirmation, and creating or editing for the
 * single create/edit dialog. Saves and deletes run through guarded, which passes the screen's
 * states on to saveCategory and deleteCategory and turns a dropped connection into the
 * "request_failed" code that productErrorText renders.
 */
package com.brabevel.commerce.manager.products

import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Refresh
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.brabevel.commerce.manager.R
import com.brabevel.commerce.manager.products.ComposableSingletonsProductManagedMediaUiKt as Ui
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Loads the categories into categories and hands them to onChanged; a 401 ends the session. */
internal fun categoriesWorkspaceReload(
    scope: CoroutineScope,
    repository: ProductRepository,
    onChanged: (List<MobileCategoryDto>) -> Unit,
    onUnauthorized: () -> Unit,
    categories: MutableState<List<MobileCategoryDto>>,
) {
    // The load runs in the caller's scope, so it is cancelled along with that scope; exceptions
    // other than the two caught types are not handled here.
    scope.launch {
        try {
            // categories is written before onChanged runs, so the callback sees the new list both
            // in its argument and in the state.
            categories.value = repository.categories()
            onChanged(categories.value)
        } catch (exception: ProductHttpException) {
            // Only a 401 triggers a reaction; any other HTTP status is dropped and the list keeps
            // its previous contents.
            if (exception.statusCode == 401) onUnauthorized()
        } catch (_: IOException) {
            // The list stays as it was; the reload action tries again.
        }
    }
}

/** The category list with create, edit (name, sort order, image) and delete. */
@Composable
internal fun CategoriesScreen(
    repository: ProductRepository, storeDomain: String,
    onSessionExpired: () -> Unit, onClose: () -> Unit,
) {
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    val categories = remember { mutableStateOf(emptyList<MobileCategoryDto>()) }
    val loaded = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<String?>(null) }
    val editing = remember { mutableStateOf<MobileCategoryDto?>(null) }
    val creating = remember { mutableStateOf(false) }
    val pendingDelete = remember { mutableStateOf<MobileCategoryDto?>(null) }
    // The list argument is ignored; the callback only records that a load has succeeded.
    val onChanged: (List<MobileCategoryDto>) -> Unit = { loaded.value = true }
    val reload = { categoriesWorkspaceReload(scope, repository, onChanged, onSessionExpired, categories) }
    // saveCategory and deleteCategory hand on HTTP failures only; a dropped connection shows here.
    fun guarded(block: suspend () -> Unit) = scope.launch {
        // Each block runs in its own coroutine on the screen scope, so the click handler returns
        // at once; only IOException is caught here.
        try { block() } catch (_: IOException) { error.value = "request_failed" }
    }
    // Keyed on Unit, the first load runs once when the screen enters composition, not on later
    // recompositions.
    LaunchedEffect(Unit) { reload() }
    BackHandler(onBack = onClose)

    Column(Modifier.fillMaxSize()) {
        WizardTopBar(stringResource(R.string.product_categories), onClose) {
            // The error is cleared before the new load because the reload itself never sets an
            // error when it fails.
            IconButton({ error.value = null; reload() }) { Icon(Icons.Rounded.Refresh, "Reload") }
        }
        LazyColumn(
            Modifier.weight(1f).fillMaxWidth(),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            item {
                // Only creating is raised; the dialog's title and starting values still come from
                // editing, which is null unless an edit is open.
                Button({ error.value = null; creating.value = true }, Modifier.fillMaxWidth(), content = Ui.createCategoryButtonContent)
            }
            error.value?.let { item { Text(productErrorText(it), color = MaterialTheme.colorScheme.error) } }
            // loaded becomes true only through onChanged after a successful load, so after a
            // failed first load the spinner stays until a reload succeeds.
            if (!loaded.value) item { CircularProgressIndicator() }
            // Rows are keyed by category id; LazyColumn requires unique keys, so two categories
            // with the same id would fail here.
            items(categories.value, key = { it.id }) { category ->
                ListItem(
                    leadingContent = imageModel(storeDomain, category.imageUrl)?.let { { MediaImage(it) } },
                    headlineContent = { Text(category.name) },
                    supportingContent = { Text("Sort order ${category.sortOrder} · ${category.productCount} products") },
                    trailingContent = {
                        Row {
                            // Each row action clears error first, so a message from an earlier
                            // request does not appear in the dialog it opens.
                            IconButton({ error.value = null; editing.value = category }, Modifier.semantics { contentDescription = "Edit ${category.name}" }, content = Ui.editIcon)
                            IconButton({ error.value = null; pendingDelete.value = category }, Modifier.semantics { contentDescription = "Delete ${category.name}" }, content = Ui.deleteIcon)
                        }
                    },
                )
            }
        }
    }

    // The confirmation is shown while pendingDelete holds a category; dismissing it only clears
    // that state.
    pendingDelete.value?.let { category ->
        AlertDialog(
            onDismissRequest = { pendingDelete.value = null },
            title = Ui.deleteCategoryText,
            text = { Text("\u201c${category.name}\u201d will be deleted.") },
            confirmButton = {
                TextButton({
                    // pendingDelete, categories and error are handed over so deleteCategory works
                    // on the screen's own state; guarded adds the connection-failure case.
                    guarded { deleteCategory(repository, category, pendingDelete, scope, onChanged, onSessionExpired, categories, error) }
                }, content = Ui.deleteCategoryTextButton)
            },
            dismissButton = { TextButton({ pendingDelete.value = null }, content = Ui.cancelTextButton) },
        )
    }

    val current = editing.value
    // The fields below are remembered inside this branch, so they are created fresh each time the
    // dialog opens and dropped when it closes. An edit starts from the chosen category's values,
    // and a create starts blank with sort order "0".
    if (creating.value || current != null) {
        val name = remember { mutableStateOf(current?.name.orEmpty()) }
        val sortOrder = remember { mutableStateOf((current?.sortOrder ?: 0).toString()) }
        val uploading = remember { mutableStateOf(false) }
        val token = remember { mutableStateOf<String?>(null) }
        val preview = remember { mutableStateOf(current?.imageUrl) }
        val remove = remember { mutableStateOf(false) }
        // GetContent returns null when the user leaves the picker without choosing, and then
        // nothing happens.
        val picker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
            if (uri != null) scope.launch {
                // The upload works directly on the dialog's states: uploading drives the spinner,
                // token and preview take its result, and remove is passed along with them.
                pickCategoryMedia(repository, context, uri, onSessionExpired, { error.value = it }, uploading, token, preview, remove)
            }
        }
        // Both flags are cleared, so the branch leaves composition and its remembered fields are
        // discarded.
        val close = { creating.value = false; editing.value = null }
        AlertDialog(
            onDismissRequest = close,
            title = { Text(if (current == null) stringResource(R.string.create_category) else "Edit category") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    OutlinedTextField(name.value, { name.value = it }, label = Ui.categoryNameLabel, singleLine = true)
                    OutlinedTextField(
                        sortOrder.value, { sortOrder.value = it }, label = Ui.categorySortOrderLabel, singleLine = true,
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    )
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        if (uploading.value) CircularProgressIndicator()
                        else if (!remove.value) imageModel(storeDomain, preview.value)?.let { MediaImage(it) }
                        TextButton({ picker.launch("image/*") }, enabled = !uploading.value) { Text("Choose image") }
                    }
                    if (!remove.value && preview.value != null) {
                        // Removing also clears any freshly uploaded token, and the remove flag is
                        // sent with the request below.
                        TextButton({ remove.value = true; token.value = null; preview.value = null }, content = Ui.removeImageTextButton)
                    }
                    error.value?.let { Text(productErrorText(it), color = MaterialTheme.colorScheme.error) }
                }
            },
            confirmButton = {
                TextButton(
                    {
                        // The name is trimmed. The sort order is trimmed and parsed, so "12 "
                        // gives 12 while "" or "abc" gives 0. The existing image URL is kept
                        // unless removal was chosen. An edit keeps the category's isActive, and a
                        // new category is active.
                        val request = MobileCategoryUpsertRequest(
                            name.value.trim(), current?.imageUrl?.takeUnless { remove.value },
                            sortOrder.value.trim().toIntOrNull() ?: 0, current?.isActive ?: true, token.value, remove.value,
                        )
                        // editing and creating are passed in with the list and error states, so
                        // saveCategory can act on both the dialog and the list after the request.
                        guarded { saveCategory(repository, request, onSessionExpired, editing, creating, scope, onChanged, categories, error) }
                    },
                    enabled = name.value.isNotBlank() && !uploading.value,
                    content = Ui.saveTextButton,
                )
            },
            dismissButton = { TextButton(close, content = Ui.cancelDialogTextButton) },
        )
    }
}
