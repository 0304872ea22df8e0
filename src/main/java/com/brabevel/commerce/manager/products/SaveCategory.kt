/*
 * Creates or updates a category depending on whether editing holds one, then resets the editor
 * state and reloads the list.
 */
package com.brabevel.commerce.manager.products

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

@Suppress("LongParameterList")
internal suspend fun saveCategory(
    repository: ProductRepository,
    request: MobileCategoryUpsertRequest,
    onUnauthorized: () -> Unit,
    editing: MutableState<MobileCategoryDto?>,
    creating: MutableState<Boolean>,
    scope: CoroutineScope,
    onChanged: (List<MobileCategoryDto>) -> Unit,
    categories: MutableState<List<MobileCategoryDto>>,
    error: MutableState<String?>,
) {
    try {
        val current = editing.value
        // A null editing value means a new category; otherwise the edited category's id selects
        // the update.
        if (current == null) {
            repository.createCategory(request)
        } else {
            repository.updateCategory(current.id, request)
        }
        // Reached only after the server call succeeds, so a failed save leaves editing and
        // creating unchanged.
        creating.value = false
        editing.value = null
        categoriesWorkspaceReload(scope, repository, onChanged, onUnauthorized, categories)
    } catch (exception: ProductHttpException) {
        // A 401 only calls onUnauthorized; other HTTP failures set error to safeCode.
        if (exception.statusCode == 401) onUnauthorized() else error.value = exception.safeCode
    }
}
